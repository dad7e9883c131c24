/*
 * Declares an ErrorHandler subclass that adds and overrides nothing.
 */
package com.quametix.framework.api;

import com.quametix.framework.validation.ErrorHandler;

public class ApiErrorHandler extends ErrorHandler {

}
