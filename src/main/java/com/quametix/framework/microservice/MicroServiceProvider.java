/*
 * Routes requests under /micro_service/ to API methods chosen by reflection and writes out their
 * JSON results. handle flags the request, checks the API key, and resolves the class and method
 * from the path. It then injects the request and response into a new instance, invokes the method
 * and sends any JSON returned. isMicroService reads the flag that handle sets.
 */
package com.quametix.framework.microservice;

import com.quametix.framework.api.ApiErrorCodes;
import com.quametix.framework.env.Env;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.util.CBHttpUtil;
import com.quametix.framework.util.ClassUtil;
import com.quametix.framework.util.LogProp;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.logging.KVL;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MicroServiceProvider {

	/**
	 * The trailing slash means a bare /micro_service does not match.
	 */
	public static boolean isMicroServicePath(String path) {
		return path.startsWith("/micro_service/");
	}

	public static boolean isMicroService(HttpServletRequest req){
		return Boolean.TRUE.equals(req.getAttribute("__IS_MICRO_SERVICE__"));
	}
	/**
	 * Serves paths of the form /micro_service/<module>/<action>, which split into four parts with
	 * an empty first one. The module maps to a class in com.quametix.app.<module>, and the HTTP
	 * verb plus the action give the method name.
	 */
	public static void handle(String path, HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		// Set before validation so the flag is present even when the key check or routing throws.
		req.setAttribute("__IS_MICRO_SERVICE__",true);
		validate(req);
		// For /micro_service/billing/refund this gives "", "micro_service", "billing", "refund";
		// split drops trailing empty strings, so a trailing slash still yields four parts.
		String[] apiComps = path.split("/");
		if (apiComps.length != 4)
			throw WebErrorCodes.PAGE_NOT_FOUND.err();
		String packageName = "com.quametix.app."+apiComps[2];
		String simpleClassName = JavaGenUtil.toClazName(apiComps[2])+"MsAPI";
		// The method name joins the lower-cased HTTP verb and the converted action, each after an
		// underscore; getMethod then matches only a public method with no parameters.
		String method = ("_" + req.getMethod().toLowerCase() + "_" + JavaGenUtil.getVarName(apiComps[3]));
		Class apiImpl  = ClassUtil.forName(packageName+"."+simpleClassName);
		if(!MicroServiceAPI.class.isAssignableFrom(apiImpl)){
			throw WebErrorCodes.PAGE_NOT_FOUND.err();
		}
		Method m;
		try {
			m = apiImpl.getMethod(method);
		} catch (NoSuchMethodException ex) {
			throw WebErrorCodes.PAGE_NOT_FOUND.err().cause(ex);
		}
		KVL.put(LogProp.action_type, path);
		// A new instance is created per request, so the injected req and resp are never shared
		// between calls.
		MicroServiceAPI msImpl = (MicroServiceAPI) apiImpl.newInstance();
		msImpl.req = req;
		msImpl.resp = resp;
		// The API method must return a JSONObject or null; any other return type fails this cast.
		JSONObject respJson = (JSONObject) m.invoke(msImpl);
		sendResponse(respJson, resp);
	}

	private static void sendResponse(JSONObject respJson, HttpServletResponse resp) throws Exception{
		// A null result writes nothing, which leaves the response to whatever the API method wrote
		// itself.
		if(respJson == null){
			return;
		}
		resp.setHeader("Content-Type","application/json;charset=utf-8");
		resp.getWriter().write(respJson.toString());
	}

	private static void validate(HttpServletRequest req) {
		String apiKeyInReq = CBHttpUtil.parseApiKeyFromReq(req);
		String apiKey = Env.reqStrProp("micro_service.api_key.one");
		// Either of two configured keys is accepted; the second is looked up only when the first
		// does not match.
		if(!apiKey.equals(apiKeyInReq)){
			apiKey = Env.reqStrProp("micro_service.api_key.two");
		}
		if(!apiKey.equals(apiKeyInReq)){ // still not equal
			throw ApiErrorCodes.API_AUTHENTICATION_INVALID_KEY.err();
		}
	}

	public static void main(String[] args) {
		System.out.println("/mic/ss/ss".split("/")[2]);
	}
}
