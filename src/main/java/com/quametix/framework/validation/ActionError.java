/*
 * Collects errors for one HTTP request: a form-level message, per-parameter errors and extra
 * key/value info. Callers add errors directly or feed CBParamExceptions through handleError, check
 * hasErrors, then either render toJSONString or throw wrapInException so the collected errors
 * travel with the exception. Static helpers also keep a separate list of development-mode messages
 * as a request attribute.
 */
package com.quametix.framework.validation;

import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.i18n.Localizer;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.framework.web.ext.JSONHttpRequestWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

public class ActionError extends ErrorHandler implements JSONString {

  /**
   * Created lazily by initErrors; null means no parameter error has been added yet.
   */
  private List<ParamError> errors;
  private String errorMessage;
  /**
   * Emitted as "error_info" only when non-empty. setErrorInfo(null) makes a later addErrorInfo or
   * toJSONString throw NullPointerException.
   */
  private Map<String, String> errorInfo = new HashMap<>();
  protected final HttpServletRequest req;

  public ActionError(HttpServletRequest req) {
    this.req = req;
    Localizer localizer =
        ((Localizer) req.getAttribute("__localizer"));

    // A default message is set only for non-JSON POST or GET requests, localized when a Localizer
    // is stored under "__localizer". Other methods and JSON requests leave errorMessage null, so
    // no form-level entry appears unless errorMessage() sets one.
    if (!(req instanceof JSONHttpRequestWrapper)) {

      if ("POST".equalsIgnoreCase(req.getMethod())) {
        errorMessage =
            localizer == null
                ? "There were errors while submitting"
                : localizer.l("action_error.post");
      } else if ("GET".equalsIgnoreCase(req.getMethod())) {
        errorMessage =
            localizer == null
                ? "There were errors while processing your request"
                : localizer.l("action_error.get");
      }
    }
  }

  private void initErrors() {
    if (errors == null) {
      errors = new ArrayList<ParamError>();
    }
  }

  public void errorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  @Override
  public void handleError(CBException exp) {
    // Parameter exceptions are recorded along with their error code's probable reason. Any other
    // CBException is rethrown, just as in the base handler.
    if (exp instanceof CBParamException) {
      addParamError(
          ((CBParamException) exp).paramName,
          exp.errMsg,
          ((CBParamException) exp).errCode.probableReason());
    } else {
      throw exp;
    }
  }

  public void addParamError(Column c, String msg) {
    addParamError(c.getColName(), msg);
  }

  public void addParamError(JQTableColumn c, String msg) {
    addParamError(c.paramName(), msg);
  }

  public void addParamError(String paramName, String msg) {
    addParamError(paramName, msg, null);
  }

  /**
   * Appends without checking, so the same parameter can carry several errors, in insertion order.
   */
  public void addParamError(String paramName, String msg, String probableReason) {
    initErrors();
    ParamError err = new ParamError(paramName, msg, probableReason);
    errors.add(err);
  }

  public void setErrorInfo(Map<String, String> errorInfo) {
    this.errorInfo = errorInfo;
  }

  public void addErrorInfo(String infoName, String infoVal) {
    errorInfo.put(infoName, infoVal);
  }

  public Boolean hasErrors() {
    return errors != null && errors.size() > 0;
  }

  public ParamError firstErr() {
    return hasErrors() ? errors.get(0) : null;
  }

  /**
   * Leaves an empty list rather than null; hasErrors is false afterwards either way.
   */
  public void clearErrors() {
    errors = null;
    initErrors();
  }

  @Override
  public String toString() {
    return errors == null ? "[]" : errors.toString();
  }

  @Override
  public String toJSONString() {
    // Produces {"error_info":{...},"errors":[...]}, with the form message object first, then the
    // parameter errors in the order they were added. "errors" is present even when empty.
    JSONObject errorObj = new JSONObject();
    JSONArray errorArray = new JSONArray();

    try {
      if (errorMessage != null) {
        JSONObject formError = new JSONObject();
        formError.put("message", errorMessage);
        errorArray.put(formError);
      }

      if (errors != null) {
        for (ParamError paramError : errors) {
          GlobalUtil.log("Error for param : " + paramError.paramName + "  " + paramError.message);
          errorArray.put(paramError);
        }
      }

      if (!errorInfo.isEmpty()) {
        JSONObject errorInfoJson = new JSONObject(errorInfo);
        errorObj.put("error_info", errorInfoJson);
      }

      errorObj.put("errors", errorArray);
    } catch (JSONException ex) {
      // JSONException is checked, so it is rethrown unchecked to fit toJSONString's signature.
      throw new RuntimeException(ex);
    }
    return errorObj.toString();
  }

  public static void addToDevModeErrors(String msg, ServletRequest req) {
    // The list lives on the request, so it spans every ActionError made for that request. It is
    // created on first use, and equal messages are stored once.
    List<String> msgs = (List<String>) req.getAttribute("_INPUT_ERRORS_");
    if (msgs == null) {
      msgs = new ArrayList<String>();
      req.setAttribute("_INPUT_ERRORS_", msgs);
    }
    if (!msgs.contains(msg)) {
      msgs.add(msg);
    }
  }

  /**
   * Writes each message followed by "<br/>" and writes nothing when no message was recorded.
   */
  public static void printDevModeErrorMsgs(ServletRequest req, Appendable out) throws IOException {
    List<String> msgs = (List<String>) req.getAttribute("_INPUT_ERRORS_");
    if (msgs == null) {
      return;
    }

    for (String msg : msgs) {
      out.append(msg).append("<br/>");
    }
  }

  public ActionException wrapInException() {
    return new ActionException();
  }

  /**
   * An inner class bound to the ActionError that created it, so a catcher reaches the collected
   * errors through err(). It always carries BAD_DATA.
   */
  public class ActionException extends CBException {

    public ActionException() {
      super(WebErrorCodes.BAD_DATA);
    }

    public ActionError err() {
      return ActionError.this;
    }
  }
}
