/*
 * Row cursor over a TableViewResult that also renders as a tr element. It starts at -1, the header
 * position, and next asks the renderer to render each following row, skipping rows left
 * unrendered. v, eq and row read values at the current index, so they are only meaningful after
 * next has returned true.
 */
package com.quametix.components.table;

import com.quametix.components.html.Renderable;
import com.quametix.components.html.Renderer;
import com.quametix.framework.jooq.JQColumn;

import org.apache.commons.lang3.ObjectUtils;
import org.jooq.Record;

public class TVRow extends Renderable<TVRow> {
	public static final String ATTR_KEY = "current_tvrow";
	private int curIndex = -1;
	private int renderedIndex = -1;
	private TableViewResult tableResult;

	/**
	 * @return current row index. This can be -1 if the row is a header row
	 */
	public int getIndex() { return curIndex; }
	
	public TableViewResult getTableResult() { return tableResult; }
	public void setTableResult(TableViewResult tableResult) { this.tableResult = tableResult; }

	public TVRow() {
		setTag("tr");
	}
	
	/**
	 * Requires setTableResult first; with an empty result it is false even at -1.
	 */
	public boolean hasNext() { return curIndex < (tableResult.size() - 1);}
	
	public boolean next(Renderer renderer) {
		// advance until a row is actually rendered
		while (true) {
			if(!hasNext()) {return false;}
			curIndex++;
			reset();
			renderer.renderRow(this);
			if(isRendered()) {break;}
		}
		renderedIndex++;
		// renderedIndex counts only shown rows, so stripes alternate correctly even when rows are
		// skipped.
		addCssClass(renderedIndex % 2 == 0 ? "evenRow" : "oddRow");
		return true;
	}
	
	public boolean isHeaderRow() { return curIndex == -1; }
	
	public Record row() { return (Record) tableResult.getQresult().get(curIndex);}
	
	public Object v(JQColumn c) { return  tableResult.getValue(curIndex, c);}

	/**
	 * Checks if the column value matches v.
	 */
	public boolean eq(JQColumn c, Object v) { 
		Object value = tableResult.getValue(curIndex, c);
		return ObjectUtils.equals(v, value);
	}

}
