/*
 * Checks client IP and API key extraction using request objects built by a dynamic proxy instead
 * of a servlet container.
 */
package com.quametix.framework.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.quametix.logging.KVL;

import org.junit.BeforeClass;
import org.junit.Test;

public class CBHttpUtilTest {

    @BeforeClass
    public static void log() {
        KVL.start("test", false);
    }

    /**
     * The proxy answers only getRemoteAddr and getHeader, and every other method gives null.
     * Header names are lower-cased before lookup, so the map keys must be lower case.
     */
    static HttpServletRequest req(String remoteAddr, Map<String, String> headers) {
        return (HttpServletRequest) Proxy.newProxyInstance(getLoader(), new Class[] {HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getRemoteAddr") ? remoteAddr
                        : m.getName().equals("getHeader") ? headers.get(((String) a[0]).toLowerCase()) : null);
    }

    static ClassLoader getLoader() {
        return CBHttpUtilTest.class.getClassLoader();
    }

    @Test
    public void clientIpComesFromTheProxyHeaderOnlyBehindALocalProxy() throws Exception {
        assertEquals("203.0.113.7", CBHttpUtil.getClientIp(req("10.0.0.2", Map.of("x-forwarded-for", "203.0.113.7"))));
        assertEquals("198.51.100.2", CBHttpUtil.getClientIp(req("198.51.100.2", Map.of("x-forwarded-for", "203.0.113.7"))));
        // With no forwarded header, the remote address itself is returned.
        assertEquals("127.0.0.1", CBHttpUtil.getClientIp(req("127.0.0.1", Map.of())));
    }

    @Test
    public void apiKeyIsTheUserOfBasicAuthentication() {
        // The key is the user part of Basic credentials, and the password after the colon is
        // empty.
        String auth = "Basic " + Base64.getEncoder().encodeToString("key_0123456789:".getBytes());
        assertEquals("key_0123456789", CBHttpUtil.parseApiKeyFromReq(req("127.0.0.1", Map.of("authorization", auth))));
    }
}
