/*
 * Holds the HTTP status code and the JSON body of a micro service call in final fields.
 */
package com.quametix.framework.microservice.client;

import org.json.JSONObject;

public class MscResult {
	public final JSONObject jsonObj;
	public final int httpCode;

	public MscResult(int httpCode,JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		this.httpCode = httpCode;
	}
}
