/*
 * Locates the form tag and the name provider that enclose a JSP tag by walking up its ancestors.
 */
package com.quametix.components.formtags;

import com.quametix.framework.util.GlobalUtil;

import javax.servlet.Servlet;
import javax.servlet.jsp.tagext.SimpleTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class TagUtils {
	
	/**
	 * A servlet has no tag ancestors, so this overload always throws.
	 */
	public static FormTag findForm(Servlet from, String tagName) {
		throw new UnsupportedOperationException("Should not be called");
	}
	
	public static FormTag findForm(Tag from, String tagName) {
		return findForm(from, tagName, false);
	}
	
	/**
	 * Returns null when no form encloses the tag unless required is true; the SimpleTag overload,
	 * by contrast, always asserts that a form exists.
	 */
	public static FormTag findForm(Tag from, String tagName, boolean required) {
		FormTag f = (FormTag)TagSupport.findAncestorWithClass(from, FormTag.class);
		if(required) {
			GlobalUtil.assert_(f!=null, tagName + " is not embeded inside a form tag");
		}
		return f;
	}
	
	public static FormTag findForm(SimpleTag from, String tagName){
		FormTag f = (FormTag)SimpleTagSupport.findAncestorWithClass(from, FormTag.class);
		GlobalUtil.assert_(f!=null, tagName + " is not embeded inside a form tag");
		return f;
	}

	/**
	 * Climbs outward through nested name providers and returns the first non-null name, so an
	 * inner provider without a name defers to an outer one; returns null when none has a name.
	 */
	public static String getName(Tag from) {
		FormBaseTags.NameProviderTag nameProvider = (FormBaseTags.NameProviderTag) TagSupport.findAncestorWithClass(from, FormBaseTags.NameProviderTag.class);
		while( nameProvider != null) {
			String name = nameProvider.getName();
			if( name != null) {
				return name;
			}
			nameProvider = (FormBaseTags.NameProviderTag) TagSupport.findAncestorWithClass((Tag) nameProvider, FormBaseTags.NameProviderTag.class);
		}
		return null;
	}

}
