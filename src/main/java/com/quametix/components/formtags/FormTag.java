/*
 * Renders a form element whose submit target is resolved at each start tag. The target comes from
 * a Route if one is set, otherwise from a target name looked up in the request's ActionModel,
 * otherwise from the mock action. The resolved ActionMeta, link and model are kept in fields and
 * exposed through getters. Snippets.gen then writes the opening markup in doStartTag and the
 * closing markup in doEndTag.
 */
package com.quametix.components.formtags;

import com.quametix.components.tags.ComponentTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.MockUtil;
import com.quametix.framework.web.PathCompProvider;
import com.quametix.framework.web.Route;

import javax.servlet.jsp.JspException;

public class FormTag extends ComponentTag {

	/**
	 * This becomes false only in the fallback branch, when neither rtarget nor target is set and
	 * the mock action is used.
	 */
	boolean liveTarget;
	protected ActionModel m;
	ActionMeta targetMeta;
	String target;
	String targetLink;
	/**
	 * This is true when targetLink was derived in initOnStart rather than set through
	 * setTargetLink. It lets a reused tag instance drop a derived link and compute it again, while
	 * keeping an explicit one.
	 */
	private boolean linkComputed;

	protected boolean validate = true;

	protected Route rtarget;
	private PathCompProvider prov;
	protected boolean ajax = true;
	boolean multipart = false;
	protected String ajaxEvent = "formhandler";
	String autocomplete = "on";
	boolean stripEmptyParams = false;
	public boolean standardCss = true;
	boolean devMode = false;

	public FormTag() {
		this(null);
	}

	public FormTag(String defaultTag) {
		super(defaultTag, null);
	}

	private void initOnStart() {
		liveTarget = true;
		// This clears a link left over from an earlier use of the same instance, so a changed
		// route or target is picked up.
		if (linkComputed) {
			targetLink = null;
			linkComputed = false;
		}
		m = ActionModel.getModel(pageContext.getRequest());
		if (rtarget != null) {
			// rtarget takes precedence over target. An explicit targetLink is kept, but targetMeta
			// still comes from the route.
			if (targetLink == null) {
				// The path is built with the provider set through setPathCompProvider if there is
				// one, and with the request's ActionModel otherwise.
				targetLink = rtarget._path(((prov != null) ? prov : m));
				linkComputed = true;
			}
			targetMeta = rtarget.getActionMeta();
		} else if (target != null) {
			if (targetLink == null) {
				targetLink = m.getRelatedLink(target);
				linkComputed = true;
			}
			targetMeta = m.getRelatedAction(target);
		} else {
			// no target given: fall back to the mock action
			targetMeta = MockUtil.getMockMeta();
			// In this branch any targetLink from setTargetLink is replaced by the mock path.
			targetLink = MockUtil.getPathForMock();
			liveTarget = false;
		}
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public void setAutocomplete(String autoComplete) {
		this.autocomplete = autoComplete;
	}

	public void setAjax(boolean ajax) {
		this.ajax = ajax;
	}

	public void setMultipart(boolean multipart) {
		this.multipart = multipart;
	}

	public void setAjaxEvent(String ajaxEvent) {
		this.ajaxEvent = ajaxEvent;
	}

	public void setStripEmptyParams(boolean stripEmptyParams) {
		this.stripEmptyParams = stripEmptyParams;
	}

	public void setStandardCss(boolean standardCss) {
		this.standardCss = standardCss;
		// The flag is also copied onto b, not only stored on this tag.
		this.b.standardCss = standardCss;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	public void setRtarget(Route rtarget) {
		this.rtarget = rtarget;
	}

	public void setTargetLink(String targetLink) {
		this.targetLink = targetLink;
		// Marking the link as not computed keeps initOnStart from discarding it.
		this.linkComputed = false;
	}

	public void setPathCompProvider(PathCompProvider prov) {
		this.prov = prov;
	}

	public ActionMeta getTargetMeta() {
		return this.targetMeta;
	}

	public ActionModel getModel() {
		return this.m;
	}


	public boolean isLiveTarget() {
		return liveTarget;
	}

	public boolean isInDevMode() {
		// Both conditions must hold: the server must be in dev mode and the devMode attribute must
		// be true.
		return (GlobalUtil.isServerInDevMode() && this.devMode);
	}

	@Override
	public int doStartTag() throws JspException {
		// Resolution happens before any markup is written, and outside the try, so its exceptions
		// are not wrapped in a JspException.
		this.initOnStart();
		try {
			Snippets.gen(this, b, true);
		} catch (Exception e) {
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			Snippets.gen(this, b, false);
		} catch (Exception e) {
			throw new JspException(e);
		}
		return super.doEndTag();
	}

	@Override
	public TLDTag tldTag(TLDTag t) {
		// This declares the JSP attributes that the setters above accept, plus the shared
		// autocomplete and styling attribute sets.
		return t
				.name("form")
				.body("JSP")
				.a("target", "validate", "multipart", "ajax", "ajaxEvent",
						"devMode", "rtarget", "pathCompProvider",
						"stripEmptyParams", "standardCss").a("targetLink")
				.a(TLDConstants.tautocomplete).a(TLDConstants.ts_styling);
	}

}
