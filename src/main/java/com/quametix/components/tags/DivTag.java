/*
 * Writes a hidden div holding four child divs, keyed by data-id, for the heading, warning icon
 * class, submit text and cancel text. It then opens a dl-mess div that receives the body. doEndTag
 * closes that message div before the outer element, so the body always lands inside it.
 */
package com.quametix.components.tags;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;

public class DivTag extends ComponentTag {

	private String heading;
	private String warningIcn;
	private String id;
	private String submitValue;
	private String cancelValue;
	

	public DivTag() {
		super("div", null);
	}
	
	public void setHeading(String  heading) {
		this.heading = heading;
	}

	public void setWarningIcnClass(String warningIcn) {
		this.warningIcn = warningIcn;
	}

	public void setId(String  id) {
		this.id = id;
	}

	public void setSubmitValue(String submitValue) {
		this.submitValue = submitValue;
	}
	
	public void setCancelValue(String cancelValue) {
		this.cancelValue = cancelValue;
	}

	@Override
	public int doStartTag() throws JspException {
		b.openComp(this, false);	
		// The id written here is this class's own field, which setId fills.
		b.attr("id", id).attr("style", "display: none").a('>');
		b.a("<div").attr("data-id", "dl-heading").a('>').a(heading).a("</div>");	
		b.a("<div").attr("data-id", "dl-warning-class").a('>').a(warningIcn).a("</div>");
		b.a("<div").attr("data-id", "dl-submit-value").a('>').a(submitValue).a("</div>");
		b.a("<div").attr("data-id", "dl-cancel-value").a('>').a(cancelValue).a("</div>");
		b.a("<div").attr("data-id", "dl-mess").a(">");
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		b.a("</div>");
		b.closeComp(this);
		return super.doEndTag();
	}
	
	@Override
	public TLDTag tldTag(TLDTag tag) {
		return tag.name("popup-div").body("JSP").a(TLDConstants.ts_styling)
				.a("heading").a("warningIcnClass").a("submitValue").a("cancelValue").a("id") ;
		}
	}
