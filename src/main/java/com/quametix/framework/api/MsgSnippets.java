/*
 * User-facing message fragments for unreachable-server and internal-server-error cases, visible
 * only within this package.
 */
package com.quametix.framework.api;

interface MsgSnippets {
	public static final String
	SERVER_RUNNING = "Please check if the server is running in the specified host(+ port) specified in the url " +
			"and it is not under heavy load",
	INTERNAL_ERROR = "Your server has returned internal server error code. Please check the server logs";
}
