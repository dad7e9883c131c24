/*
 * Writes a table view's columns and query results as CSV. exportCSV prints one header record from
 * the column display headers, then streams every query row through a cursor and prints one record
 * per row. Cell text comes from the optional CSVRenderer, otherwise from each column's own display
 * value, and passes through String.valueOf, so a null prints as "null". An optional
 * DeletableExport is polled during streaming so that a long export can stop early.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TVColConfig;
import com.quametix.components.table.TableViewConfig;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.util.CSVUtils;
import com.quametix.framework.util.DateUtils;
import com.quametix.persistence.QueryMode;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVPrinter;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.impl.SelectImpl;

public class ExportCSV {

	public CSVPrinter p;
	private TableViewConfig tvConfig;
	private SelectImpl sql;

	public static interface CSVRenderer {		
		public String getDisplayValue(TVColConfig col, Object value, Record r);
	}

    public static interface DeletableExport {

        boolean checkIfDeleted() throws Exception;
    }

    public CSVRenderer renderer;
	private StringWriter writer = new StringWriter();
	private DeletableExport export;
	
	public ExportCSV(TableViewConfig tvConfig, Writer w) throws IOException {
		this.tvConfig = tvConfig;
        this.sql = tvConfig.getQuery();
        // Records go to the given writer; the other constructor prints into an internal
        // StringWriter instead.
        p = CSVUtils.getCsvPrinter(w);
	}

	public ExportCSV(TableViewConfig tvConfig) {		
		this.tvConfig = tvConfig;
        this.sql = tvConfig.getQuery();
        p = CSVUtils.getCsvPrinter(writer);
	}

	public void exportCSV() throws Exception {
		addColumnHeader(tvConfig.getCols());
        p.println();
		exportConnBased();
	}

	public ExportCSV csvRenderer(CSVRenderer renderer) {
		this.renderer = renderer;
		return this;
	}

	public ExportCSV deletableExport(DeletableExport export) {
		this.export = export;
		return this;
	}

	private void limitBasedExport() throws Exception {
		int offset = 0;
		int limit = 500;
		while (true) {
			sql.limit(offset, limit + 1);
			Result<Record> res = sql.fetch();
			if (res.isEmpty())
				break;

			for (Record rec : res) {
				export(rec, tvConfig.getCols());
				p.println();
			}

			if (res.size() > limit) {
				offset += res.size();
			} else {
				break;
			}
		}
	}

    private void exportConnBased() throws Exception {
        // Clears any paging on the view's query so that the cursor reads all matching rows.
        sql.limit(0, Integer.MAX_VALUE);
        QueryMode.CursorHandler<Record> c = new QueryMode.CursorHandler<Record>() {
            int recordCount = 0;

            @Override
            public boolean handle(Record r) throws Exception {
                // The counter lives in the anonymous handler, so it counts rows across the whole
                // export, starting at 1.
                recordCount++;
                return fetchAndWriteRecs(r, recordCount);
            }

        };
        QueryMode.wrapExport(sql, c, QueryMode.maxDelay("export", 0), null).call();
    }

    /**
     * Returns false and leaves the row unwritten when the deletion check reports true; otherwise
     * it writes the row and a record separator and returns true.
     */
    private boolean fetchAndWriteRecs(Record r, int recordCount) throws SQLException, Exception {
        // check for deletion once every 1000 records
        if (recordCount % 1000 == 0 && this.export != null) {
            if (this.export.checkIfDeleted()) {
                return false;
            }
        }
        export(r, tvConfig.getCols());
        p.println();
        return true;
    }

	public void addColumnHeader(List<TVColConfig> cols) throws Exception {
		for (TVColConfig col : cols) {
			p.print(col.getDispHeader());
		}
	}

	public void export(Record rec, List<TVColConfig> cols) throws Exception {
		for (TVColConfig col : cols) {
			JQColumn c = col.getField();
			Object value = rec.getValue(c);
			// When a renderer is set, it replaces the column's default display value entirely.
			value = this.renderer != null ? this.renderer.getDisplayValue(col, value, rec) : col.getDispValue(value, rec);
			p.print(String.valueOf(value));
		}
	}

	public static void addHeaders(HttpServletResponse resp, String filePrefix) {
		resp.setContentType("text/csv");
		// The filename ends in a timestamp with twelve-hour hours (hh), so prefix "orders" gives a
		// name of the form orders_yyyy_MMM_dd_hh_mm.csv.
		String dt = new SimpleDateFormat("yyyy_MMM_dd_hh_mm").format(DateUtils.now());
		resp.setHeader("Content-Disposition", "attachment;filename=" + filePrefix + "_" + dt + ".csv");
	}
}
