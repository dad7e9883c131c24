/*
 * Turns a JSON object's entries into request parameters at construction. The parameter getters and
 * getMethod() read that map; every other request call falls through to a proxy that throws.
 */
package com.quametix.framework.web.ext;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A POST request whose parameters are the entries of a JSON object: a string value is one value,
 * an array several. It has nothing else of a request: other calls throw
 * UnsupportedOperationException.
 */
public class JSONHttpRequestWrapper extends HttpServletRequestWrapper {

    private final Map<String, String[]> params = new LinkedHashMap<String, String[]>();

    public JSONHttpRequestWrapper(String json) {
        // The wrapper base needs a non-null request to delegate to. This proxy fills that role and
        // names the called method in its exception.
        super((HttpServletRequest) Proxy.newProxyInstance(JSONHttpRequestWrapper.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, m, a) -> {
                    throw new UnsupportedOperationException(m.getName());
                }));
        JSONObject obj = new JSONObject(json);
        for (String key : obj.keySet()) {
            Object val = obj.get(key);
            if (val instanceof JSONArray) {
                JSONArray arr = (JSONArray) val;
                String[] vals = new String[arr.length()];
                for (int i = 0; i < vals.length; i++) {
                    // Elements become their text, so a nested object gives its JSON and a JSON
                    // null gives "null".
                    vals[i] = arr.get(i).toString();
                }
                params.put(key, vals);
            } else if (val != JSONObject.NULL) {
                params.put(key, new String[] {val.toString()});
            }
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getParameter(String name) {
        String[] vals = params.get(name);
        // An empty JSON array yields null here, but an empty array from getParameterValues().
        return vals == null || vals.length == 0 ? null : vals[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(params);
    }

    @Override
    public String[] getParameterValues(String name) {
        return params.get(name);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(params.keySet());
    }
}
