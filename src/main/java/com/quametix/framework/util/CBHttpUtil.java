/*
 * Servlet request and response helpers: AJAX and redirect checks, security and cache headers,
 * client IP resolution, locale from cookie, and extracting an API key from a Basic Authorization
 * header. The cache helpers reset the response first, so they must run before anything else is
 * written or set on it. getClientIp trusts X-Forwarded-For only when the direct peer is a local,
 * private or loopback address, and trims over-long values with trimIp.
 */
package com.quametix.framework.util;

import com.quametix.framework.api.ApiErrorCodes;
import com.quametix.framework.api.AuditHeader;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBException;
import com.quametix.framework.web.ActionMeta;
import com.quametix.logging.KVL;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class CBHttpUtil {

    public static boolean isAjax(HttpServletRequest req) {
        // Many JavaScript libraries send this header value on XMLHttpRequest calls, which lets
        // callers tell AJAX requests from page loads.
        String reqWith = req.getHeader("X-Requested-With");
        return "XMLHttpRequest".equals(reqWith);
    }

    public static void setSecurityHeaders(HttpServletResponse resp) {
        //Enable only outside dev
        if(!Env.isDev()) {
            // 31,536,000 seconds is 365 days of HTTPS-only access, including subdomains.
            resp.addHeader("Strict-Transport-Security", "max-age=31536000; includeSubDomains");
        }
        resp.addHeader("X-Frame-Options", ActionMeta.XFrameOption.SAMEORIGIN.name());
        resp.addHeader("X-XSS-Protection", "1; mode=block");
        resp.addHeader("X-Content-Type-Options", "nosniff");

        resp.addHeader("Content-Security-Policy",
                "default-src 'self' child-src 'none'; " +
                        "object-src 'none'; " +
                        "plugin-types 'none' ");
    }

    public static void setJSCacheHeaders(final HttpServletResponse resp, int hours) {
        // reset clears the buffer, status and every header already set, security headers included.
        resp.reset();
        resp.addHeader("Content-Type", "text/javascript;charset=utf-8");
        // The max age is in seconds, so 24 hours gives max-age=86400.
        resp.setHeader("Cache-Control", "PUBLIC, max-age=" + 3600 * hours + ", must-revalidate");
        resp.setHeader("Expires", expiresTime(hours));
    }

    public static void setStaticCacheHeaders(final HttpServletResponse resp, int hours) {
        resp.reset();
        resp.setHeader("Cache-Control", "PUBLIC, max-age=" + 3600 * hours + ", must-revalidate");
        resp.setHeader("Expires", expiresTime(hours));
    }

    public static void setDynamicContentRespHeaders(HttpServletResponse resp) {
        resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        resp.setHeader("Pragma", "no-cache");
        resp.setCharacterEncoding(GlobalUtil.UTF_8);
    }

    private static String expiresTime(int hours) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the pattern in GMT
        // gives the HTTP date form, e.g. "Tue, 01 Jan 2030 10:00:00 GMT".
        DateFormat httpDateFormat
                = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar cal = new GregorianCalendar();
        System.out.println(httpDateFormat.format(cal.getTime()));
        cal.add(Calendar.HOUR, hours);
        System.out.println(httpDateFormat.format(cal.getTime()));
        return httpDateFormat.format(cal.getTime());
    }

    public static boolean shouldNotBeRedirected(HttpServletRequest mReq) {
        // POST and AJAX requests cannot follow a redirect usefully, so callers skip redirecting
        // them.
        return "POST".equalsIgnoreCase(mReq.getMethod()) || isAjax(mReq);
    }

    public static String getClientIp(HttpServletRequest req) throws Exception {
        String ip = req.getRemoteAddr();
        // The remote address is an IP literal, so getByName parses it without a DNS lookup.
        InetAddress addr = InetAddress.getByName(ip);
        // A local or private peer is taken to be a proxy, so the client address comes from
        // X-Forwarded-For instead.
        if (addr.isAnyLocalAddress() || addr.isLinkLocalAddress() || addr.isSiteLocalAddress() || addr.isLoopbackAddress()) {
            ip = req.getHeader("X-Forwarded-For");
            if (ip != null && ip.length() > AuditHeader.origin_ip.maxSize) {
                KVL.put("possible_hack_attempt", "internal_ip_xff_stripped");
                ip = trimIp(ip);
            }
            // With no forwarded header, falls back to the proxy's own address and logs that the
            // header was empty.
            if (ip == null) {
                KVL.put("internal_ip_xff_empty", "true");
                ip = req.getRemoteAddr();
            }
        }
        return ip;
    }

    public static String trimIp(String ip) {
        if (ip != null && ip.length() > AuditHeader.origin_ip.maxSize) {
            // Keeps the last maxSize characters, the end of a comma-separated forwarded chain,
            // where the nearest proxy appends its entry.
            return ip.substring(ip.length() - AuditHeader.origin_ip.maxSize);
        }
        return ip;
    }

    public static Locale getLocaleFromCookie(HttpServletRequest req) {
        String languageTag = CBCookieUtil.getCookie("locale", req);
        if (languageTag != null) {
            // Parses a BCP 47 tag such as "en-US"; a malformed tag yields an empty-language Locale
            // rather than an error.
            return Locale.forLanguageTag(languageTag);
        }
        return null;
    }

    // Get the site id & api key from header : Return only the api key  
    
	public static String parseApiKeyFromReq(HttpServletRequest req) {
		String auth = req.getHeader("authorization");
		String basicAuthPrefix = "Basic ";

    		    		if (auth == null) {
    					throw new CBException(ApiErrorCodes.API_AUTHENTICATION_REQUIRED);
    				}
				// Requires at least ten characters after "Basic ", so short or empty credentials
				// fail as wrong format.
				if (auth.length() < ( basicAuthPrefix.length() + 10)) {
					throw new CBException(ApiErrorCodes.API_AUTHENTICATION_WRONG_FORMAT);
				}
				String reqPrefix = auth.substring(0, basicAuthPrefix.length());
				// The scheme name is matched case-insensitively, so "basic " is accepted too.
				if (!basicAuthPrefix.equalsIgnoreCase(reqPrefix)) {
					throw new CBException(ApiErrorCodes.API_AUTHENTICATION_WRONG_FORMAT);
				}
				String keyInReq = auth.substring(basicAuthPrefix.length());
				
				// Decodes the base64 credential with the platform default charset.
				keyInReq = new String(Base64.decodeBase64(keyInReq));
				
				int index = keyInReq.indexOf(':');
				// Basic credentials are "user:password"; the part before the first colon is the
				// API key, so "abc:" yields "abc" and input without a colon is returned whole.
				keyInReq = (index == -1) ? keyInReq : keyInReq.substring(0, index); 
				return keyInReq;
	}
    
}
