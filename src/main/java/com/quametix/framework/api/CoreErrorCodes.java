/*
 * Catalogue of the API's error codes. As interface constants, every field is implicitly public
 * static final. Each code comes from an ErrorCode or CBParamException factory with a wire name, an
 * HTTP status, a message template with {0}/{1} slots and usually a sample argument. Chained calls
 * then add a description and sometimes a probable reason. The arrays at the end group codes under
 * a Type through ErrorCode.fillType, and they must stay below every code they list, because a
 * forward reference in an interface initializer does not compile.
 */
package com.quametix.framework.api;

import static com.quametix.framework.error.ErrorCode.*;

import com.quametix.framework.error.CBParamException;
import com.quametix.framework.error.ErrorCode;

public interface CoreErrorCodes {
  /**
   * Plain int, not an ErrorCode; it equals the 429 status of API_REQUEST_LIMIT_EXCEEDED.
   */
  int TOO_MANY_API_REQUESTS = 429;
  // authentication support
  ErrorCode.SingleArg<String> API_AUTHENTICATION_FAILED = singleArg("api_authentication_failed", 401, "{0}", "Sorry, authentication failed. Invalid API Key.")
      .description("Returned when authentication failed for the request. "
          + "The possible reasons could be the api key is invalid "
          + "or authentication header is not present in the request or "
          + "the header's format is invalid.");
  /**
   * API_AUTHENTICATION_FAILED above has the template {0}, so its whole 401 message is the caller's
   * argument. This 403 code takes no argument and its message is fixed.
   */
  NoArgs API_AUTHORIZATION_FAILED = noArg("api_authorization_failed", 403, "Sorry, authorization failed. The key does not have the required permissions")
      .description("Returned when the API key does not have sufficient privileges "
          + "to perform the particular operation.");
  /**
   * {0} receives the method name. ApiHttpMethod passes req.getMethod(), so a PATCH request reads
   * "Sorry,the http method PATCH is not supported for this URL."
   */
  ErrorCode.SingleArg<String> HTTP_METHOD_NOT_SUPPORTED = singleArg("http_method_not_supported", 405, "Sorry,the http method {0} is not supported for this URL.", "GET")
      .description("Returned when the 'http method', specified in the request, "
          + "is not allowed for this URL. It should not occur if you are using one of the standard client library.")
      .probableReason("Incase it is api, then maybe you wrongly specified the http method");
  /**
   * 404 with the site name in {0}. REQUEST_BLOCKED below shares status 403 with
   * API_AUTHORIZATION_FAILED, so clients tell them apart only by wire name.
   */
  ErrorCode.SingleArg<String> SITE_NOT_FOUND = singleArg("site_not_found", 404, "Sorry, we couldn''t find the site {0}", "acme")
      .description("Returned when the site is not found.")
      .probableReason("Maybe it was deleted, or you accidentally mistyped the URL");
  // Support for security/traffic handling
  NoArgs REQUEST_BLOCKED = noArg("request_blocked", 403, "Sorry, The request is blocked")
      .description("Returned when request is blocked for your site. The blocking could be only for a specific set of operation(s) . "
          + "The reason would be provided as part of the message. You would have to contact support for additional details.");
  ;

  // Core support

  // TODO: Category to be include here
  ErrorCode.SingleArg<String> INVALID_REQUEST = singleArg("invalid_request", 400, "{0}", "The plan's billing period and addon's billing period are incompatible.")
      .description("Returned when the request has incompatible values or does not match the API specification."
          + " As it is a generic error, handling this error is recommended only in combination "
          + " with  param attribute.");
  /**
   * The only 409 here: the resource exists, but its current state forbids the operation.
   * INVALID_REQUEST above is the catch-all 400 whose message is wholly the caller's text.
   */
  ErrorCode.SingleArg<String> INVALID_STATE_FOR_REQUEST = singleArg("invalid_state_for_request", 409, "{0}", "Only pending invoices can be closed.")
      .description("Returned when the requested operation is not allowed for current state of the resource. "
          + "This error will occur if the state of the resource has not been checked for "
          + "the validity of the request. For example this error is returned when we try to "
          + "schedule subscription changes  at \'end of term' for canceled subscriptions.");
  /**
   * Also 400 with a caller-written message, yet it is grouped under Type.untyped in API_ERRORS,
   * not with the standard codes.
   */
  ErrorCode.SingleArg<String> CONFIGURATION_INCOMPATIBLE = singleArg("configuration_incompatible", 400, "{0}",
      "Return URL for the hosted page not configured.")
      .description("Returned when the request is not compatible with the configuration for the  site or the configuration is incomplete.");
  /**
   * One of four codes gathered into PAYMENT_ERROR_CODES.
   */
  ErrorCode.SingleArg<String> PAYMENT_METHOD_NOT_PRESENT = singleArg("payment_method_not_present", 400, "{0}", "Card is not present when reactivating the subscription")
      .description("Returned when the request requires payment collection but the 'payment method' details (such as card) is not present for the customer. "
          + "This error will not occur if auto-collection is disabled for the customer.");

  /**
   * Two arguments, gateway then currency: ("PAYPAL_EXPRESS_CHECKOUT", "INR") reads "The configured
   * gateway [ PAYPAL_EXPRESS_CHECKOUT ] does not support transactions in INR." The wire name
   * payment_gateway_currency_incompatible differs from the field name.
   */
  ErrorCode.TwoArgs CURRENCY_INCOMPATIBLE_WITH_GATEWAY = twoArgs("payment_gateway_currency_incompatible", 400, "The configured gateway [ {0} ] does not support transactions in {1}.",
      "PAYPAL_EXPRESS_CHECKOUT", "INR")
      .description("Returned when the payment gateway configured is incompatible with the transactional currency."
          + " This error will not occur if auto-collection is disabled for the customer.");
  // Payment 4xx error codes
  ErrorCode.SingleArg<String> PAYMENT_PROCESSING_FAILED = singleArg("payment_processing_failed", 400, "{0}",
      "Subscription cannot be created as the payment collection failed. Gateway Error: " + " Card declined.")
      .description("Returned when the payment collection fails.");
  /**
   * As with PAYMENT_PROCESSING_FAILED above, the whole message is the {0} argument.
   */
  ErrorCode.SingleArg<String> PAYMENT_METHOD_VERIFICATION_FAILED = singleArg("payment_method_verification_failed", 400, "{0}", "Problem while adding the card. Error message : AVS check failed.")
      .description("Returned when validation or verification fails for the provided payment method."
          + " For example  if the payment method is card, this will include all card parameter validation errors and "
          + "also verification failures  from the gateway.");

  /**
   * {0} is the missing identifier, so "abc" gives "abc not found". AbstractApiImpl raises
   * WebErrorCodes.RESOURCE_NOT_FOUND, a separate constant, not this one.
   */
  ErrorCode.SingleArg<String> RESOURCE_NOT_FOUND = singleArg("resource_not_found", 404, "{0} not found", "82sa2Sqa5")
      .description("Returned when any of resource(s) referred in the request is not found. ");
  // Error handling in param
  CBParamException.ParamSingleArg<String> PARAM_API_WRONG_VALUE = CBParamException.singleArg("param_wrong_value", 400, "{0}", "invalid email format")
      .description("Returned when the value does not meet the required specification for the parameter. "
          + "For example, wrong email format. It is strongly recommended "
          + " to do the validation at your end before calling Quametix's API (other than specific cases like  VAT number validation).");

  /**
   * Built by CBParamException like PARAM_API_WRONG_VALUE above (wire name param_wrong_value). It
   * is declared with a raw type, so the compiler does not check the argument type. {0} is the
   * repeated value.
   */
  CBParamException.ParamSingleArg DUPLICATE_ENTRY = CBParamException.singleArg("duplicate_entry", 400, "The value {0} is already present.", "Hy5r4129u")
      .description("Returned when the request provides a duplicate value for an attribute that is specified as unique for that site. "
          + " For example in \'create subscription api' if you are passing  the subscription id then this error will be thrown if a subscription exists in site with the same id.");

  /**
   * Param-level 400 with a free-form message. RESOURCE_LIMIT_EXCEEDED below instead takes a limit
   * name and a number.
   */
  CBParamException.ParamSingleArg RESOURCE_LIMIT_EXHAUSTED = CBParamException.singleArg("resource_limit_exhausted",
      400, "{0}", "Coupon has expired")
      .description("Returned when any limit constraint is violated by the request. "
          + "For example this error is  thrown when the coupon provided has already expired or "
          + "its maximum redemption count has been reached.");
  // 4xx -> to do proper error codes with details param error codes
  NoArgs API_REQUEST_LIMIT_EXCEEDED = noArg("api_request_limit_exceeded", 429,
      "Sorry, access has been blocked temporarily due to request count exceeding acceptable limits. Please try after some time.")
          .description("Returned when requests have been blocked temporarily due to request count exceeding acceptable limits.");
  // 5xx
  ErrorCode.SingleArg<String> UPSTREAM_SERVER_FAILURE = singleArg("upstream_server_failure", 502,
      "Sorry, unable to complete the operation due to an invalid response from the upstream server ({0})", "MailChimp")
      .description("Returned when request fails when QuameTix receives invalid response from the upstream server needed to complete the operation.");
  /**
   * 504 for a failed exchange, whereas UPSTREAM_SERVER_FAILURE above is 502 for a bad reply. Both
   * name the server in {0}. The wire name upstream_server_comm_error differs from the field name.
   */
  ErrorCode.SingleArg<String> UPSTREAM_SERVER_TIMEOUT = singleArg("upstream_server_comm_error", 504,
      "Sorry, unable to complete the operation due to communication failure with the upstream server({0}).", "MailChimp")
      .description("Returned when request fails when QuameTix encounters a communication failure with the upstream server needed to complete the operation.");
;
  /**
   * Has no sample or description. ("addons", 5) gives "Sorry, the allowed limit for addons is 5."
   */
  ErrorCode.TwoArgs<String, Integer> RESOURCE_LIMIT_EXCEEDED = twoArgs("resource_limit_exceeded", 400, "Sorry, the allowed limit for {0} is {1}.");

  /**
   * 500 for a failure that retrying won't cure. INTERNAL_TEMPORARY_ERROR below is 503, and its
   * text asks the client to retry with exponential backoff.
   */
  NoArgs INTERNAL_ERROR = noArg("internal_error", 500, "Sorry,Something went wrong when trying to process the request.")
      .description("Returned when the request parameters were right but the operation couldn\'t be completed due to a bug in Quametix side.")
      .probableReason("We''ve been notified about this issue and we''ll take a look at it shortly");
  NoArgs INTERNAL_TEMPORARY_ERROR = noArg("internal_temporary_error", 503, "Sorry,A temporary error occured when trying to process the request.")
      .description("Returned when temporary occured in Quametix side. The request can be re-tried, with exponential backoff in case of repeat failures.")
      .probableReason("The error is temporary and could be due to contention or a communication problem.");

  /**
   * Nine request-level codes under Type.invalid_request, including this interface's
   * RESOURCE_NOT_FOUND and the 405 method code.
   */
  ErrorCode[] STANDARD_ERROR_CODES = ErrorCode.fillType(Type.invalid_request, RESOURCE_NOT_FOUND, RESOURCE_LIMIT_EXHAUSTED,
      PARAM_API_WRONG_VALUE, DUPLICATE_ENTRY, INVALID_STATE_FOR_REQUEST,
      HTTP_METHOD_NOT_SUPPORTED, INVALID_REQUEST, RESOURCE_LIMIT_EXCEEDED);
  
  /**
   * The four payment codes under Type.payment.
   */
  ErrorCode[] PAYMENT_ERROR_CODES = ErrorCode.fillType(Type.payment,
      PAYMENT_PROCESSING_FAILED, PAYMENT_METHOD_VERIFICATION_FAILED, PAYMENT_METHOD_NOT_PRESENT, CURRENCY_INCOMPATIBLE_WITH_GATEWAY);
 
  /**
   * 500, 503, 403 and 429 codes grouped as Type.operation_failed.
   */
  ErrorCode[] INTERNAL_ERRORS = ErrorCode.fillType(Type.operation_failed, INTERNAL_ERROR, INTERNAL_TEMPORARY_ERROR, REQUEST_BLOCKED, API_REQUEST_LIMIT_EXCEEDED);
  
  /**
   * Authentication, authorization, site and configuration codes, left as Type.untyped.
   */
  ErrorCode[] API_ERRORS = ErrorCode.fillType(Type.untyped, API_AUTHENTICATION_FAILED, API_AUTHORIZATION_FAILED, SITE_NOT_FOUND, CONFIGURATION_INCOMPATIBLE);
}
