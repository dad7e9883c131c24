/*
 * Reads a whole file as text in the platform default charset and parses it as one JSON object;
 * read and parse errors propagate.
 */
package com.quametix.framework.util;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class CBJsonUtil {

    public static JSONObject getAsMap(String fileName) throws Exception {
        String content = FileUtils.readFileToString(new File(fileName));
        JSONObject obj = new JSONObject(content);
        return obj;
    }
}
