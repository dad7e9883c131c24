/*
 * Holds per-thread details of the request an operation runs under: its source, request id, user,
 * client and origin addresses, device and creation time. wrap builds the details up front from the
 * HTTP request, then returns a Callable that marks them on the running thread for the call's
 * duration and removes them afterwards. Marking also copies the fields into the KVL log context.
 * get reads the thread's marked details, and toJson renders the same fields as JSON.
 */
package com.quametix.framework.scheduler;

import com.quametix.framework.api.AuditHeader;
import com.quametix.framework.env.Env;
import com.quametix.framework.util.CBHttpUtil;
import com.quametix.framework.util.DateUtils;
import com.quametix.logging.KVL;

import java.sql.Timestamp;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetails {

    /**
     * One value per thread; marking a thread that already has details throws.
     */
    private static final ThreadLocal<RequestDetails> requestDetails = new ThreadLocal<>();
    private final RequestSource source;
    /**
     * Read from KVL on the thread that constructs the object, which for wrap is the caller, not
     * the thread that later runs the callable.
     */
    private String requestId = KVL.requestId();
    private String user;
    private String originDevice;
    private Timestamp created_at;
    private String originIp;
    private String originUser;
    private String requestIpAddress;
    private String serverIp;

    RequestDetails(RequestSource source) {
        this.source = source;
        serverIp = Env.serverIp;
        // Creation time is taken when the details are built, not when the wrapped callable runs.
        created_at = DateUtils.now();
    }

    public RequestSource source() {
        return source;
    }

    public String user() {
        return user;
    }

    public String requestId() {
        return requestId;
    }

    public String requestIpAddress() {
        return requestIpAddress;
    }

    public String originIpAddress() {
        return originIp;
    }

    public String originDevice() {
        return originDevice;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject request = new JSONObject();
        // putOpt leaves out fields whose value is null; created_at is written in whole seconds, so
        // 12345678 ms becomes 12345.
        request.put("id", requestId)
                .putOpt("origin_ip", originIp)
                .putOpt("request_ip_address",requestIpAddress)
                .putOpt("server_ip", serverIp)
                .putOpt("user", user)
                .putOpt("origin_user", originUser)
                .putOpt("origin_device", originDevice)
                .putOpt("created_at", created_at.getTime()/1000);
        return request;
    }

    public static RequestDetails get() {
        return get(true);
    }

    public static RequestDetails get(boolean throwIfNotSet) {
        // With throwIfNotSet false this falls through and returns null when nothing is marked.
        if (requestDetails.get() == null) {
            if (throwIfNotSet) {
                throw new IllegalStateException("Request details not yet set");
            }
        }
        return requestDetails.get();
    }

    @Deprecated
    public static void mark(RequestSource s) throws Exception {
        mark(new RequestDetails(s));
    }

    private static void mark(RequestDetails s) throws Exception {
        // Prevents a second mark on the same thread, so wrapped callables do not nest on one
        // thread.
        if (requestDetails.get() != null) {
            throw new IllegalStateException("request-source already set");
        }
        addToKVL(s);
        requestDetails.set(s);
    }

    @Deprecated
    public static void unmark() {
        requestDetails.remove();
    }

    public static <V> Callable<V> wrap(Callable<V> c, RequestSource s, HttpServletRequest req, String user) throws Exception {
        RequestDetails reqDet = new RequestDetails(s);
        reqDet.fillIpAddresses(req, user);
        // The details are built now but marked only when the returned callable runs; the finally
        // removes them even if c throws.
        return () -> {
            try {
                RequestDetails.mark(reqDet);
                return c.call();
            } finally {
                RequestDetails.unmark();
            }
        };
    }

    private void fillIpAddresses(HttpServletRequest req, String user) throws Exception {
        this.user = user;
        // A null request, as RequestSource.wrap passes, leaves every address, device and origin
        // user field null.
        if (req == null) {
            return;
        }

        requestIpAddress = CBHttpUtil.getClientIp(req);

        // API callers supply origin details in audit headers; browser-facing sources use the
        // connection's client address and user-agent; other sources record only the request
        // address.
        if (source.equals(RequestSource.API)) {
            fillApiAuditHeaders(req);
        } else if (source.equals(RequestSource.ADMIN_CONSOLE) || source.equals(RequestSource.HOSTED_PAGE) || source.equals(RequestSource.PORTAL) || source.equals(RequestSource.JS_API)) {
            fillForBrowser(req, user);
        }
    }

    private void fillApiAuditHeaders(HttpServletRequest req) {
        // Origin address goes through trimIp, and device and user are cut to their header size
        // limits.
        originIp = CBHttpUtil.trimIp(req.getHeader(AuditHeader.origin_ip.key));
        originDevice = trim(req.getHeader(AuditHeader.origin_device.key), AuditHeader.origin_device.maxSize);
        originUser = trim(req.getHeader(AuditHeader.origin_user.key), AuditHeader.origin_user.maxSize);
    }

    private void fillForBrowser(HttpServletRequest req, String user) throws Exception {
        originIp = CBHttpUtil.getClientIp(req);
        originDevice = trim(req.getHeader("user-agent"), AuditHeader.origin_device.maxSize);
        originUser = user;
    }

    private static String trim(String val, int maxSize) {
        // Cuts to at most maxSize characters, for example "abcdef" with 4 gives "abcd"; null and
        // short values are returned unchanged.
        return ((val == null || val.length() <= maxSize) ?
                val : val.substring(0, maxSize));
    }

    private static void addToKVL(RequestDetails reqDet) throws JSONException {
        // Puts the same fields as toJson, except id and created_at, into the current log record.
        KVL.put("origin_ip", reqDet.originIp);
        KVL.put("request_ip_address",reqDet.requestIpAddress);
        KVL.put("server_ip", reqDet.serverIp);
        KVL.put("user", reqDet.user);
        KVL.put("origin_user", reqDet.originUser);
        KVL.put("origin_device", reqDet.originDevice);
    }

    public static void main(String[] args) {
        // Prints "null", since trim returns a null input unchanged.
        System.out.println(trim(null, 10));
    }
}
