/*
 * Repeats its body once per table row, and first once for a header row when renderHeader is true,
 * which is the default. Each pass opens the row markup through the table's builder. doAfterBody
 * closes that markup, advances with the table's action, and opens the next row until next returns
 * false.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TVRow;
import com.quametix.components.tags.RenderableTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <tbl:row renderHeader="true / false">
 */
public class RowTag extends RenderableTag<TVRow, RowTag> {
	
	TableTag parTable;
	
	private boolean renderHeader = true;

	private boolean attr = false;
	
	public RowTag() {
		super(new TVRow());
	}

	public void setRenderHeader(boolean renderHeader) {
		this.renderHeader = renderHeader;
	}
	
	public void setAttr(boolean attr) {
		this.attr = attr;
	}
	
	@Override
	public int doStartTag() throws JspException {
		parTable = (TableTag) TagSupport.findAncestorWithClass(this, TableTag.class);
		r.setTableResult(parTable.getTableResult());
		if(renderHeader) {
			r.addCssClass("tbl_header_row");
		} else if(!r.next(parTable.act)) {
			return SKIP_BODY;
		}
		// The page attribute holds the same TVRow object, so it shows each later row as next
		// advances it.
		if(attr) pageContext.setAttribute("current_tvrow", r);
		parTable.getTb(pageContext).gen(r, true);
		return EVAL_BODY_INCLUDE;
	}
	
	public int doAfterBody() throws JspException {
		if(r.isRendered()) {
			parTable.getTb(pageContext).gen(r, false);
		}
		if(r.next(parTable.act)) {
			parTable.getTb(pageContext).gen(r, true);
			return EVAL_BODY_AGAIN;
		}	
		return SKIP_BODY;
	}
	
	public TVRow getRow() {
		return r;
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("row").body("JSP")
                .a(TLDConstants.ts_tagNstyling).a("renderHeader").a("attr");
    }
}
