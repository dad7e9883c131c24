/*
 * Static helpers that build raw HTML attribute text. One turns a map into a run of key="value"
 * pairs, each followed by a space. The other writes a single attribute whose value is a prefix,
 * optionally followed by a space and a second value.
 */
package com.quametix.components.formtags;

import com.quametix.framework.util.GlobalUtil;

import java.util.Map;

public class FormTagHelper {

	public static <K,V> String htmlize(Map<K,V> options) {
		if (options ==null || options.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<K,V> e : options.entrySet() ) {
			sb.append(e.getKey()).append("=\"").append(e.getValue()).append("\" ");
		}
		return sb.toString();
	}
	
	public static String htmlValue(String attr, String value, String prefix) {
		GlobalUtil.assert_(!"".equals(attr), "Attr cannot be null or empty");
		StringBuilder sb = new StringBuilder(attr);
		
		sb.append("=");
		sb.append("\"");
		sb.append(prefix);
		// For example, attr "class", value "wide" and prefix "btn" give class="btn wide", while a
		// null or empty value gives class="btn".
		if (value == null || "".equals(value)) {
			//only the prefix is written
		} else {
			sb.append(" ");
			sb.append(value);
		}
		sb.append("\"");
		return sb.toString();
	}
	
}
