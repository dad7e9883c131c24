/*
 * Holds flash messages keyed by FlashType, together with a target path and a creation time in
 * milliseconds, and converts to and from the JSON text kept in flash cookies.
 */
package com.quametix.framework.web;

import com.quametix.framework.util.DateUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * Flash messages, serialized to JSON for storing in a cookie.
 */
public class FlashMap extends HashMap<FlashManager.FlashType, String> implements JSONString
{    
    private String path;
    
    /**
     * Defaults to the creation instant; FlashManager uses it in the cookie name and to pick the
     * newest flash.
     */
    private long time = DateUtils.nowMillis();
    public long time() {
        return time;
    }
    
	public void time(long time) {
		this.time = time;
	}

    public void path(String path) {
        this.path = path;
    }
    
    public String path() {
        return path;
    }

    @Override
    public String toJSONString() {
        JSONObject o = new JSONObject();
        try {            
            o.put("time", time);
            o.put("path", path);
            // Types are written in enum order and null messages are skipped; e.g. NOTICE "Saved"
            // with path "/orders" and time 1000 gives an object with time 1000, path "/orders" and
            // NOTICE "Saved".
            for (FlashManager.FlashType ft : FlashManager.FlashType.values()) {
                if (get(ft) != null) {
                    o.put(ft.name(), get(ft));
                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        return o.toString();
    }
    
    public static FlashMap getFlashMap(String json) {
        JSONObject o = null;
        try {
            o = new JSONObject(json);
        } catch (JSONException ex) {
            // Cookie text that cannot be parsed is reported as BAD_REQUEST_NEED_REFRESH, tagged
            // with the place parse_flash_cookie.
            throw WebErrorCodes.BAD_REQUEST_NEED_REFRESH.err().placeOfError("parse_flash_cookie", true);
        }
        FlashMap f = new FlashMap();
        try {
            if (o.get("time") != null) {
                f.time(Long.parseLong(o.get("time").toString()));
            }
            if (o.get("path") != null) {
                f.path(o.optString("path").toString());
            }
            for (FlashManager.FlashType ft : FlashManager.FlashType.values()) {
                // A type whose value is absent or the empty string is not restored.
                if (!"".equals(o.optString(ft.name()))) {
                    f.put(ft, o.get(ft.name()).toString());
                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        // A flash with no path or with time 0 yields null instead of a map.
        if (f.path != null && f.time != 0) {
            return f;
        } else {
            return null;
        }
    }

}
