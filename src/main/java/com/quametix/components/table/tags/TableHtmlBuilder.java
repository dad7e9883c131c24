/*
 * Builds an HTML string for a table config by fetching its result, then writing every row, header
 * rows included, with all its cells into a StringBuilder through a TableBuilder. The class passes
 * itself to row.next as the Renderer, and its three render callbacks do nothing.
 */
package com.quametix.components.table.tags;

import com.quametix.components.html.Renderer;
import com.quametix.components.table.TVCell;
import com.quametix.components.table.TVColConfig;
import com.quametix.components.table.TVRow;
import com.quametix.components.table.TableViewConfig;
import com.quametix.components.table.TableViewResult;

/**
 * 
 * Renders the table view as an HTML string.
 */
public class TableHtmlBuilder implements Renderer {

	public String create(TableViewConfig tvconfig) {
		TableViewResult tvres = TableViewResult.getResult(tvconfig);
		StringBuilder strBuf = new StringBuilder();
		TableBuilder tb = new TableBuilder();
		tb.setOut(strBuf);
		TVRow row = new TVRow();
		row.setTableResult(tvres);
		// The do-while writes the row the cursor starts on before next is called for the first
		// time.
		do {
			tb.gen(row, true);
			for (TVColConfig col : tvconfig.getCols()) {
				TVCell cell = new TVCell();
				cell.config = col;
				cell.setRow(row);
				cell.updateValue();
				tb.gen(cell, true, null);
				tb.gen(cell, false, null);
			}
			tb.gen(row, false);
		} while (row.next(this));
		
		return strBuf.toString();
	}

	@Override
	public void renderHeader(TVCell c) {
	}

	@Override
	public void renderRow(TVRow r) {
	}

	@Override
	public void renderCell(TVCell c) {
	}
}
