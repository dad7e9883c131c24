/*
 * Prints, in a span, the 1-based number of the first or last row shown on the current page, chosen
 * by the info attribute and read from the enclosing NavDivTag's result. The Tie class rejects any
 * other info value when the page is translated.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TVRequestState;
import com.quametix.components.tags.ComponentTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.ValidationMessage;

/**
 * Info "from"/"to" depending on offset and at current page.<nav_from_to>
 */
public class NavFromToTag extends ComponentTag {

	public NavFromToTag() {
		super("span", "cb-table-nav-fromto");
	}

	private String info;

	public void setInfo(String info) {
		this.info = info;
	}

	private String content;

	@Override
	public int doStartTag() throws JspException {
		init();
		// The whole span is written here, before the parent's start logic runs.
		b.openComp(this, true);
		b.a(content);
		b.closeComp(this);
		return super.doStartTag();
	}

	private void init() {
		NavDivTag container = getAncestor(NavDivTag.class);

		TVRequestState reqState = container.getResult().getConfig().getReqState();
		int size = container.getResult().size(); // size of records being shown in this page

		if (info.equals("from")) {
			// Adds one only when the page has rows: offset 20 with 10 rows gives from 21 and to
			// 30, while an empty page at offset 20 gives 20 and 20.
			int from = reqState.getOffset() + (size > 0 ? 1 : 0);
			content = String.valueOf(from);

		} else if (info.equals("to")) {
			content = String.valueOf(reqState.getOffset() + size);
		}
	}

	public static class Tie extends TagExtraInfo {
		public ValidationMessage[] validate(TagData data) {
			Object o = data.getAttribute("info");
			if (!"from".equals(o) && !"to".equals(o)) {
				return new ValidationMessage[]{new ValidationMessage(data.getId(),
						"Wrong info. Only 'from' or 'to' supported.")};
			}
			return null;
		}
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("nav_from_to")
                .tieClass(Tie.class.getName())
                .a(TLDConstants.ts_tagNstyling).a("info");
    }
}
