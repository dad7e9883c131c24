/*
 * Renders a servlet response as log text when converted to a string: response header and content
 * details go into the current thread's KVL record, whose properties are then returned.
 */
package com.quametix.logging;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccessLogWrapper {
    public final HttpServletRequest req;

    public final HttpServletResponse resp;
    public AccessLogWrapper(HttpServletRequest req, HttpServletResponse resp) {
        this.req = req;
        this.resp = resp;
    }

    @Override
    public String toString() {
        try {
            // A missing header yields null, which removes the key from the record.
            KVL.put("rheader_cache_control", resp.getHeader("Cache-Control"));
            KVL.put("rheader_pragma", resp.getHeader("Pragma"));
            KVL.put("rheader_content_type", resp.getContentType());
            KVL.put("rheader_char_encoding", resp.getCharacterEncoding());
        }catch(Exception ex){
            KVL.put("rheader_err", ex.getMessage());
        }
        return KVL.genPropLog();
    }
}
