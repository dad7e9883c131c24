package com.quametix.framework.http.util;

import com.quametix.framework.http.HttpConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * Requests relative to an HttpConfig's base URL that answer a Response for any status code.
 */
public class HttpUtil {

    private final HttpConfig config;
    private final HttpConnUtil conn = new HttpConnUtil();

    public HttpUtil(HttpConfig config) {
        this.config = config;
    }

    /**
     * GET of the base URL + path; params, when given, are added as the query string.
     */
    public Response get(String path, Map<String, String> params) {
        StringBuilder url = new StringBuilder(config.baseUrl).append(path);
        if (params != null) {
            // When the path already holds a query, the params continue it with "&".
            char sep = path.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Keys and values are URL-encoded as UTF-8, with a space becoming "+". A null
                // value makes URLEncoder throw NullPointerException.
                url.append(sep).append(java.net.URLEncoder.encode(e.getKey(), java.nio.charset.StandardCharsets.UTF_8))
                        .append('=').append(java.net.URLEncoder.encode(e.getValue(), java.nio.charset.StandardCharsets.UTF_8));
                sep = '&';
            }
        }
        try {
            // The status is set to 200 here, not read from the reply.
            return new Response(200, conn.sendGetRequest(url.toString()));
        } catch (HttpConnUtil.ReqException ex) {
            // A failure gives the exception's status and message as content, so callers check
            // httpCode instead of catching.
            return new Response(ex.statusCode, ex.getMessage());
        }
    }

    public static class Response {
        public final int httpCode;
        public final String content;
        private JSONObject json;

        public Response(int httpCode, String content) {
            this.httpCode = httpCode;
            this.content = content;
        }

        /**
         * The body as JSON; an empty JSON object when the body is not a JSON object.
         */
        public JSONObject jsonContent() {
            // Parsed on the first call and then kept. A body that starts with "{" but is not valid
            // JSON throws JSONException.
            if (json == null) {
                String s = content == null ? "" : content.trim();
                json = s.startsWith("{") ? new JSONObject(s) : new JSONObject();
            }
            return json;
        }
    }
}
