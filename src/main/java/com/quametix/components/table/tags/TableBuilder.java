/*
 * Writes the opening and closing HTML for table rows and cells; callers pass true to open and
 * false to close, and the close steps undo the open steps in reverse order so the tags nest
 * correctly.
 */
package com.quametix.components.table.tags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.table.TVCell;
import com.quametix.components.table.TVRow;

class TableBuilder extends HtmlBuilder<TableBuilder> {

 	void gen(TVRow r, boolean s) {
		if(s) {
			if(start(r.getTag())!=null) {
				clas(r.getCssClasses()).attr("style", r.getStyle()).attr("row_id", r.getIndex()).a(">");
			}
			openLink(r.getLink(), null, false);
			e(r.getPrefix());
		} else { 
			e(r.getSuffix());
			closeLink(r.getLink());
			close(r.getTag());
		}
	}
	
	void gen(TVCell c, boolean s, String wrapClass) {		
		if(s) {
			if(start(c.getTag())!=null) {
				clas(c.getCssClasses()).attr("style", c.getStyle()).attr("colName", c.config.getColName()).a(">");
			}
			// Each cell's content sits inside a span that carries the wrap class, and the closing
			// call ends it.
			a("<span ").clas(wrapClass).a(">");			
			openLink(c.getLink(), null, false);
			if(c.getValue()!=null) e(c.getPrefix()).e(c.getValue());						
		} else {
			// The suffix, like the prefix, appears only when the cell has a value.
			if(c.getValue()!=null) e(c.getSuffix());			
			closeLink(c.getLink());
			a("</span>");
			close(c.getTag());
		}
	 }	
	
}
