/*
 * Kinds of temporary failure; httpCode is the status that CBException.httpCodeToLog reports for
 * rescheduled or ignored errors.
 */
package com.quametix.framework.error;

public enum TemporaryErrorType {

    //http code for the types
    TP_SERVER_ERROR (470),
    CODE_UPDATE (471),
    INTERNAL_NON_CRITICAL_BUG (472),
    INTERNAL_RECOVERABLE_ERROR (500);

    public final int httpCode;
    TemporaryErrorType(int httpCode){ 
        this.httpCode = httpCode;
    }

}
