/*
 * Extends commons-lang3 StringUtils with a helper that ends non-empty text with a period; null
 * becomes empty.
 */
package com.quametix.framework.util;

import com.google.common.base.Strings;

public class StringUtils extends org.apache.commons.lang3.StringUtils
{
	public static String endWithDot(String s)
	{
		s = Strings.nullToEmpty(s);
		if (!s.isEmpty() && !s.endsWith("."))
		{ 
			s = s + ".";
		}
		return s;
	}
}
