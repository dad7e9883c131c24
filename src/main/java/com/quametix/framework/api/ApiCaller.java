package com.quametix.framework.api;

import com.quametix.framework.web.WebErrorCodes;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request under an API prefix ("/api/v1/<resource>/...") to the URL config of the
 * resource that matches the rest of its path and its HTTP method.
 */
public class ApiCaller {

    public static void call(String path, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // The path must start with an API version prefix.
        String rest = path.substring(ApiVersionConfig.getMatchingPrefix(path).prefix.length());
        for (Resource r : ApiStore.resourcesList) {
            // A whole segment must match, so a prefix /leads does not take /leadsx.
            if (!rest.equals(r.urlPrefix) && !rest.startsWith(r.urlPrefix + "/")) {
                continue;
            }
            String urlPath = rest.substring(r.urlPrefix.length());
            for (ApiURLConfig c : r.urlConfigs) {
                Matcher m = c.pattern == null ? null : c.matcher(urlPath);
                // The first resource and URL config matching both path and method win; a path
                // matched only under another method ends in not found.
                if (m != null && m.matches() && c.httpMethod.name().equalsIgnoreCase(req.getMethod())) {
                    c.invoke(req, resp, c.res.newApiInstance(), m);
                    return;
                }
            }
        }
        throw WebErrorCodes.PAGE_NOT_FOUND.err();
    }
}
