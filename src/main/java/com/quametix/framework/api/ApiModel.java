package com.quametix.framework.api;

import com.quametix.framework.api.ParamProvider.HttpReqParamProvider;
import com.quametix.framework.env.Env;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.util.CBHttpUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.logging.KVL;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.SortField;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API request as ApiURLConfig.invoke drives it. The API keys are the "api.keys" setting, a
 * comma separated list of name:key pairs; the caller sends the key as the user name of Basic
 * authentication.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ApiModel<U extends ApiModel> extends RequestWrapper<U> {

    public static final String RESPONSE_ATTR = "__response__";

    protected final HttpServletRequest req;
    protected final HttpServletResponse resp;
    protected Matcher pathMatcher;
    private String keyName;

    public ApiModel(HttpServletRequest req, HttpServletResponse resp) {
        this.req = req;
        this.resp = resp;
    }

    public U pathMatcher(Matcher m) {
        this.pathMatcher = m;
        return (U) this;
    }

    /** The id of the resource the URL names, e.g. "cust_1" of /customers/cust_1. */
    public String getResourceHandle() {
        // Group 1 of the URL's pattern; a pattern without a group throws IndexOutOfBoundsException
        // here.
        return pathMatcher.group(1);
    }

    /** Hook for an application that blocks callers; the framework blocks none. */
    public void checkIfBlocked() throws Exception {
    }

    // Accepts the key only if some name:key entry of api.keys has exactly that key, and keeps that
    // entry's name for the audit. Otherwise, or with no setting or no key, it throws the
    // invalid-key error.
    public void validateApiKey() {
        String key = CBHttpUtil.parseApiKeyFromReq(req);
        String[] keys = Env.strArrayProp("api.keys", ",");
        for (int i = 0; keys != null && i < keys.length; i++) {
            // The first colon splits an entry, so a key may hold colons; an entry without a name
            // or a colon is skipped.
            int sep = keys[i].indexOf(':');
            if (sep > 0 && keys[i].substring(sep + 1).equals(key)) {
                keyName = keys[i].substring(0, sep);
                return;
            }
        }
        throw ApiErrorCodes.API_AUTHENTICATION_INVALID_KEY.err();
    }

    /** Hook for an application that limits the rate of requests; the framework has no limit. */
    public void validateRateLimit(HttpServletRequest req) throws Exception {
    }

    /** Reads the request's parameters and checks each input param of the URL. */
    public void validateParam(HttpServletRequest req, List<InputParam> inputParams) {
        // The provider must be set before val reads the params.
        paramProv(new HttpReqParamProvider(req));
        for (InputParam ip : inputParams) {
            val(ip);
        }
    }

    /** Keeps the response, so an event raised by the request can reuse it. */
    public void reuseResponseForEvent(ApiResponseObj resp) {
        attrs.put(RESPONSE_ATTR, resp);
    }

    public void auditRequest(HttpServletRequest req) throws Exception {
        // Null unless validateApiKey accepted a key.
        KVL.put("api_key", keyName);
        KVL.put("api_url", req.getRequestURI());
        KVL.put("api_ip", CBHttpUtil.getClientIp(req));
    }

    /** Runs c in the API version that the request's path names. */
    public <V> Callable<V> wrapCall(final Callable<V> c) {
        // The version is resolved once, when wrapping, from the path without the context path.
        final ApiVersionConfig.PathInfo pinfo = ApiVersionConfig.getMatchingPrefix(req.getRequestURI().substring(req.getContextPath().length()));
        return () -> {
            ApiVersion old = ApiVersionConfig.version();
            // A path without a version prefix keeps the current version.
            ApiVersionConfig.setVersion(pinfo != null ? pinfo.version : old);
            try {
                return c.call();
            } finally {
                // Restored even when c throws.
                ApiVersionConfig.setVersion(old);
            }
        };
    }

    /**
     * The condition of the list filters sent as &lt;param&gt;[&lt;operator&gt;]=value, e.g.
     * name[is]=Acme or created_at[after]=1700000000, for the URL's params that are table columns.
     * in, not_in and between take a JSON array of values.
     */
    public Condition filterCondition() {
        Condition all = null;
        for (InputParam ip : urlConfig.inputParams()) {
            // Only params whose column is a jOOQ field can be filtered.
            if (!(ip.col.asJQCol() instanceof Field)) {
                continue;
            }
            String prefix = ip.getParamName() + "[";
            for (String name : paramProv.getParameterNames()) {
                // E.g. name[is]=Acme has the prefix "name[" and the operator "is"; an unknown or
                // empty operator is refused.
                if (name.startsWith(prefix) && name.endsWith("]")) {
                    Condition c = filter((Field) ip.col.asJQCol(), ip, name.substring(prefix.length(), name.length() - 1),
                            paramProv.get(name), name);
                    // All filters are ANDed; with none the result is null.
                    all = all == null ? c : all.and(c);
                }
            }
        }
        return all;
    }

    private static Condition filter(Field f, InputParam ip, String op, String val, String name) {
        switch (op) {
        case "is":
        case "on":
            return f.equal(ip.col.convFromAPI(val, name));
        case "is_not":
            return f.notEqual(ip.col.convFromAPI(val, name));
        case "gt":
        case "after":
            return f.greaterThan(ip.col.convFromAPI(val, name));
        case "gte":
            return f.greaterOrEqual(ip.col.convFromAPI(val, name));
        case "lt":
        case "before":
            return f.lessThan(ip.col.convFromAPI(val, name));
        case "lte":
            return f.lessOrEqual(ip.col.convFromAPI(val, name));
        case "is_present":
            // Any value other than true, in any case, selects the rows where the column is null.
            return Boolean.parseBoolean(val) ? f.isNotNull() : f.isNull();
        case "in":
        case "not_in":
        case "between":
            JSONArray arr;
            try {
                arr = new JSONArray(val);
            } catch (JSONException ex) {
                throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(name);
            }
            Object[] vals = new Object[arr.length()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = ip.col.convFromAPI(arr.get(i).toString(), name);
            }
            if (op.equals("between")) {
                // between needs exactly two values, e.g. [10,20].
                GlobalUtil.assert_(vals.length == 2, ValidateErrorCodes.PARAM_WRONG_FORMAT, name);
                return f.between(vals[0], vals[1]);
            }
            return op.equals("in") ? f.in(vals) : f.notIn(vals);
        default:
            throw ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES.err(name);
        }
    }

    /**
     * sort_by[asc]=&lt;attribute&gt; or sort_by[desc]=&lt;attribute&gt; sorts on a column of the
     * resource, then on the first default; without it the defaults.
     */
    public SortField[] sortFields(SortField... defaults) {
        // asc is looked at first, so when both are given desc is ignored.
        for (String order : new String[] {"asc", "desc"}) {
            String name = FrameworkCols.sort_by.getColName() + "[" + order + "]";
            String attr = paramProv.get(name);
            if (attr != null) {
                Column c = urlConfig.res.exposedColsMap.getIfPresent(attr);
                // Only exposed columns that are jOOQ fields can be sorted on.
                if (c == null || !(c.asJQCol() instanceof Field)) {
                    throw ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES.err(name);
                }
                Field f = (Field) c.asJQCol();
                // Needs at least one default; the first is the tie-break after the chosen column.
                return new SortField[] {order.equals("asc") ? f.asc() : f.desc(), defaults[0]};
            }
        }
        return defaults;
    }

    public String keyName() {
        return keyName;
    }

    /** The segment the key belongs to; null for an application without segments. */
    public JQRecord getSegmentValue() {
        return null;
    }

    public void sendResponse(JSONObject obj) throws Exception {
        resp.setCharacterEncoding(GlobalUtil.UTF_8);
        resp.setContentType(req.getParameter("callback") != null ? "text/javascript" : "application/json");
        // A null body is sent as {} with status 200.
        resp.getWriter().append(jsonpFormat(req, obj == null ? "{}" : obj.toString(), 200));
    }

    /** With a "callback" parameter the body becomes the JSONP call callback(body, httpCode). */
    public static String jsonpFormat(HttpServletRequest req, String body, int httpCode) {
        String callback = req.getParameter("callback");
        // Only a dotted identifier such as app.cb is wrapped; any other callback leaves the body
        // as it is.
        if (callback == null || !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return body;
        }
        return callback + "(" + body + ", " + httpCode + ");";
    }
}
