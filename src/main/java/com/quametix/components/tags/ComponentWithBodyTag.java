/*
 * Base for tags that wrap their body in one element. On start it runs init, opens the element,
 * lets addAttribs add attributes and then closes the start tag; on end it closes the element.
 */
package com.quametix.components.tags;

import javax.servlet.jsp.JspException;

public abstract class ComponentWithBodyTag extends ComponentTag {

	public ComponentWithBodyTag(String defaultTag, String defaultCss) {
		super(defaultTag, defaultCss);
	}

	protected void init() {
	}

	@Override
	public int doStartTag() throws JspException {
		init();
		b.openComp(this, false);
		addAttribs();
		b.a('>');
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		b.closeComp(this);
		return super.doEndTag();
	}

	protected void addAttribs() {} 

}
