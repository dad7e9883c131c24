/*
 * Writes a heading block: a div holding an h1 that wraps the body, then an optional link, with a
 * horizontal rule written after the div. The link href comes from linkHref, or from linkRoute's
 * path when the user is allowed on that route. button chooses an add-button wrapper instead of a
 * right-aligned span.
 */
package com.quametix.components.tags;

import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Route;

import javax.servlet.jsp.JspException;

public class BodyTitleTag extends ComponentWithBodyTag {

	private String linkText;
	private Route linkRoute;
	private String linkHref;
	private Boolean button = Boolean.FALSE;

	public BodyTitleTag() {
		super("div", "cb-heading");
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public void setLinkRoute(Route linkRoute) {
		this.linkRoute = linkRoute;
	}

	public void setLinkHref(String linkHref) {
		this.linkHref = linkHref;
	}

	public void setButton(Boolean button) {
		this.button = button;
	}

	/**
	 * Called from the parent doStartTag. If the user is not allowed on linkRoute, a directly given
	 * linkHref is kept.
	 */
	protected void init() {
		if (linkRoute != null) {
			ActionModel model = ActionModel.getModel(pageContext.getRequest());
			if (model.isUserAllowed(linkRoute)) {
				linkHref = linkRoute._path(model);
			}
		}
	}

	@Override
	public int doStartTag() throws JspException {
		int ret = super.doStartTag();
		b.a("<h1 class='cb-heading-left'>");
		return ret;
	}

	@Override
	public int doEndTag() throws JspException {
		b.a("</h1>");

		if (linkHref != null) {
			if (button) {
			b.a("<div class='cb-add-button'>");
			b.a("<a").attr("href", linkHref).a('>').a(linkText).a("</a>");
			b.a("</div>");
			}
			else {
			b.a("<div class='cb-heading-right'>").a("<span>");
			b.a("<a").attr("href", linkHref).a('>').a(linkText).a("</a>");
			b.a("</span></div>");
			}
		}
		
		// The parent closes the div before hr is written, so the rule sits outside the heading
		// block.
		int ret = super.doEndTag();
		b.a("<hr/>");
		return ret;
	}

	@Override
	public TLDTag tldTag(TLDTag tag) {
		return tag.name("bodytitle").body("JSP").
		a("linkText").a("linkRoute").a("linkHref").a("button");
	}
}
