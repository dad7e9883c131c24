/*
 * Carries one validation failure for a parameter, with an optional probable reason, and serialises
 * it as a JSON object for org.json writers.
 */
package com.quametix.framework.validation;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

public class ParamError implements JSONString {

  public final String paramName;
  public final String message;

  public final String probableReason;

  public ParamError(String paramName, String message) {
    this(paramName, message, null);
  }

  public ParamError(String paramName, String message, String probableReason) {
    this.paramName = paramName;
    this.message = message;
    this.probableReason = probableReason;
  }

  @Override
  public String toString() {
    return "{"
        + paramName + ","
        + message + ","
        + message + '}';
  }

  @Override
  public String toJSONString() {
    JSONObject json = new JSONObject();
    try {
      json.put("param", paramName);
      json.put("message", message);
      // putOpt skips a null value, so the probable_reason key appears only when a reason was
      // given.
      json.putOpt("probable_reason", probableReason);
    } catch (JSONException ex) {
      throw new RuntimeException(ex);
    }
    return json.toString();
  }
}
