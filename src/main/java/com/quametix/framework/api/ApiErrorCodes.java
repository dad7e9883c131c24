/*
 * Each constant pairs a code name with an HTTP status and a message, and maps it to a
 * CoreErrorCodes API code through $apiCode. The three authentication codes share
 * API_AUTHENTICATION_FAILED, while their names and messages differ.
 */
package com.quametix.framework.api;

import static com.quametix.framework.error.ErrorCode.*;

import com.quametix.framework.error.ErrorCode;

/**
 * Error codes of API key checks and of references between API resources.
 */
public interface ApiErrorCodes {

  NoArgs API_AUTHENTICATION_REQUIRED = noArg("api_authentication_required", 401, "Sorry, authentication failed. The API key is missing.")
      .$apiCode(CoreErrorCodes.API_AUTHENTICATION_FAILED).description("Returned when the request has no authorization header.");
  NoArgs API_AUTHENTICATION_WRONG_FORMAT = noArg("api_authentication_wrong_format", 401, "Sorry, authentication failed. The authorization header is not in the right format.")
      .$apiCode(CoreErrorCodes.API_AUTHENTICATION_FAILED).description("Returned when the authorization header is not Basic authentication with the API key as the user name.");
  /**
   * Thrown by ApiModel.validateApiKey when no name:key entry of api.keys has the sent key after
   * its colon.
   */
  NoArgs API_AUTHENTICATION_INVALID_KEY = noArg("api_authentication_invalid_key", 401, "Sorry, authentication failed. Invalid API Key.")
      .$apiCode(CoreErrorCodes.API_AUTHENTICATION_FAILED).description("Returned when the API key is not a valid key.");
  ErrorCode.MultiArgs OLD_DUPLICATE_ENTRY = multiArgs("duplicate_entry", 400, "The id {0} of {1} is already given in {2}")
      .$apiCode(CoreErrorCodes.DUPLICATE_ENTRY).description("Returned when the same id is given twice in a list of parameters.");
  /**
   * The second argument, the resource type, fills {1}, and the first, the id, fills {0}. For
   * example, the arguments 42 and lead give "The lead 42 is not found".
   */
  ErrorCode.TwoArgs<Object, String> REFERENCED_RESOURCE_NOT_FOUND = ErrorCode.<Object, String>twoArgs("referenced_resource_not_found", 404, "The {1} {0} is not found")
      .$apiCode(CoreErrorCodes.RESOURCE_NOT_FOUND).description("Returned when a parameter refers to a resource that does not exist.");
}
