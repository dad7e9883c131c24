/*
 * Buffers its rendered body instead of writing it to the page, and stores the resulting text as
 * the request attribute _rightNav. Returning SKIP_BODY means the body is evaluated once.
 */
package com.quametix.components.tags;

import com.quametix.components.tldgen.TLDProvider;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class RightNav extends BodyTagSupport implements TLDProvider {

	public int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspException {
		pageContext.getRequest().setAttribute("_rightNav", getBodyContent().getString());
		return SKIP_BODY;
	}

	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("rightnav").body("JSP");
	}
}
