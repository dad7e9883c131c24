/*
 * Maps a servlet request to one of four lower-case HTTP verbs.
 */
package com.quametix.framework.api;

import javax.servlet.http.HttpServletRequest;

public enum ApiHttpMethod {
  get, post, put, delete;
  public static ApiHttpMethod $(HttpServletRequest req) {
    try {
      // A JS call may name its verb in _jsapi_method, which overrides the real one, so a POST with
      // DELETE becomes delete. A value such as "patch" matches no constant and is reported with
      // the real method.
      return valueOf((ApiURLConfig.isJsCall(req) && req.getParameter("_jsapi_method") != null ? req.getParameter("_jsapi_method") : req.getMethod()).toLowerCase());
    } catch (Exception ex) {
      throw CoreErrorCodes.HTTP_METHOD_NOT_SUPPORTED.err(req.getMethod());
    }
  }
}
