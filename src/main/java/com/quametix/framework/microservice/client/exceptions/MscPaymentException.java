package com.quametix.framework.microservice.client.exceptions;

import org.json.JSONObject;

/**
 * Raised when there is an exception with a payment
 */
public class MscPaymentException extends MscException {

    /**
     * Takes the HTTP status and the error JSON, which are passed unchanged to MscException.
     */
    public MscPaymentException(int httpStatusCode, JSONObject error) throws Exception {
        super(httpStatusCode,error);
    }
}
