/*
 * Carries flash messages from one request to the next in short-lived cookies. handleInputFlash
 * stamps a FlashMap with its target path and stores it in a cookie named by the prefix plus the
 * creation time. On a later request to that path, handleOutputFlash reads the matching cookies
 * back, keeps the newest one and expires every cookie it matched.
 */
package com.quametix.framework.web;

import com.quametix.framework.env.Env;
import com.quametix.framework.scheduler.RequestDetails;
import com.quametix.framework.scheduler.RequestSource;
import com.quametix.framework.util.CBCookieUtil;

import java.net.URLDecoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* Flashes are persisted across requests in cookies.
Cookie names are FLASH_timestamp and the content of the cookie is the flash messages and the path.
FLASH_ cookies have cookie path set to the target path.
Once a flash cookie has been read for a matching request the cookie is deleted.
 */
public class FlashManager {
    public static final String FLASH_KEY_PREFIX = "FLASH_";
    
    public enum FlashType {
        ERROR,
        NOTICE, WARNING, PERSIST_NOTICE
    };    

    public static void handleInputFlash
            (String path,
             FlashMap f,
             HttpServletRequest request, HttpServletResponse response)
    {
        if (path == null) return;
        // Cookie paths exclude the query string, so it is cut off: "/orders/view?id=5" becomes
        // "/orders/view".
        int idx = path.indexOf("?");
        if (idx > -1) {
            path = path.substring(0, idx);
        }
        f.path(path);
        // Add flash to cookie
        addFlashCookie(f, request, response);
    }

    public static FlashMap handleOutputFlash
            (HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cks = request.getCookies();
        if (cks == null) {
            return null;
        }
        FlashMap f = null;
        for (Cookie c : cks) {
            if (c.getName().startsWith(FlashManager.FLASH_KEY_PREFIX)) {
                FlashMap _f = FlashMap.getFlashMap(URLDecoder.decode(c.getValue()));
                String uri = request.getRequestURI();
                // Matching tests whether the request URI occurs inside the stored path, so a URI
                // of "/orders" also matches a stored "/orders/view".
                if (_f.path() != null && _f.path().contains(uri)) {
                    // Keeps the flash with the largest time, but every matched cookie is deleted,
                    // so older flashes for the same path are dropped.
                    if (f == null || (f != null && _f.time() > f.time())) {
                        f = _f;
                    }
                    deleteFlashCookie(c, _f, request, response);
                }
            }
        }
        return f;
    }

    private static void addFlashCookie
            (FlashMap f,
             HttpServletRequest request, HttpServletResponse response) {
        String key = FlashManager.FLASH_KEY_PREFIX + f.time();
        Cookie c = CBCookieUtil.createServerCookie(request, key, f.toJSONString());
        c.setPath(f.path());
        // Portal requests scope the cookie to the portal.name property; other requests use
        // Env.domain() when it is set and otherwise leave the domain unset.
        if (RequestDetails.get(false).source() == RequestSource.PORTAL) {
            c.setDomain(Env.reqStrProp("portal.name"));
        } else {
            if (Env.domain() != null)
                c.setDomain(Env.domain());
        }
        // The cookie lives only 5 seconds, so the target page must be requested within that time
        // for the flash to appear.
        int toSecondsInView = 5;
        c.setMaxAge(toSecondsInView);
        response.addCookie(c);
    }

    private static void deleteFlashCookie
            (Cookie c, FlashMap f,
             HttpServletRequest request, HttpServletResponse response) 
    {
        Cookie d = CBCookieUtil.createCookieForDelete(c.getName(), request);
        // A max age of 0 tells the browser to drop its cookie of the same name.
        d.setMaxAge(0);
        response.addCookie(d);
    }
}
