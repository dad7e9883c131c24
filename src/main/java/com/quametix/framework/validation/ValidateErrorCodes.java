/*
 * Declares, as interface constants, the error definitions used to report request validation
 * failures. Each one pairs a short code string with HTTP status 400 and a message template. Most
 * also link, through $apiCode, to a broader API-level code: either a CoreErrorCodes value or
 * another constant declared earlier here. Parameter-level definitions come from CBParamException
 * factories and general ones from ErrorCode factories, with the factory chosen by the number of
 * template arguments. Interface fields initialize in textual order, so a constant that refers to
 * another must come after it.
 */
package com.quametix.framework.validation;

import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.error.CBParamException.ParamNoArgs;
import com.quametix.framework.error.CBParamException.ParamSingleArg;
import com.quametix.framework.error.CBParamException.ParamTwoArgs;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.error.ErrorCode.NoArgs;

import java.util.List;

import static com.quametix.framework.api.CoreErrorCodes.INVALID_REQUEST;
import static com.quametix.framework.api.CoreErrorCodes.PARAM_API_WRONG_VALUE;
import static com.quametix.framework.error.CBParamException.noArg;
import static com.quametix.framework.error.CBParamException.singleArg;
import static java.util.Arrays.asList;

/**
 * Interface fields are implicitly public, static and final, so the fields written without those
 * modifiers, such as supportedPorts and MULTIPART_POST, are constants too.
 */
public interface ValidateErrorCodes {

    /**
     * Every definition below uses this value, the standard HTTP Bad Request status, so changing it
     * changes all of them at once.
     */
    static final int httpBadReqCode = 400;

    /**
     * The description is longer guidance attached alongside the short message, and the API-level
     * code is INVALID_REQUEST.
     */
    static final ParamNoArgs PARAM_REQUIRED = noArg("param_required", httpBadReqCode, "cannot be blank").
            description("The parameter is not sent or is empty. Incase you are getting the  parameter's value from the user then it is better to do validation  for mandatory fields on your end rather than passing it to QuameTix and then handling the error.")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    /**
     * The template is only {0}, so the caller's argument becomes the whole message; the trailing
     * string is an extra value passed to the factory after the template.
     */
    static final ParamSingleArg<String> PARAM_SHOULD_NOT_BE_SENT = singleArg("param_should_not_be_sent",
            httpBadReqCode, "{0}", "This param should not be sent for on_off addon type")
            .description("The parameter should not be sent. Should occur only during development phase.")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    /**
     * Its API code is PARAM_SHOULD_NOT_BE_SENT rather than a CoreErrorCodes value, so it must stay
     * declared after that constant, because Java rejects a simple-name forward reference in a
     * field initializer.
     */
    static final ParamNoArgs PARAM_SHOULD_BE_BLANK = noArg("param_should_be_blank",
            httpBadReqCode, "should be blank").$apiCode(PARAM_SHOULD_NOT_BE_SENT);
    /**
     * Has the same message as PARAM_REQUIRED, which it also takes as its API code, but uses a
     * different code string.
     */
    static final ParamNoArgs PARAM_CANNOT_BE_BLANK = noArg("param_should_not_be_blank",
            httpBadReqCode, "cannot be blank").$apiCode(PARAM_REQUIRED);

    static final ParamNoArgs PARAM_WRONG_FORMAT = noArg("wrong_format",
            httpBadReqCode, "wrong format")
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg<String> PARAM_WRONG_VALUE = singleArg("wrong_value", httpBadReqCode, "Value {0} specified for this param is incorrect", "apply_on")
            .description("The returned parameter has incorrect value")
            .$apiCode(CoreErrorCodes.PARAM_API_WRONG_VALUE);

    /**
     * Shares the code string wrong_value with PARAM_WRONG_VALUE and the next constant; these
     * differ only in message and in taking no argument.
     */
    static final ParamNoArgs TIMESTAMP_FUTURE_ONLY = noArg("wrong_value", httpBadReqCode, "Unix timestamp should be in future")
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamNoArgs TIMESTAMP_FUTURE_ONLY_OR_ZERO = noArg("wrong_value", httpBadReqCode, "Unix timestamp should be in future or zero to indicate immediate")
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamNoArgs PARAM_NOT_IN_ALLOWED_VALUES = noArg("not_in_allowed_values", httpBadReqCode, "not in allowed values")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * The explicit <Number> type witness fixes the argument type, whereas PARAM_VALUE_LESSER_ERROR
     * below has the same code and template but accepts any Object.
     */
    static final ParamSingleArg<Number> PARAM_LESSER_ERROR = CBParamException.<Number>singleArg("not_in_allowed_range", httpBadReqCode, "It should be atleast {0}", 1)
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg<Object> PARAM_VALUE_LESSER_ERROR = CBParamException.singleArg("not_in_allowed_range", httpBadReqCode, "It should be atleast {0}")
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg<Object> PARAM_EXCEEDED_ERROR = CBParamException.singleArg("not_in_allowed_range", httpBadReqCode, "It should not be more than {0}")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * Uses the code limit_exceeded rather than not_in_allowed_range, which keeps this limit apart
     * from the range checks above.
     */
    static final ParamSingleArg<Object> PARAM_CANNOT_EXCEED = CBParamException.<Object>singleArg("limit_exceeded", httpBadReqCode, "{0}", "cannot be more than 1040 weeks")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * Size bounds use their own code, not_in_allowed_size_range, separate from the value bounds,
     * and take Integer arguments.
     */
    static final ParamSingleArg<Integer> PARAM_SIZE_LESSER_ERROR = CBParamException.singleArg("not_in_allowed_size_range", httpBadReqCode, "The size should be atleast {0}", 1)
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg<Integer> PARAM_SIZE_EXCEEDED_ERROR = CBParamException.singleArg("not_in_allowed_size_range", httpBadReqCode, "The size should not be more than {0}", 50)
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * Declared with the raw ParamSingleArg type, so the compiler does not constrain the argument
     * type for this constant or the next two.
     */
    static final ParamSingleArg PARAM_INVALID = singleArg("param_invalid", httpBadReqCode, "The value {0} is invalid",
            "zip_county").$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg PARAM_INVALID_MSG = singleArg("param_invalid", httpBadReqCode, "{0}",
            "invalid CVV").$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg PARAM_NOT_SUPPORTED = singleArg("param_not_supported", httpBadReqCode, "{0}").$apiCode(INVALID_REQUEST);

    /**
     * Lists the ports accepted in URLs; Env.v picks one of the two lists, and the second adds
     * 9001. UNSUPPORTED_PORT embeds this list in its message, so the list must stay declared above
     * it.
     */
    List<Integer> supportedPorts = Env.v(asList(443, 80, 8443, 8080), asList(443, 80, 8443, 8080, 9001));

    /**
     * Built with ErrorCode.noArg instead of CBParamException, so its type is NoArgs rather than
     * ParamNoArgs.
     */
    NoArgs MULTIPART_POST = ErrorCode.noArg("multipart_post", httpBadReqCode, "Cannot set multipart for other than post method")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    /**
     * EMPTY_SCHEME and NO_EMPTY_SCHEME are opposite checks: the first requires a protocol prefix
     * and the second forbids one.
     */
    static final ParamNoArgs EMPTY_SCHEME = CBParamException.noArg("EMPTY_SCHEME", httpBadReqCode, "URL should start with http:// or https:// protocol")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    static final ParamNoArgs NO_EMPTY_SCHEME = CBParamException.noArg("NO_EMPTY_SCHEME", httpBadReqCode, "Provide the domain without the protocol (http, https)")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    static final ParamNoArgs INVALID_DOMAIN = CBParamException.noArg("INVALID_DOMAIN", httpBadReqCode, "Provide a valid domain like shop.your-domain.com")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    static final ParamSingleArg<String> UNSUPPORTED_SCHEME = CBParamException.singleArg("UNSUPPORTED_SCHEME", httpBadReqCode, "{0} is not supported. Only http and https are supported", "ftp")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    static final ParamSingleArg<String> ILLEGAL_DOMAIN = CBParamException.singleArg("ILLEGAL_DOMAIN", httpBadReqCode, "{0} domain is not allowed", "localhost")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    /**
     * The message is concatenated once, at interface initialization, from the list's toString,
     * giving " Only [443, 80, 8443, 8080] ports are allowed" for the first list, with the leading
     * space kept.
     */
    static final ParamNoArgs UNSUPPORTED_PORT = CBParamException.noArg("UNSUPPORTED_PORT", httpBadReqCode, " Only " + supportedPorts + " ports are allowed")
            .$apiCode(CoreErrorCodes.INVALID_REQUEST);

    static final ParamNoArgs SHOULD_BE_VALID_INPUT = CBParamException.noArg("should_be_valid_input", httpBadReqCode, "should be a valid input")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * The only constant in this interface linked to DUPLICATE_ENTRY.
     */
    static final ParamSingleArg PARAM_NOT_UNIQUE = singleArg("param_not_unique", httpBadReqCode, "The value {0} is already present.", "Hy5r4129u")
            .$apiCode(CoreErrorCodes.DUPLICATE_ENTRY);

    static final ParamNoArgs SHOULD_BE_VALID_DATE = CBParamException.noArg("should_be_valid_date", httpBadReqCode, "wrong date format")
            .$apiCode(PARAM_API_WRONG_VALUE);

    static final ParamSingleArg<String> WRONG_FORMAT_PATTERN = CBParamException.singleArg("wrong_format_pattern", httpBadReqCode, "Should be in {0} format", "YYY_MM_DD")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * Shares the code size_limit_exceeded with INPUT_PARAM_SIZE_EXCEEDED below, which takes two
     * arguments instead.
     */
    static final ParamSingleArg<String> SIZE_LIMIT_EXCEEDED = CBParamException.singleArg("size_limit_exceeded", httpBadReqCode, "Upload file size cannot exceed {0}", "50KB")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * Although it is ErrorCode-based, it links to the same PARAM_API_WRONG_VALUE target used by
     * the CBParamException definitions.
     */
    NoArgs CHARGE_NOT_MORE_THAN_ZERO = ErrorCode.noArg("charge_not_more_than_zero", httpBadReqCode, "Amount to charge should be more than zero")
            .$apiCode(PARAM_API_WRONG_VALUE);

    /**
     * Has no $apiCode link, and neither do the next seven constants through
     * INPUT_PARAM_SIZE_EXCEEDED.
     */
    NoArgs NOT_AN_IMAGE = ErrorCode.noArg("not_an_image", httpBadReqCode, "Uploaded file should be an image.");

    static final ParamNoArgs DUPLICATE_ADDON_ENTRY = CBParamException.noArg("duplicate_addon_entry", httpBadReqCode, "Duplicate addon entry is not allowed.");

    static final ParamNoArgs UPLOAD_ERROR = CBParamException.noArg("upload_error", httpBadReqCode, "Error while uploading file");

    static final ParamSingleArg<String> UNKNOWN_HOST = CBParamException.singleArg("UNKNOWN_HOST", httpBadReqCode, "Unable to resolve {0} domain ");

    static final ParamNoArgs ILLEGAL_DNS = CBParamException.noArg("ILLEGAL_DNS", httpBadReqCode, "The domain resolves to internal ip address range which is not allowed.");

    static final ParamSingleArg<String> ILLEGAL_DOMAIN_SUFFIX = CBParamException.singleArg("ILLEGAL_DOMAIN_SUFFIX", httpBadReqCode, "{0} domain suffix is not allowed");

    static final ParamNoArgs IPADDRESS_NOT_SUPPORTED = CBParamException.noArg("ip_address_not_supported", httpBadReqCode, "No support for Ip address");

    /**
     * Two-argument template in which {0} takes the String and {1} the Integer limit; for example,
     * ("name", 50) yields "name should not be more than 50 characters".
     */
    static final ParamTwoArgs<String, Integer> INPUT_PARAM_SIZE_EXCEEDED = CBParamException.twoArgs("size_limit_exceeded", httpBadReqCode, "{0} should not be more than {1} characters");


    /**
     * The template is only {0}, so the caller supplies the entire mismatch text.
     */
    ErrorCode.SingleArg<String> CURRENCY_MISMATCH_ERR = ErrorCode.<String>singleArg("currency_mismatch", httpBadReqCode, "{0}")
            .$apiCode(INVALID_REQUEST);

    /**
     * The template starts with "The amount {0}", so the argument must complete the sentence.
     */
    ErrorCode.SingleArg<String> AMOUNT_OVERFLOW = ErrorCode.<String>singleArg("amount_overflow", httpBadReqCode, "The amount {0}")
            .$apiCode(INVALID_REQUEST);
}
