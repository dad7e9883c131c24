package com.quametix.framework.microservice.client.exceptions;

import org.json.JSONObject;

/**
 * An error reply of a micro service: its HTTP status and its error JSON (ErrorServlet's format).
 */
public class MscException extends Exception {

    public final int httpStatusCode;
    public final JSONObject error;

    public MscException(int httpStatusCode, JSONObject error) throws Exception {
        // The message falls back from "message" to "error_msg" to "HTTP " plus the status, e.g.
        // "HTTP 503".
        super(error.optString("message", error.optString("error_msg", "HTTP " + httpStatusCode)));
        this.httpStatusCode = httpStatusCode;
        this.error = error;
    }
}
