/*
 * Renders the options form's search text box, with its name and id set to the view name plus
 * ".search" and its value set to the request's current search text, followed by an empty submit
 * input with class search-butt.
 */
package com.quametix.components.table.tags;

import com.quametix.components.tags.TextInputTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;

/**<search_text>*/
public class SearchFieldTag extends TextInputTag {

	private OptionsFormTag form;	
	
	public SearchFieldTag() {
		super("search-box", "Enter search word");
	}

	@Override
	public int doStartTag() throws JspException { 
		init();
		super.doStartTag();
		b.start("input");
		b.attr("type", "submit");
		b.attr("value", "");
		b.clas("search-butt");
		// Closes the submit input tag; the tag's body is never evaluated.
		b.a(">");
		return SKIP_BODY;
	}

	private void init() {
		this.form = getAncestor(OptionsFormTag.class);
		setValue(form.getTableConfig().getReqState().getSearch());
		String _name = form.getViewName() + ".search"; 
		setId(_name);
		setName(_name);
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("search_text")
                .a(TLDConstants.ts_placeHolderNstyling)
                .a(TLDConstants.tautofocus);
    }
}
