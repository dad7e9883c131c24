/*
 * Writes an a element whose href comes either from a Route or from a plain target string, after a
 * role check against the request's ActionModel. When the check fails, neither the opening nor the
 * closing markup is written and the body is skipped. Optional attributes mark the link for ajax,
 * post, an ajax event or a popup.
 */
package com.quametix.components.tags;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.PathCompProvider;
import com.quametix.framework.web.Route;

import javax.servlet.jsp.JspException;

import org.jooq.Record;

public class AnchorTag extends ComponentTag {

	private Route route;
	private boolean checkRoles = true;
	private PathCompProvider provider;
	private Record rec;
	private boolean ajax = false;
	private boolean post = false;
	private String ajaxEvent;
	private String popup;
	private String divId;
	private String target;
	private String title;

	public AnchorTag() {
		super("a", null);
	}

	public void setCheckRoles(boolean checkRoles) {
		this.checkRoles = checkRoles;
	}

	public void setAjax(boolean ajax) {
		this.ajax = ajax;
	}
	public void setPost(boolean post)
	{
		this.post=post;
	}

	public void setAjaxEvent(String ajaxEvent) {
		this.ajaxEvent = ajaxEvent;
	}

	public void setPathCompProvider(PathCompProvider provider) {
		this.provider = provider;
	}

	public void setPathRecord(Record rec) {
		this.rec = rec;
	}

	public void setRhref(Route route) {
		this.route = route;
	}

	public void setPopup(String popup) {
		this.popup = popup;
	}

	public void setDivId(String divId) {
		this.divId = divId;
	}

	public void setTarget(String target) {
		this.target = target;
	}
	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * Turning off checkRoles, or giving no route, allows the link. Otherwise the route's action
	 * meta decides for the current model, and any exception is rethrown as a runtime exception.
	 */
	private boolean isAllowed() {
		try {
			if (!checkRoles) {
				return true;
			}
			ActionModel model = ActionModel.getModel(pageContext.getRequest());
			if (route == null) {
				return true;
			}
			return route.getActionMeta().isAllowed(model);
		} catch (Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
	}

	@Override
	public int doStartTag() throws JspException {
		if (!isAllowed()) {
			return SKIP_BODY;
		}
		if (isFeatureDisabled()) {
			addCssClass("disabled");
		}
		String href = null;
		// A route and a target string are rejected together because each would supply the href.
		if (route != null && target != null) {
				throw new JspException("rhref and target cannot be specified together");
		}
		// The route path is resolved from the most specific source that is set: first the record,
		// then the path component provider, then the request's model.
		if (route != null) {
			if (rec != null) {
				href = route.path(rec);
			} else if (provider != null) {
				href = route._path(provider);
			} else {
				href = route._path(ActionModel.getModel(pageContext.getRequest()));
			}
		} else {
			href = target;
		}

		addJsDisabledClass();
		b.openComp(this, false);	
		b.attr("href", href).
		attr(tabIndex != Integer.MIN_VALUE, "tabindex", tabIndex).
				clas(this);
		// An explicit id takes precedence; otherwise a routed link gets its action's full name as
		// its id.
		if(id != null) {
			b.id(id);
		} else if (route != null) {
			b.id(route.getActionMeta().getFullName());
		}
		if (ajax) {
			b.attr("ajax", "true");
			if (post) {
				b.attr("post", "true");
			}
			if (ajaxEvent != null) { 
				b.attr("ajaxEvent", ajaxEvent);
			}
		}
		// A popup value of client also writes divId as dl-message-id, and any popup value disables
		// the link's context menu.
		if (popup != null) {
			if(popup.equals("client")){
				b.attr("dl-message-id", divId);
				}
			b.attr("popup", popup);
			b.attr("oncontextmenu", "return false");
		}
		b.attr("title", title);
		b.a('>');
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// The role check is repeated so that the closing tag is written only when the opening tag
		// was.
		if (!isAllowed()) {
			return EVAL_PAGE;
		}
		b.closeComp(this);
		return super.doEndTag();
	}

	@Override
	public TLDTag tldTag(TLDTag tag) {
		return tag.name("a").body("JSP").
				a(TLDConstants.ts_styling).a(TLDConstants.trhref).
				a(TLDConstants.ttabIndex).a(TLDConstants.tcheckRoles).
				a(TLDConstants.ttitle).
				a("ajax").a("post").a("ajaxEvent").
				a("pathCompProvider").a("pathRecord").
				a("popup").a("divId").a("target").
				a("id").a(TLDConstants.tfeature).a(TLDConstants.tfeatureRestrictionAction);
	}
}
