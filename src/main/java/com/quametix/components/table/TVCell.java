/*
 * A table cell that renders as td, or as headerTag in a header row, and fills its value from its
 * row's query result through its column config. It also acts as the DataProvider for link configs,
 * reading related values through the table result.
 */
package com.quametix.components.table;

import com.quametix.components.html.Renderable;
import com.quametix.framework.metamodel.EnumEntry;

import org.jooq.Field;

public class TVCell extends Renderable<TVCell> implements LinkConfig.DataProvider{

	private TVRow row;
	private String headerTag = "th";
	private String tdSpanClass;
	public TVColConfig config;
	public Object obj;
	
	public TVCell() {
		super();
		setTag("td");
	}
	
	public void setHeaderTag(String headerTag){
		this.headerTag = headerTag;
	}
	
	public TVCell setTdSpanClass(String tdSpanClass){
		this.tdSpanClass = tdSpanClass;
		return this;
	}
	
	public String getTdSpanClass(){
		return this.tdSpanClass;
	}
	
	public TVRow getRow() {
		return row;
	}
	
	public void setRow(TVRow row){
		this.row = row;
	}
	
	/**
	 * Updates the html value of this TV Cell based on the data in the query result.
	 */
	public void updateValue() {
		// Header rows show the header text; other rows read the config's field at this row's
		// index.
		TableViewResult res = row.getTableResult();
		if(row.isHeaderRow()) {
			setValue(config.getDispHeader());
		}
		else {
			obj = res.getQresult().getValue(row.getIndex(), config.getField());
			setValue(getDisplayValue());
			// Only non-null values get a link.
			if(obj != null){
				LinkConfig lc = config.getLinkConfig();
				if(lc != null) {
					setLink(lc.link(this));
				}
			}
			if(getValue() != null && config.isTdSpanClass()) {
				// The class is built from the model name and the value, e.g. "cb-" + model + "-" +
				// class name of the value.
				setTdSpanClass("cb-"+ config.getField().getColMeta().parMeta.getModelVarName() +"-"+ EnumEntry.cssClassName(getValue().toString()));
			}						
		}
	}

	public boolean isHeader() {
		return row.isHeaderRow();
	}
	
	@Override
	public String getTag() {
		// Chosen on each call from the row, so moving the cell to a header row changes its tag.
		return this.isHeader() ? headerTag : super.getTag();
	}

	@Override
	public String getDisplayValue() {
		return config.getDispValue(this.obj, row.row());
	}

	@Override
	public <T> T getRelatedValue(Field<T> f) {
		return  row.getTableResult().getRelatedValue(this, f);
	}

	

}
