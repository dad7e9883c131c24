/*
 * Handles errors that the servlet container routes here. It reads the standard error attributes,
 * turns them into a CBException, logs the error with request details, and then chooses the reply
 * format: plain JSON, JSON for ajax or upload requests, JSONP for the JS API, or a forwarded JSP
 * page. errorJson is public and static. It builds the JSON error body from newer fields (message,
 * type, api_error_code, param), legacy fields (error_code, error_msg, error_param), the HTTP
 * status and any client info.
 */
package com.quametix.framework.web.ext;

import com.quametix.framework.api.ApiModel;
import com.quametix.framework.api.ApiVersionConfig;
import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.i18n.Localizer;
import com.quametix.framework.microservice.MicroServiceProvider;
import com.quametix.framework.util.CBHttpUtil;
import com.quametix.framework.util.ErrorUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.LogProp;
import com.quametix.framework.validation.ActionError;
import com.quametix.logging.KVL;

import java.io.IOException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorServlet extends HttpServlet {
  
  @Override
  protected void service(final HttpServletRequest req, final HttpServletResponse resp)
      throws ServletException, IOException { 
    try {        
      // The container sets these request attributes when it dispatches to an error page; either
      // one may be null.
      final Throwable th = (Throwable) req
          .getAttribute("javax.servlet.error.exception");
      Integer statusCode = (Integer) req.getAttribute("javax.servlet.error.status_code");
      
      // The error code of this CBException sets the status, body and log fields used below.
      CBException cbExp = ErrorUtil.getCBException(th, statusCode);
      final String user_agent = req.getHeader("user-agent");
      final String xff = req.getHeader("x-forwarded-for");
      final String referer = req.getHeader("referer");
      
      // Arguments alternate between log key and value; param_name is null unless the error
      // concerns a request parameter.
      ErrorUtil.logError(cbExp, 
          LogProp.http_method, req.getMethod(), LogProp.url, getReqURI(req),
          LogProp.server_name, req.getServerName(), LogProp.client_ip, req.getRemoteAddr(), 
          LogProp.email, KVL.get(LogProp.email),
          LogProp.session_id,   KVL.get(LogProp.session_id), 
          LogProp.user_agent, user_agent, LogProp.xff, xff, LogProp.referer, referer, 
          LogProp.param_name, cbExp instanceof CBParamException ? ((CBParamException)cbExp).paramName : null,
          LogProp.thread_id, Thread.currentThread().getId());
      
    	// An exception that asks for JSON gets the API format before any request-based routing.
    	if(cbExp.asJsonResponse()) {
    		sendAPIReponse(cbExp, req, resp);
    		return; 
    	} 
        
      ApiVersionConfig.PathInfo pinfo = ApiVersionConfig.getMatchingPrefix(getReqURI(req));    
      // The checks run in order, so an ajax or multipart request gets the ajax format even when
      // its URI matches an API prefix.
      if (CBHttpUtil.isAjax(req) || ServletFileUpload.isMultipartContent(req)) {
        sendAjaxResponse(cbExp, req, resp);
      } 
      else if (pinfo != null && pinfo.isJsApi == false) {
        sendAPIReponse(cbExp, req, resp);
      } 
      else if (pinfo != null && pinfo.isJsApi) {
        sendJsAPIReponse(cbExp, req, resp);
      } else if (MicroServiceProvider.isMicroService(req)) {
        sendAPIReponse(cbExp, req, resp);
      } else {
        sendHtmlResponse(cbExp, req, resp);
      }
    } catch (Exception ex) {
      // Failures while building the reply are printed to standard error and not rethrown.
      ex.printStackTrace();
    }
  } 

  /**
   * The original URI is read from the error attribute, with "Unknown" as the fallback; it is used
   * both for logging and for API prefix matching.
   */
  public static String getReqURI(HttpServletRequest req) {
    String requestUri = (String) req.getAttribute("javax.servlet.error.request_uri");
    if(requestUri == null) {
      requestUri = "Unknown";
    }
    return requestUri;
  }
  
  private void sendAjaxResponse(CBException ex, HttpServletRequest req,  
      HttpServletResponse resp) throws Exception {
    // A multipart request that is not ajax always gets 400, whatever the error code.
    if (CBHttpUtil.isAjax(req)) {
      resp.setStatus(ex.errCode.httpCode());
    } else {
      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

    setJsonContentType(req, resp);
  
    ActionError err;
    // An ActionException already carries its ActionError; any other exception gets one built from
    // a localized message.
    if(ex instanceof ActionError.ActionException) {
      err = ((ActionError.ActionException)ex).err();
    } else {
      err = new ActionError(req);
      Localizer localizer = (Localizer)req.getAttribute("__localizer");
      if (ex instanceof CBParamException) { 
        err.addParamError(((CBParamException)ex).paramName, 
            ex.getLocalizedErrorMessage(localizer), ((CBParamException)ex).errCode.probableReason());
      } else {
        err.errorMessage(ex.getLocalizedErrorMessage(localizer));
      }
      // Client info is attached only when present and not empty.
      if (ex.clientInfo() != null && !ex.clientInfo().isEmpty()) {
        err.setErrorInfo(ex.clientInfo());
      }
    }

    resp.getWriter().write(err.toJSONString());
  }
  
  public String getErrorPage(HttpServletRequest req, CBException ex) throws Exception {
    return "/errors/error.jsp";
  }
  
  private void sendHtmlResponse(CBException ex, HttpServletRequest req,
      HttpServletResponse resp) throws ServletException, IOException, Exception {
    req.setAttribute("__EXCEPTION__", ex);
    RequestDispatcher dispatcher = req.getRequestDispatcher(getErrorPage(req, ex));
    
    // After commit the status and headers can no longer change and forward would throw, so the
    // error page is included into the output already sent.
    if (!resp.isCommitted()) {
      resp.setContentType("text/html");;
      resp.setCharacterEncoding(GlobalUtil.UTF_8);
      resp.setStatus(ex.errCode.httpCode());
      
      dispatcher.forward(req, resp);
    } else {
      dispatcher.include(req, resp);
    }
  }
  
  private void sendAPIReponse(CBException ex, HttpServletRequest req,
      HttpServletResponse resp) throws ServletException, IOException {
    resp.setStatus(ex.errCode.httpCode());
    setJsonContentType(req, resp);
    // A 401 carries a Basic authentication challenge.
    if (ex.errCode.httpCode() == HttpServletResponse.SC_UNAUTHORIZED) {
      resp.addHeader("WWW-Authenticate", "Basic");
    }
    resp.getWriter().append(errorJson(ex).toString());
  }

  private void setJsonContentType(HttpServletRequest req,
      HttpServletResponse resp) {
    if (ServletFileUpload.isMultipartContent(req)) {
      resp.setContentType("text/plain");
    } else {
      resp.setContentType("application/json");
    }
    resp.setCharacterEncoding(GlobalUtil.UTF_8);
  }

  private void sendJsAPIReponse(CBException ex, HttpServletRequest req,
      HttpServletResponse resp) throws IOException, JSONException {
    // The HTTP status is always 200; the real status goes to jsonpFormat from http_status_code and
    // the body is {"error": {...}}.
    resp.setStatus(200);
    resp.setContentType("text/javascript");
    resp.setCharacterEncoding(GlobalUtil.UTF_8);
    JSONObject error = errorJson(ex);
    String respStr = ApiModel.jsonpFormat(req, new JSONObject().put("error",
        error).toString(), error.getInt("http_status_code"));
    resp.getWriter().append(respStr);
  }

  /**
   * Client info goes in last, so an entry whose key matches a field set earlier overwrites that
   * field.
   */
  public static JSONObject errorJson(CBException ex) {
    JSONObject error = new JSONObject();
    try {
      fillNewParams(ex, error);
      fillOldParams(ex, error);
      error.put("http_status_code", ex.errCode.httpCode());
    } catch (Exception ex1) {
      throw GlobalUtil.asRtExp(ex1);
    }

    Map<String, String> clientInfo = ex.clientInfo();
    if (clientInfo != null) {
      for (Map.Entry<String, String> entry : clientInfo.entrySet()) {
        try {
          error.put(entry.getKey(), entry.getValue());
        } catch (JSONException ex2) {
          throw new RuntimeException(ex2);
        }
      }
    }
    return error;
  }

  private static void fillOldParams(CBException ex, JSONObject error)
      throws Exception {
    // A legacy code on the exception wins over the code of its error code.
    error.put("error_code", ex.oldErrorCode != null ? ex.oldErrorCode : ex.errCode.code());
    error.put("error_msg", ex.errMsg);
    if (ex instanceof CBParamException) {
      CBParamException pex = (CBParamException) ex;
      // The legacy error_param is written only when the exception asks for it, while fillNewParams
      // always writes param.
      if (pex.sendOldErrorParam) {
        error.put("error_param", pex.paramName);
      }
    }
  }

  private static void fillNewParams(CBException ex, JSONObject error)
      throws Exception {
    String msg = ex.errMsg;
    if (ex instanceof CBParamException) {
      // For example, paramName "email" with message "is required" gives "email : is required".
      msg = ((CBParamException) ex).paramName + " : " + msg;
    }
    error.put("message", msg);

    // An untyped error omits type; a missing type is recorded in production, throws in development
    // and is skipped silently in any other environment.
    if (ex.errCode.type != null) {
      if (ex.errCode.type != ErrorCode.Type.untyped) {
        error.put("type", ex.errCode.type.name());
      }
    } else {
      if (Env.isProd()) {
        KVL.put("error_type_not_configured", ex.errCode.code());
      } else if (Env.isDev()) {
        throw GlobalUtil.rtExp("Type not configured for " + ex.errCode);
      }
    }
    
    if (ex.errCode.apiCode() != null) {
      error.put("api_error_code", ex.errCode.apiCode());
    } else {
      // In production a missing API code is recorded and replaced by the INVALID_REQUEST code;
      // development throws, and any other environment leaves the field out.
      if (Env.isProd()) {
        KVL.put("error_apicode_not_configured", ex.errCode.code());
        error.put("api_error_code", CoreErrorCodes.INVALID_REQUEST.apiCode());
      } else if (Env.isDev()) {
        throw new RuntimeException("Api code not configured for " + ex.errCode);
      }
    }

    if (ex instanceof CBParamException) {
      CBParamException pex = (CBParamException) ex;
      error.put("param", pex.paramName);
    }
  } 
}
