/*
 * Renders a record's columns as an HTML definition-list fragment of dt/dd pairs, with each
 * column's label and formatted display value passed through the builder's e method.
 */
package com.quametix.components.tags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.metamodel.Column;

import java.util.List;

public class DtTagGenUtil {
	public static String dtBuilder(List<Column> columns , JQRecord rec){
		HtmlBuilder b = new HtmlBuilder().createBuf();
		for (Column col : columns) {
			Object val = rec.getValue((JQColumn) col.asJQCol());
			// Columns with a null value are skipped entirely, so they produce no empty pair.
			if (val == null) continue;

			String disp = col.getColMeta().getDispValue(val);
			b.a("<dt>").e(col.displayName).close("dt")
					.a("<dd>").e(disp).close("dd");
		}
		return b.generate();
	}
}
