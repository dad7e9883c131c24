/*
 * Renders a label and value through Snippets only when a non-empty value remains, and never
 * evaluates the body.
 */
package com.quametix.components.tags;

import com.quametix.components.formtags.Snippets;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;

public class DTTag extends ComponentTag  {

	public String label;
	public String value;
	public String defVal;
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}
	
	@Override
	public int doStartTag() throws JspException {
		// A null or empty value falls back to defVal when defVal is non-empty; if both are empty,
		// nothing is written.
		if ((value == null || value.isEmpty()) && defVal != null && !defVal.isEmpty()) {
			value = defVal;
		}
		if(value != null && !value.isEmpty()) {
			Snippets.generate(this, b);
		}
		return SKIP_BODY;
	}

	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("dt").req("label").req("value").
				a("defVal").a(TLDConstants.ts_styling);
	}
}
