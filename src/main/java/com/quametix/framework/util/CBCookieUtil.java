/*
 * Creates, reads and deletes servlet cookies. Every cookie written here gets path "/". The
 * ParDomain variants also set the domain to the configured environment domain, or to the request's
 * server name in dev when that differs. New cookies get a URL-encoded name and value, and the
 * Secure flag copies whether the request was secure. Deletion sends a same-named cookie with max
 * age 0. It must use the same path and domain variant as the cookie being removed, or the browser
 * keeps the original.
 */
package com.quametix.framework.util;

import com.quametix.framework.env.Env;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CBCookieUtil {

    /**
     * A negative max age makes the browser keep the cookie only until it closes.
     */
    public static final int client_token_max_age = -1;
    /**
     * 30 × 24 × 60 × 60 = 2,592,000 seconds.
     */
    public static final int mfa_token_max_age_secs = 30 * 24 * 60 * 60; //30 days


    public static void addCookieWithParDomain(Cookie c, HttpServletRequest req, HttpServletResponse resp) {
        c.setPath("/");
        setParentDomain(c, req);
        resp.addCookie(c);
    }

    public static void setParentDomain(Cookie c, HttpServletRequest req) {
        String domain = Env.domain();
        // In dev, a host that does not contain the configured domain, such as a local hostname,
        // gets the server name as cookie domain; otherwise the browser would reject the cookie.
        if (Env.isDev()) {
            String serverName = req.getServerName();
            if (!serverName.contains(domain)) {
                domain = serverName;
            }
        }
        c.setDomain(domain);
    }

    public static Cookie createCookieForDelete(String cookieName, HttpServletRequest req) {
        return createCookieForDelete(cookieName, req, true);
    }

    public static Cookie createCookieForDelete(String cookieName, HttpServletRequest req, boolean httpOnly) {
        Cookie c = new Cookie(cookieName, null);
        c.setSecure(req.isSecure());
        // Max age 0 tells the browser to drop its stored cookie of the same name, path and domain.
        c.setMaxAge(0);
        c.setHttpOnly(httpOnly);
        return c;
    }

    public static void addSessionCookie(String cookieName, String value, HttpServletRequest req, HttpServletResponse resp) {
        addCookie(createSessionCookie(cookieName, value, req, client_token_max_age), resp);
    }

    public static void addMfaSessionCookie(String cookieName, String value, HttpServletRequest req, HttpServletResponse resp) {
        addCookie(createSessionCookie(cookieName, value, req, mfa_token_max_age_secs), resp);
    }

    /**
     * Returns the first cookie with a matching name, still URL-encoded as written by createCookie,
     * or null when none match or the request has no cookies.
     */
    public static String getCookie(String cookieName, HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (cookieName.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    private static Cookie createSessionCookie(String cookieName, String value, HttpServletRequest req, int age) {
        // Server cookies are HttpOnly, so page scripts cannot read them.
        Cookie c = createServerCookie(req, cookieName, value);
        c.setMaxAge(age);
        return c;
    }

    public static void addSessionCookieInParDomain(String cookieName, String value, HttpServletRequest req, HttpServletResponse resp) {
        addCookieWithParDomain(
                createSessionCookie(cookieName, value, req, client_token_max_age)
                , req, resp);
    }

    public static void deleteCookie(String cookieName, HttpServletRequest req, HttpServletResponse resp) {
        addCookie(createCookieForDelete(cookieName, req), resp);
    }


    public static void deleteCookieInParDomain(String cookieName, HttpServletRequest req, HttpServletResponse resp) {
        addCookieWithParDomain(createCookieForDelete(cookieName, req), req, resp);
    }

    public static void addCookie(Cookie c, HttpServletResponse resp) {
        c.setPath("/");
        resp.addCookie(c);
    }

    /**
     * Unlike server cookies this one is not HttpOnly, so client scripts can read it, and it lasts
     * for the browser session.
     */
    public static Cookie createClientSessionCookie(HttpServletRequest req, String name, String value) {
        Cookie c = createCookie(req, name, value, false);
        c.setMaxAge(client_token_max_age);
        return c;
    }


    public static Cookie createServerCookie(HttpServletRequest req, String cookieName, String value) {
        return createCookie(req, cookieName, value, true);
    }

    private static Cookie createCookie(HttpServletRequest req, String cookieName, String value, boolean isHttpOnly) {
        try {
            // URL-encoding keeps characters such as spaces, commas and semicolons out of the
            // cookie; a null value is passed through unencoded. Any encoding failure is rethrown
            // unchecked.
            if (value != null) {
                value = URLEncoder.encode(value, GlobalUtil.UTF_8);
            }
            cookieName = URLEncoder.encode(cookieName, GlobalUtil.UTF_8);
            Cookie c = new Cookie(cookieName, value);
            c.setSecure(req.isSecure());
            c.setHttpOnly(isHttpOnly);
            return c;
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }


}
