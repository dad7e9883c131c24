/*
 * Exception for invalid requests that passes the status code and JSON error unchanged to
 * MscException.
 */
package com.quametix.framework.microservice.client.exceptions;

import org.json.JSONObject;

/**
 * Indicates an invalid request was made.
 */
public class MscInvalidRequestException extends MscException {
 
    public MscInvalidRequestException(int httpStatusCode, JSONObject error) throws Exception {
        super(httpStatusCode,error);
    }
}
