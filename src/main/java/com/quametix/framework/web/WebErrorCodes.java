/*
 * Holds the web layer's catalogue of error codes as interface constants, which are implicitly
 * public, static and final. Each is built once, when the interface is initialised, either through
 * the typed factories (noArg, singleArg, multiArgs) or through the ErrorCode constructor. Each
 * gets a string code, a number matching an HTTP status such as 404 or 403, and a user-facing
 * message. Some add a probable reason through the chained probableReason call, and some are mapped
 * onto a CoreErrorCodes value through $apiCode. Callers refer to these shared instances by field
 * name.
 */
package com.quametix.framework.web;

import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.error.ErrorCode;

public interface WebErrorCodes {
	/**
	 * Apostrophes are written doubled throughout, which is how MessageFormat patterns write a
	 * literal apostrophe; this keeps them apart from the {0} placeholders used by other entries.
	 */
	ErrorCode.NoArgs RESOURCE_NOT_FOUND = ErrorCode.noArg(
			"resource_not_found",
			404,
			"Sorry, we couldn''t find that resource")
			.probableReason(
					"Maybe it was deleted, or you accidentally mistyped the URL")
			.$apiCode(CoreErrorCodes.RESOURCE_NOT_FOUND);
	
	ErrorCode.NoArgs CANNOT_BE_EMPTY_OR_NULL = ErrorCode.noArg(
			"cannot_be_empty_or_null",
			404,
			"Key vaule cannot be empty or null")
			.probableReason(
					"Cannot retrive the info if the key is not present");
	
	ErrorCode.NoArgs PAGE_NOT_FOUND = ErrorCode.noArg(
			"page_not_found",
			404,
			"Sorry, we couldn''t find that page")
			.probableReason("Maybe it was moved, or you accidentally mistyped the URL")
			.$apiCode(CoreErrorCodes.RESOURCE_NOT_FOUND);
	
	ErrorCode.NoArgs PAGE_URL_LENGTH_EXCEED = ErrorCode.noArg(
			"page_url_length_exceed",
			404,
			"Sorry, we couldn''t find that page")
			.probableReason("Maybe it was moved, or you accidentally mistyped the URL");
	
	
	/**
	 * The constructor's fourth argument carries the probable reason here, in place of a chained
	 * probableReason call.
	 */
	ErrorCode SITE_NOT_PROVIDED = new ErrorCode("site_not_provided", 404,
			"Sorry, you need to provide your site as a subdomain to access this url",
			"Maybe you accidentally mistyped the URL");
	
	ErrorCode SITE_ALREADY_EXISTS = new ErrorCode("site_already_exists", 400,
			"site already exists");
	
	
	/**
	 * The String argument fills {0}, so passing "-admin" gives "-admin suffix is not allowed".
	 */
	ErrorCode.SingleArg<String> RESERVED_SUFFIX = ErrorCode.singleArg(
			"suffix_not_allowed",
			400,
			"{0} suffix is not allowed");

	ErrorCode.NoArgs SESSION_TIMEOUT = ErrorCode
			.noArg("session_timeout", 401,
					"You are logged out of the portal. Please login again.")
			.probableReason(
					"You have either timed-out due to inactivity or logged out from a previous session.");
	
	ErrorCode USER_ALREADY_EXISTS = new ErrorCode("user_already_exists", 400,
			"email already exists");
	
	ErrorCode.NoArgs NOT_AUTHORIZED_GET = ErrorCode
			.noArg("not_authorized_get", 403,
					"Sorry, you don''t have the permission to view this page")
			.probableReason(
					"Maybe you have logged in as a different user or you accidentally mistyped the URL");

	/**
	 * Reuses the probable reason read from NOT_AUTHORIZED_GET. Interface fields are initialised in
	 * textual order, so NOT_AUTHORIZED_GET must stay declared above this line; moving it below
	 * would make this a forward reference that does not compile.
	 */
	ErrorCode.NoArgs NOT_AUTHORIZED_POST = ErrorCode.noArg("not_authorized_post", 403,
			"Sorry, you don''t have the permission to do this action").probableReason(NOT_AUTHORIZED_GET.probableReason());
	
	ErrorCode.NoArgs BAD_REQUEST = ErrorCode.noArg("bad_request", 400,
			"Sorry,the url or the some of the parameters are not valid").
			probableReason("Maybe you accidentally mistyped the URL");
	
	ErrorCode.NoArgs BAD_REQUEST_NEED_REFRESH = ErrorCode.noArg("bad_request_need_refresh",	400,
			"Sorry, the request contains data that are not formatted properly")
			.probableReason("Your request is not valid. Please refresh the browser and try again.");

	ErrorCode.NoArgs BAD_DATA = ErrorCode.noArg("bad_data", 400,
			"Sorry, some of the parameters are missing or not formatted properly").
			probableReason("Maybe you accidentally mistyped the URL");

	ErrorCode.NoArgs SHOULD_BE_UNAUTH = ErrorCode.noArg("should_be_unauth", 403,
			"Sorry, you must be logged out of current session to view this page");

	ErrorCode.NoArgs SHOULD_BE_AUTH = ErrorCode.noArg("should_be_auth", 400,
			"Sorry, you must be logged in to view this page");

	/**
	 * Built with the plain constructor rather than singleArg, so the {0} placeholder has no typed
	 * argument attached to it.
	 */
	ErrorCode REQUEST_CHARSET_ERROR = new ErrorCode("request_charset_error", 400,
			"Sorry, the request encoding should be utf-8. It is {0}");
	
	/**
	 * Three positional placeholders; the arguments "Customer", "id" and "42" give "Customer with
	 * id 42 is not present."
	 */
	ErrorCode.MultiArgs NO_SUCH_RECORD = ErrorCode.multiArgs(
            "record_not_found",
            404,
            "{0} with {1} {2} is not present."
    );

	ErrorCode.NoArgs CSRF_INVALID = ErrorCode.noArg(
			"csrf_tok_invalid",
			403,
			"The csrf token (used for security) is invalid. Please refresh the browser and try again.");

	ErrorCode.NoArgs LOGIN_CSRF_INVALID = ErrorCode.
			noArg("login_csrf_token_invalid",
			403,
			"Oops, Additional security token not passed! Please refresh the page and try again.");

	/**
	 * The message is only "{0}", so the caller's string becomes the entire text shown.
	 */
	ErrorCode.SingleArg<String> INVALID_STATE =
			ErrorCode.
					singleArg("hosted_page_succeeded",
							400,
							"{0}");
	
	/**
	 * Like INVALID_STATE, the caller supplies the full message through {0}.
	 */
	ErrorCode.SingleArg<String> HOSTED_PAGE_ERROR = ErrorCode.
                        singleArg("hosted_page_error",400,"{0}"
                );
	/**
	 * The hosted-page and update-card entries below carry no arguments and all use status 400, so
	 * each outcome is told apart only by its code and message.
	 */
	ErrorCode.NoArgs HOSTED_PAGE_NULL = ErrorCode.
			noArg("hosted_page_null",
					400,
					"The order URL is invalid. Please check the URL and try again.");

	ErrorCode.NoArgs HOSTED_PAGE_CANCELED = ErrorCode.
			noArg("hosted_page_canceled ",
					400,
					"This order has been canceled. Please try again.");

	ErrorCode.NoArgs HOSTED_PAGE_FAILED = ErrorCode.
			noArg("hosted_page_failed",
					400,
					"An error occurred during processing. Please try again later.");

	ErrorCode.NoArgs HOSTED_PAGE_SUCCEEDED = ErrorCode.
			noArg("hosted_page_succeeded",
					400,
					"Your order has already been submitted successfully.");

	ErrorCode.NoArgs HOSTED_PAGE_EXPIRED = ErrorCode.
			noArg("hosted_page_expired",
					400,
					"Your order url has expired. Please try again.");

	ErrorCode.NoArgs UPDATE_CARD_NULL = ErrorCode.
			noArg("update_card_null",
					400,
					"The URL entered to update your credit card is invalid. Please check the URL and try again.");

	ErrorCode.NoArgs UPDATE_CARD_SUCCEEDED = ErrorCode.
			noArg("update_card_succeeded",
					400,
					"Your credit card has been already updated successfully.");

	ErrorCode.NoArgs UPDATE_CARD_FAILED = ErrorCode.
			noArg("update_card_failed",
					400,
					"There was an error processing your credit card information. Please try again later.");
	
	ErrorCode.NoArgs UPDATE_CARD_CANCELED = ErrorCode.
			noArg("update_card_cancelled",
					400,
					"This URL is no longer valid.");
	
	ErrorCode.NoArgs UPDATE_CARD_EXPIRED = ErrorCode.
			noArg("update_card_expired",
					400,
					"Your requested URL has expired. Please try again. ");
	
	ErrorCode.NoArgs NOT_AJAX_REQUEST = ErrorCode.noArg("not_ajax_request", 400,
			"Sorry, the request is not Ajax");

	ErrorCode.NoArgs CONTENT_TYPE_IS_WRONG = ErrorCode
			.noArg("content_type_wrong", 400,
					"Sorry, the request''s content type is wrong");

	/**
	 * The limit is passed as a String, so the caller chooses its wording, for example "10 MB".
	 */
	ErrorCode.SingleArg<String> SIZE_EXCEEDS = ErrorCode
			.singleArg("size_exceeds", 400,
					"Sorry, uploaded file size cannot exceed {0}");
	
	/**
	 * The rejected content type fills {0} inside the parentheses.
	 */
	ErrorCode.SingleArg<String> CONTENT_TYPE_IS_NOT_APPLICATION_JSON = ErrorCode
			.singleArg("content_type_is_not_application_json", 400,
					"Sorry, the request''s content type ({0}) is wrong. It must be application/json.");
	
	/**
	 * The four-argument singleArg overload's result is cast to SingleArg<String> before $apiCode
	 * is called, so the chained result matches the declared field type. The message is again just
	 * "{0}", and the fourth argument is an empty string.
	 */
	ErrorCode.SingleArg<String> OPERATION_NOT_SUPPORTED = ((ErrorCode.SingleArg<String>) ErrorCode
			.singleArg("operation_not_supported", 400, "{0}", "")).$apiCode(CoreErrorCodes.INVALID_REQUEST);

	/**
	 * Uses 503 rather than a 4xx status, as COMMUNICATON_FAILURE does, marking these as
	 * server-side unavailability rather than a bad request.
	 */
	ErrorCode.NoArgs SERVICE_UNAVAILABLE = ErrorCode.noArg("service_unavailable", 503,
		 "Sorry this operation cannot be performed due to heavy load. Please retry in a few minutes");

    ErrorCode.NoArgs INVALID_CREDENTIAL = ErrorCode.noArg("invalid_credential", 401,
            "Please check the submitted credentials.");

    /**
     * {0} names the system that could not be reached.
     */
    ErrorCode.SingleArg<String> COMMUNICATON_FAILURE = ErrorCode.singleArg("communication_failure", 503,
            "Sorry, Unable to communicate with {0}. Please retry after sometime");

	/**
	 * Status 500, the only entry here with that code.
	 */
	ErrorCode.NoArgs DB_LOCK_ERROR = ErrorCode.noArg("db_lock_error", 500,
            "Unable to lock the operation"
    );
	
}
