/*
 * Renders one table cell or header cell inside a row tag: doStartTag binds the shared TVCell to
 * the parent row's current row and to the column config named by colName, lets the table's action
 * adjust it, then writes the opening markup through the table's builder, and doEndTag writes the
 * matching closing markup. The colName or qname attribute must be set before doStartTag runs.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TVCell;
import com.quametix.components.table.TVSortColConfig;
import com.quametix.components.tags.RenderableTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.jooq.JQColumn;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <tbl:cell colName="col_name">
 */
public class CellTag extends RenderableTag<TVCell, CellTag> {
	
	RowTag parRow;
	
	boolean ajax;
	
	String colName;
	
	public CellTag() {
		super(new TVCell());
	}

    public void setHeaderTag(String hTag) {
        r.setHeaderTag(hTag);
    }

	public void setColName(String name) {
		this.colName = name;
	}

	public void setQname(JQColumn col) {
		this.colName = col.getFullName();
	}
	
	@Override
	public int doStartTag() throws JspException {
		// The enclosing RowTag supplies the current row and, through its parTable, the table
		// result, the action and the builder.
		parRow = (RowTag) TagSupport.findAncestorWithClass(this, RowTag.class);
		TableTag parTable = parRow.parTable;
		// The same TVCell is reused on every row iteration, so it is reset before it is rebuilt
		// for the current row.
		r.reset();
		r.setRow(parRow.getRow());
		((TVCell) r).config = parTable.getTableResult().getConfig().getCol(colName);
		r.updateValue();		
		String wrapClass = null;
		if(r.isHeader()) {
			TVSortColConfig sortCol = parTable.getTableResult().getConfig().getReqState().getSortCol();
			// Only the column that matches the request's sort column gets a class, for example a
			// descending sort gives "table-sort-desc".
			boolean sorted = sortCol != null && sortCol.getField().getFullName().equals(colName);
			if(sorted) {
				wrapClass = "table-sort-"+sortCol.getOrder().name().toLowerCase();// only sorted column
			}
			parTable.act.renderHeader(r);
		} else { 
			parTable.act.renderCell(r);
			wrapClass = r.getTdSpanClass();// only for cell
		}
		if(r.isRendered()) {
			TableBuilder tb = parTable.getTb(pageContext);
			tb.gen(r, true, wrapClass);
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// Closing markup is written only when the opening markup was, which keeps the tags
		// balanced.
		if(r.isRendered()) {
			parRow.parTable.getTb(pageContext).gen(r, false, null);
		}
		return SKIP_BODY;
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("cell").body("JSP").a("colName").a(TLDConstants.tqname)
                .a(TLDConstants.ts_tagNstyling).a("headerTag");
    }
}
