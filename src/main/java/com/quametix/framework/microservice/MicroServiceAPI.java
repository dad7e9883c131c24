package com.quametix.framework.microservice;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for Micro Service API implementation.
 * The provider sets the current request and response on the instance before invoking the API method.
 */
public class MicroServiceAPI {
	/** request */
	protected HttpServletRequest req;
	/**response */
	protected HttpServletResponse resp;
}
