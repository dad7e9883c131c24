/*
 * Wraps its body in an a element only when href is set; without href the body is written bare.
 * Start and end test href the same way, so the element is always opened and closed as a pair.
 */
package com.quametix.components.tags;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;

public class OptionalAnchorTag extends ComponentTag {

	String href;
	String target;
	
	public OptionalAnchorTag() {
		super("a", null);
	}
	
	public void setHref(String href) {
		this.href = href;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public int doStartTag() throws JspException {
		if (href == null) {
			return EVAL_BODY_INCLUDE;
		}
		addJsDisabledClass();
		b.openComp(this, false);	
		b.attr("href", href).
			attr(tabIndex != Integer.MIN_VALUE, "tabindex", tabIndex).
			clas(this);
		b.attr("target", target).a('>');
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		if (href == null) {
			// Without href, the parent doEndTag is not called either; the page simply continues.
			return EVAL_PAGE;
		}
		b.closeComp(this);
		return super.doEndTag();
	}

	@Override
	public TLDTag tldTag(TLDTag tag) {
		return tag.name("opt_a").body("JSP").a(TLDConstants.ts_styling)
				.a("href").a("target").a(TLDConstants.ttabIndex);
	}
	
}
