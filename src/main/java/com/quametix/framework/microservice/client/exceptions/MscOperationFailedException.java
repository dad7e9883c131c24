package com.quametix.framework.microservice.client.exceptions;

import org.json.JSONObject;

/**
 * Raised when a micro service operation fails.
 */
public class MscOperationFailedException extends MscException{
    
    /**
     * Takes the HTTP status and the error JSON, which are passed unchanged to MscException.
     */
    public MscOperationFailedException(int httpStatusCode, JSONObject error) throws Exception {
        super(httpStatusCode,error);
    }
}
