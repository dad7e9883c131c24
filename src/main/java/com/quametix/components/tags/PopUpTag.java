/*
 * Renders a hidden modal: a div with fixed modal classes holds a form that posts to the rhref
 * route path, with a heading, a message area that receives the JSP body, and a footer with an
 * optional submit button and a cancel link. doStartTag stores the request's ActionModel in m, and
 * doEndTag needs it for the CSRF token and the validation script. Ajax and validation settings
 * come from the inherited FormTag fields.
 */
package com.quametix.components.tags;

import com.quametix.components.formtags.FormTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Route;

import javax.servlet.jsp.JspException;

public class PopUpTag extends FormTag {

	private String heading;
	private String warningIcnClass;
	private String submitValue;
	private String cancelValue;
	private boolean removeSubmit = false;

	public PopUpTag() {
		super("div");
	}
	
	public void setRhref(Route route) {
		this.rtarget = route;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setWarningIcnClass(String warningIcnClass) {
		this.warningIcnClass = warningIcnClass;
	}

	public void setSubmitValue(String submitValue) {
		this.submitValue = submitValue;
	}
	
	public void setCancelValue(String cancelValue) {
		this.cancelValue = cancelValue;
	}

	public void setRemoveSubmit(boolean removeSubmit) {
		this.removeSubmit = removeSubmit;
	}

	@Override
	public int doStartTag() throws JspException {
		String href = null;
		m = ActionModel.getModel(pageContext.getRequest());
		if (rtarget != null) {
			href = rtarget._path(m);
		}
		b.openComp(this, false)
				.attr("class", "reveal-modal smallWidth cb-delConfirm")
				.attr("id", id).a(">");

		b.a("<form");
		// The form id joins the action's module name and action name with an underscore; for
		// example, module orders and action delete give orders_delete. Without a route the id is
		// cb-popup-form-id.
		String fId = rtarget != null ? rtarget.getActionMeta().getModuleName()
				+ "_" + rtarget.getActionMeta().getName() : "cb-popup-form-id";
		b.attr("id", fId);
		b.attr("data-cb-popup-form", "form");
		// The ajax, ajaxEvent and validate attributes are written only when ajax is on.
		if (ajax) {
			b.attr("ajax", ajax);
			b.attr("ajaxEvent", ajaxEvent);
			b.attr("validate", validate);
		}
		b.attr("action", href).attr("method", "post").a('>');

		b.a("<div").attr("class", "content").a(">");
		b.a("<div").attr("class", "head").a(">");
		b.a("<h1").attr("id", "cb-popup-heading").a(">").a(heading).a("</h1>");
		b.a("</div>");

		b.a("<div").attr("class", "body")
		.attr("style", "-webkit-overflow-scrolling: touch;").a(">");
		// The warning-icon div is left open here, so the message div below nests inside it.
		b.a("<div").attr("id", "cb-popup-warning-icon").
		attr("class", warningIcnClass).a('>').
		
		a("<span")
		.a("></span>");
		b.a("<div").attr("id", "cb-popup-msg-id").a(">");

		// child tags will fill this
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// Close div msg
		b.a("</div>").a("</div>");
		// The two earlier closing divs end the message div and the warning-icon div around it;
		// this one ends the body div.
		b.a("</div>");
		// Create footer
		b.a("<div").attr("class", "footer fr").a(">");
		if (!removeSubmit) {
		b.a("<input").attr("type", "submit")
				.attr("id", "cb-popup-confirm-submit")
				.attr("value", submitValue).a("/>");
		}
		b.a("<a").attr("class", "reveal-close")
		.attr("id", "cb-popup-confirm-cancel").a(">").a(cancelValue).a("</a>");
		b.a("</div>");

		// The CSRF token is written inside the form, so it is posted with the form.
		b.a("<input type='hidden' name='_csrf_token' ").value(m.csrfToken())
		.a("/>");

		// Close wrapper
		b.a("</div>");

		// Close form
		b.a("</form>");

		// Validation script
		if (validate && rtarget != null) {
			// The script comes from the route's action meta, so it needs both validate and a
			// route.
			try {
				b.a("<script>")
				.a(rtarget.getActionMeta().getJSValidation(m))
				.a("</script>");
			} catch (Exception e) {
				throw new JspException(e);
			}
		}

		b.closeComp(this);
		return EVAL_PAGE;
	}

	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("popup").body("JSP")
				.a(TLDConstants.ts_styling).a(TLDConstants.trhref)
				.a("heading").a("warningIcnClass").a("submitValue")
				.a("cancelValue").a("removeSubmit").a("id").a("ajax")
				.a("ajaxEvent").a("validate");
	}
}
