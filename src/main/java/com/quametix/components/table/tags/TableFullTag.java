/*
 * Renders a table view result as one thead and one tbody through a TableBuilder bound to the page
 * writer, then writes a script that assigns the collected column definitions to a variable named
 * column. The head pass fills columndump as a side effect, so it must run before the script is
 * written. setTableResult must be called before the tag starts, because every pass reads the
 * column configs from tblResult. createTable walks the same rows but fills JSON arrays of field
 * names and cell values instead of writing markup.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.LinkConfig;
import com.quametix.components.table.TVCell;
import com.quametix.components.table.TVColConfig;
import com.quametix.components.table.TVRow;
import com.quametix.components.table.TableViewResult;
import com.quametix.components.tags.ComponentTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionModel;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableFullTag extends ComponentTag {

	ActionModel act;
	TableViewResult tblResult;
	private final TableBuilder tb = new TableBuilder();
	JSONArray columndump;
	JSONArray dataDump;
	JSONArray filedDump;
	int tempColSize = 0;
	int colSize = 200;

	public TableFullTag() {
		super("table", "cb-table");
	}
	
	private void init() {
		act = ActionModel.getModel(pageContext.getRequest());
	}

	@Override
	public int doStartTag() throws JspException {
		init();
		tb.setOut(pageContext.getOut());
		tb.openComp(this, true);
		try {
			createHtmlTable();
			// The component is closed before the script is opened, so the script is written after
			// the table element rather than inside it.
			tb.closeComp(this);
			tb.openScript(this);
			tb.a("var column="+columndump.toString()+";");
			tb.closeScript(this);
		} catch (Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
		return SKIP_BODY;
	}

	public void createHtmlTable() throws Exception {
		columndump = null;
		TVRow row = new TVRow();
		row.setTableResult(tblResult);
		// Both passes share one TVRow cursor. The head pass stops on the first header row without
		// advancing the cursor, and the data pass then skips header rows, including that one, as
		// it advances.
		genTableHead(row);
		genTableData(row);
	}

	private void genTableHead(TVRow row) throws Exception  {
		tb.start("thead").a(">");
		// Inside a do-while, continue jumps to the row.next(act) condition, so rows are skipped
		// until the first header row, and the break means only one header row is written.
		do {
			if (!row.isHeaderRow()) {
				continue;
			}
			tb.gen(row, true);
			for (TVColConfig col : tblResult.getConfig().getCols()) {
				TVCell cell = new TVCell();
				cell.config = col;
				cell.setRow(row);
				cell.updateValue();
				tb.gen(cell, true, null);
				tb.gen(cell, false, null);
				genColDump(col);
			}
			tb.gen(row, false);
			break;
		} while (row.next(act));
		tb.close("thead");
	}

	private void genTableData(TVRow row) throws Exception {
		tb.start("tbody").a(">");

		do {
			if (row.isHeaderRow()) {
				continue;
			}
			tb.gen(row, true);
			for (TVColConfig col : tblResult.getConfig().getCols()) {
				TVCell cell = new TVCell();
				cell.config = col;
				cell.setRow(row);
				cell.updateValue();
				String wrapClass = row.isHeaderRow() ? null : cell.getTdSpanClass();
				tb.gen(cell, true, wrapClass);
				tb.gen(cell, false, wrapClass);
			}
			tb.gen(row, false);
		} while (row.next(act));

		tb.close("tbody");
	}

	/**
	 * Collects the table's fields and row data as JSON.
	 * 
	 * @throws Exception
	 */
	public void createTable() throws Exception {
		TVRow row = new TVRow();
		dataDump = new JSONArray();
		filedDump = new JSONArray();
		row.setTableResult(tblResult);
		genTable(row);
	}

	/**
	 * Each header row appends one entry per column to filedDump and columndump, and each other row
	 * appends one JSON array of cell values to dataDump.
	 */
	private void genTable(TVRow row) throws Exception {
		do {
			if (row.isHeaderRow()) {
				genJSONField();
			} else {
				genJSONData(row);
			}
		} while (row.next(act));
	}

	private void genJSONField() throws Exception {

		for (TVColConfig col : tblResult.getConfig().getCols()) {
			JSONObject jobj = new JSONObject();
			genColDump(col);
			jobj.put("name", col.getDispHeader());
			filedDump.put(jobj);
		}
	}

	private void genJSONData(TVRow row) throws Exception {
		JSONArray jrow = new JSONArray();
		for (TVColConfig col : tblResult.getConfig().getCols()) {
			LinkConfig linkConfig = col.getLinkConfig();
			TVCell cell = new TVCell();
			cell.config = col;
			cell.setRow(row);
			cell.updateValue();
			if (linkConfig != null) {
				// Linked columns store an anchor string built from the cell link and its value
				// instead of the bare value.
				jrow.put("<a href='" + cell.getLink() + "'>" + cell.getValue()
						+ "</a>");
			} else {
				jrow.put(cell.getValue());
			}
		}
		dataDump.put(jrow);
	}

	public void setTableResult(TableViewResult res) {
		tblResult = res;
		// The component id comes from the table config name.
		id = res.getConfig().name;
	}

	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("full").body("JSP").
				req(TLDConstants.ttableResult).a(TLDConstants.ts_tagNstyling);
	}
	
	private void genColDump(TVColConfig col) throws Exception {
		if(columndump==null){
			columndump = new JSONArray();
		}
		JSONObject colJson = new JSONObject();
		colJson.put("text", col.getDispHeader());
		colJson.put("dataIndex", col.getDispHeader());
		colJson.put("sortable",false);
		if(col.isLocked()){
			colJson.put("locked",true);
		}
		// Width is chosen in this order: the column's own grid width when it is not -1, then
		// colSize when the config's size-type flag is true, and otherwise 5 per header character
		// plus 30. For example, the header "Amount" has 6 characters, which gives 5*6+30 = 60.
		if(col.getGridColWidth()!=-1){
			colJson.put("width",col.getGridColWidth());
		}
		else if(tblResult.getConfig().getColSizeType()){
			colJson.put("width", colSize);
		}else{
			colJson.put("width", (5 * col.getDispHeader().length())+30);
		}
		 // Right alignment applies when the data type name is "numeric", or when it starts with
		 // "int" and the column meta is not an EnumColumn.
		 if (col.getField().getDataType().getTypeName().equals("numeric")
				|| (col.getField().getDataType().getTypeName()
						.startsWith("int") && !(col.getField().getColMeta() instanceof EnumColumn))) {
			 colJson.put("align", "right");     
		   }
		columndump.put(colJson);
	}
}
