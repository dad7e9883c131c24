/*
 * Static string helpers for JSP pages: null-safe text conversion, HTML and JavaScript escaping,
 * URI path and query escaping, and building query strings from name/value pairs or from maps.
 */
package com.quametix.framework.web;

import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.StringJoiner;
import com.google.gdata.util.common.base.CharEscapers;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class JspUtils {

	/**
	 * Non-breaking space entities for spacing in HTML output.
	 */
	public static final String sp1 = "&nbsp;";
	public static final String sp2 = sp1 + sp1;

	public static String s(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	public static String s(String val, String defaultVal) {
		// Treats null and empty alike, so s("", "n/a") returns "n/a".
		return (val == null || val.length() == 0) ? defaultVal : val;
	}

	public static String sln(Object obj) {
		// Escapes the value and appends a line break, for example "a<b" gives "a&lt;b<br/>".
		return obj == null ? "" : eh(String.valueOf(obj)) + "<br/>";
	}

	public static String noesc(Object val) {
		return val != null ? val.toString() : "";
	}

	public static String eh(Object val) {
		if (val == null)
			return "";
		// Numbers are returned as they are, since their text needs no HTML escaping.
		if (val instanceof Number)
			return String.valueOf(val);
		if (val instanceof String) {
			return StringEscapeUtils.escapeHtml4((String) val);
		}
		return StringEscapeUtils.escapeHtml4(String.valueOf(val));
	}

	public static String ej(Object val) {
		// Null becomes the unquoted JavaScript literal null; strings get ECMAScript escaping, so
		// it's becomes it\'s.
		if (val == null) {
			return "null";
		}
		if (val instanceof Number)
			return String.valueOf(val);
		if (val instanceof String) {
			return StringEscapeUtils.escapeEcmaScript((String) val);
		}
		return StringEscapeUtils.escapeEcmaScript(String.valueOf(val));
	}

	public static String ejh(Object val) {
		// Applies JavaScript escaping first and then HTML-escapes that result, for script text
		// placed inside an HTML attribute.
		return StringEscapeUtils.escapeHtml4(ej(val));
	}

	public static String idxParam(JQTable t) {
		return JavaGenUtil.getTableNameAsIdxParamName(t.getName());
	}

	static public String escPath(String path) {
		return CharEscapers.uriPathEscaper().escape(path);
	}

	static public String escQuery(String queryComp) {
		return CharEscapers.uriQueryStringEscaper().escape(queryComp);
	}

	public static String escQueryParams(Object... components) {
		// components alternate name and value, e.g. ("id", 5, "tab", "info") gives id=5&tab=info.
		GlobalUtil.assert_(components.length % 2 == 0); // Even number of parameters
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < components.length; i += 2) {
			String param = GlobalUtil.nc(components[i]).toString();
			String value = GlobalUtil.either(components[i + 1], "").toString();
			if (i > 0) {
				buf.append("&");
			}
			buf.append(escQuery(param)).append('=').append(escQuery(value));
		}
		return buf.toString();
	}

	// Assumes that path has already been escaped.
	public static void appendQueryParam(StringBuilder buf, String paramName, String paramValue) {
		// Always writes a leading &, so buf must already hold at least one parameter.
		buf.append("&").append(escQuery(paramName)).append("=").append(escQuery(paramValue));
	}

	static public String toQueryStr(Map<String, String> map) {
		StringJoiner buf = new StringJoiner("&");
		// Pairs come out in the map's iteration order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String keyValPair = escQuery(entry.getKey()) + "=" + escQuery(entry.getValue());
			buf.add(keyValPair);
		}
		return buf.toString();
	}

	public static void main(String[] args) {
		GlobalUtil.log(eh("a \n < s"));
	}

}
