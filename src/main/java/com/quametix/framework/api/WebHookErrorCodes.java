/*
 * Lists the ways a webhook delivery to a receiving server can fail, covering both HTTP response
 * statuses and connection-level errors. Each failure is paired with help text addressed to that
 * server's owner.
 */
package com.quametix.framework.api;

public enum WebHookErrorCodes {

	/**
	 * A constant named after a single status covers that code, while 300_TO_399 and the _CLASS
	 * constants carry broader text for a range of codes; this enum does not pick among them.
	 */
	RESPONSE_STATUS_300_TO_399("Redirection is not supported in webhooks."),
	RESPONSE_STATUS_400("Your server has indicated the request to be bad. Please check the url or change your handling code."),
	RESPONSE_STATUS_401("Authorization failed. Please provide the proper basic auth credentials"),
	RESPONSE_STATUS_403("Authorization failed. Please provide the proper basic auth credentials."),
	RESPONSE_STATUS_404("Your server has indicated that the page does not exist. Please check the url"),
	RESPONSE_STATUS_405("Your server has indicated that the url does not support HTTP POST method. Please enable post method for the url."),
	RESPONSE_STATUS_408("Please check the url and your server logs."),
	RESPONSE_STATUS_410("Your server has indicated that the page has been permanently removed. Please check the url."),
	RESPONSE_STATUS_400_CLASS("Your server has indicated it cannot process the request. Please check the url (or the server logs)"),
	RESPONSE_STATUS_500("Your server has returned internal server error code. Please check the server logs"),
	RESPONSE_STATUS_503("Your server has indicated that it is either under maintanence or under heavy load."),
	RESPONSE_STATUS_500_CLASS("Your server has returned internal server error code. Please check the server logs"),
	
	
	/**
	 * These constants describe failures in reaching the server rather than a status it returned.
	 */
	COMMUNICATION_ERROR("Unable to establish connection with your server. Please check if the server is running in the specified host(+ port) specified in the url and it is not under heavy load"),
	HOST_UNREACHABLE("Host Not Reachable. Please check the domain specified in the url"),
	READ_TIMED_OUT("Read timed out. Please ensure that your server handles the webhook and responds quickly"),
	SSL_ERROR("The SSL communication has failed. Please ensure that you have right SSL certificate. Please check your SSL certificate at https://www.ssllabs.com/ssltest"),
	CONNECTION_REFUSED("Unable to establish connection with your server. Please check if the server is running in the specified host(+ port) specified in the url and it is not under heavy load");
	public final String statusHelp;
	private WebHookErrorCodes(String msg) {
		this.statusHelp = msg;
	}
	
	/**
	 * Prefixes the help text with the code: RESPONSE_STATUS_404.err(404) gives "Received error
	 * code 404 from server. Your server has indicated that the page does not exist. Please check
	 * the url".
	 */
	public String err(int errorCode) {
		return "Received error code " + errorCode + " from server. " + statusHelp;
	}
	
	public String err() {
		return statusHelp;
	}
}
