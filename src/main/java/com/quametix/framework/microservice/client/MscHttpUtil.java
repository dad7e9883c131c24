/*
 * Builds the URL and form-encoded parameters from a MscRequest and opens an HttpURLConnection with
 * the request's method, timeouts and headers. It then turns the reply into a MscResult or throws.
 * get and post both delegate to send, which uses the request's own httpMeth whichever entry point
 * was called.
 */
package com.quametix.framework.microservice.client;

import com.quametix.framework.env.Env;
import com.quametix.framework.http.util.HttpConnUtil;
import com.quametix.framework.microservice.client.exceptions.MscException;
import com.quametix.framework.microservice.client.exceptions.MscInvalidRequestException;
import com.quametix.framework.microservice.client.exceptions.MscOperationFailedException;
import com.quametix.framework.microservice.client.exceptions.MscPaymentException;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a MscRequest to <server>/micro_service/<module>/<action> (with the sub domain, when set,
 * before the server's host), authenticated by the "micro_service.api_key.one" key unless the
 * request sets its own Authorization header. An error reply becomes the Msc*Exception of its type.
 */
public class MscHttpUtil {

    public enum Method {
        GET, POST
    }

    public static MscResult get(MscRequest r) throws Exception {
        return send(r);
    }

    public static MscResult post(MscRequest r) throws Exception {
        return send(r);
    }

    private static MscResult send(MscRequest r) throws Exception {
        StringBuilder query = new StringBuilder();
        // Each parameter is a name/value pair, and both parts are URL-encoded before being joined
        // with &. For example, ("a","1") and ("b","x y") give "a=1&b=x+y".
        for (String[] p : r.params.list) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1], "UTF-8"));
        }
        String server = r.subDomain == null ? r.server : r.server.replaceFirst("://", "://" + r.subDomain + ".");
        String url = server + "/micro_service/" + r.module + "/" + r.action;
        // GET carries the parameters in the query string, while POST writes them as the form body
        // further down.
        if (r.httpMeth == Method.GET && query.length() > 0) {
            url += "?" + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(r.httpMeth.name());
            conn.setConnectTimeout(r.connectTimeout);
            conn.setReadTimeout(r.readTimeout);
            // The key followed by a colon is Base64-encoded as Basic credentials, so the key is
            // the user name and the password is empty.
            String key = Env.reqStrProp("micro_service.api_key.one") + ":";
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
            // These headers are set after the default Authorization, so a request header with the
            // same name replaces it.
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (r.httpMeth == Method.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Only 2xx codes count as success. The flag is passed to getContentAsString when the
            // body is read.
            boolean error = code < 200 || code > 299;
            String body = HttpConnUtil.getContentAsString(conn, error);
            // Only a body starting with { is parsed, so a successful reply without one gives a
            // MscResult with null json.
            JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : null;
            if (!error) {
                return new MscResult(code, json);
            }
            // A non-JSON error body is wrapped as {"message": body}, so every exception gets an
            // object. Because that object has no type, it falls to the plain MscException.
            json = json != null ? json : new JSONObject().put("message", body);
            switch (json.optString("type")) {
            case "payment":
                throw new MscPaymentException(code, json);
            case "invalid_request":
                throw new MscInvalidRequestException(code, json);
            case "operation_failed":
                throw new MscOperationFailedException(code, json);
            default:
                throw new MscException(code, json);
            }
        } finally {
            // The connection is disconnected whether send returns a result or throws.
            conn.disconnect();
        }
    }
}
