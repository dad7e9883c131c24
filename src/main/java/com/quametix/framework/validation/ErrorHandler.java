/*
 * Base handler that rethrows every CBException; ActionError overrides it to collect parameter
 * errors.
 */
package com.quametix.framework.validation;

import com.quametix.framework.error.CBException;

public class ErrorHandler {

  public static final ErrorHandler inst = new ErrorHandler();

  public void handleError(CBException ex) {
    throw ex;
  }

}
