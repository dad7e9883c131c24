/*
 * Writes AJAX replies for a request/response pair that the implementer supplies. Each send method
 * builds a JSONObject and passes it to sendAjaxResponse, which checks the request and sets the
 * content type through setJSONHeaders before writing the body. Redirect replies add a "forward"
 * path and send any pending flash either into a cookie scoped to that path, through FlashManager,
 * or inline in the JSON. Each send method writes the body itself and then returns null.
 */
package com.quametix.framework.web;

import com.quametix.framework.error.CBException;
import com.quametix.framework.util.CBHttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

public interface AjaxResponse {
	HttpServletResponse getResp();

	HttpServletRequest getReq();

	FlashMap flash();

	/**
	 * Implementers override this to make setJSONHeaders also add the headers from
	 * CBHttpUtil.setSecurityHeaders.
	 */
	default boolean includeSecurityHeaders() {
		return false;
	}

	default Forward sendAjaxRedirect(String path, JSONObject data) throws Exception {
		JSONObject respJSON = new JSONObject();
		respJSON.put("data", data);
		return _sendAjaxRedirect(path, respJSON);
	}

	default Forward sendAjaxRedirect(String path) throws Exception {
		JSONObject respJSON = new JSONObject();
		return _sendAjaxRedirect(path, respJSON);
	}

	/**
	 * With a path and a flash, the flash travels in a cookie for that path and stays out of the
	 * body; with a flash but no path, the flash's JSON text goes under "flash" as a string value.
	 */
	default Forward _sendAjaxRedirect(String path, JSONObject respJSON) throws Exception {
		if (path != null) {
			respJSON.put("forward", path);
		}
		if (path != null && flash() != null) {
			FlashManager.handleInputFlash(path, flash(), getReq(), getResp());
		} else if (flash() != null) {
			respJSON.put("flash", flash().toJSONString());
		}
		return sendAjaxResponse(respJSON);
	}

	default Forward sendAjaxReload() throws Exception {
		return sendAjaxProp("reload", true);
	}

	default Forward sendAjaxProp(String key, Object value) throws Exception {
		JSONObject respJSON = new JSONObject();
		respJSON.put(key, value);
		return sendAjaxResponse(respJSON);
	}

	/**
	 * Skips the AJAX/multipart check and the security headers, and always sends the JSON content
	 * type.
	 */
	default Forward sendJsonResponseNoAjaxCheck(final JSONObject respJson) throws Exception {
		getResp().setHeader("Content-Type", "application/json;charset=utf-8");
		getResp().getWriter().write(respJson.toString());
		return null;
	}

	default Forward _sendAjaxResponse(String message) throws Exception {
		return sendAjaxResponse(new JSONObject().put("resp", message));
	}

	default Forward sendAjaxResponse(final JSONObject respJSON) throws Exception {
		setJSONHeaders(getResp(), getReq(), includeSecurityHeaders());
		getResp().getWriter().write(respJSON.toString());
		return null;
	}

	/**
	 * Unlike the redirect case, "flash" here holds a nested object, e.g.
	 * {"flash":{"NOTICE":"Saved"}}.
	 */
	default Forward sendAjaxFlashResponse(String flashMsg) throws Exception {
		return sendAjaxResponse(
				new JSONObject().put("flash", new JSONObject().put(FlashManager.FlashType.NOTICE.name(), flashMsg)));
	}

	static void setJSONHeaders(HttpServletResponse resp, HttpServletRequest req, boolean includeSecurityHeaders) {
		// A request that is neither AJAX nor multipart is rejected with NOT_AJAX_REQUEST before
		// any header is set.
		if (!CBHttpUtil.isAjax(req) && !ServletFileUpload.isMultipartContent(req))
			throw new CBException(WebErrorCodes.NOT_AJAX_REQUEST);
		// Multipart submits get a plain text response, others get JSON
		if (ServletFileUpload.isMultipartContent(req)) {
			resp.setHeader("Content-Type", "text/plain;charset=utf-8");
		} else {
			resp.setHeader("Content-Type", "application/json;charset=utf-8");
		}
		if (includeSecurityHeaders)
			CBHttpUtil.setSecurityHeaders(resp);
	}
}
