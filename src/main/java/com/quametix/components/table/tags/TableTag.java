/*
 * Wraps its JSP body in the component element. doStartTag opens the element through the inherited
 * builder b and lets the body render, and doEndTag closes it. The package-private getTb hands out
 * a separate TableBuilder bound to the page writer, and getTableResult returns whatever
 * setTableResult stored.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TableViewResult;
import com.quametix.components.tags.ComponentTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.web.ActionModel;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class TableTag extends ComponentTag {

	ActionModel act;
	TableViewResult tblResult;
	private final TableBuilder tb = new TableBuilder();

	public void setTableResult(TableViewResult res) {
		tblResult = res;
	}
	
	@Override
	public int doStartTag() throws JspException {
		init();
		b.openComp(this, true);
		return EVAL_BODY_INCLUDE;
	}
	
	
	@Override
	public int doEndTag() throws JspException {
		b.closeComp(this);
		return SKIP_BODY;
	}

	TableBuilder getTb(PageContext ctx) {
		return tb.setOut(ctx.getOut());
	}
	
	private void init() {
		act = ActionModel.getModel(pageContext.getRequest());
	}

	public TableViewResult getTableResult() {
		return tblResult;
	}

	public TableTag() {
		super("table", "cb-table");
	}

	public TLDTag tldTag(TLDTag tld) {
		return tld.name("table").body("JSP").
				req(TLDConstants.ttableResult).a(TLDConstants.ts_tagNstyling);
	}
}
