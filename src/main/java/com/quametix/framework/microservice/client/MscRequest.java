/*
 * Fluent builder for an outgoing micro service call that collects the server, subdomain, module
 * and action, parameters, headers and timeouts. get or post records the verb on the request and
 * then hands the whole object to MscHttpUtil, which returns an MscResult.
 */
package com.quametix.framework.microservice.client;

import com.quametix.framework.env.Env;

import java.util.HashMap;
import java.util.Map;

public class MscRequest {
	String server;
	String subDomain;
	String module;
	String action;
	MscHttpUtil.Method httpMeth;
	MscParams params = new MscParams();
	Map<String,String> headers=new HashMap<>();
	/**
	 * Each timeout is read from Env when the request is built, with 15000 and 20000 as the
	 * fallback values.
	 */
	int connectTimeout = Env.v("microservice.connect.timeout.millis",15000,15000);
	int readTimeout = Env.v("microservice.read.timeout.millis",20000,20000);

	public MscRequest server(String server) {
		this.server = server;
		return this;
	}

	public MscRequest subDomain(String subDomain) {
		this.subDomain = subDomain;
		return this;
	}

	public MscRequest header(String headerName, String headerValue) {
		headers.put(headerName,headerValue);
		return this;
	}

	/**
	 * The second argument is stored as the action, not as an HTTP method.
	 */
	public MscRequest endPoint(String module,String method){
		this.module=module;
		this.action=method;
		return this;
	}
	
	public MscRequest param(String paramName,Object value){
		params.add(paramName,value);
		return this;
	}
	
	public MscRequest blankParam(String paramName){
		// Sends the parameter with an empty string as its value.
		params.add(paramName,"");
		return this;
	}
	
	public final MscResult get() throws Exception{
		// The verb is set before delegating, so MscHttpUtil sees it on this object.
		httpMeth = MscHttpUtil.Method.GET;
		return MscHttpUtil.get(this);
	}
	
	public final MscResult post() throws Exception{
		httpMeth = MscHttpUtil.Method.POST;
		return MscHttpUtil.post(this);			
	}

}
