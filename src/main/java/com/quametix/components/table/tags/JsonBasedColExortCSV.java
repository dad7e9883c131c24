/*
 * Extends the CSV export so that a column holding JSON text can expand into several CSV columns.
 * jsonCols maps a column's full name to a view config whose columns name the fields to pull from
 * that JSON; all other columns export as in ExportCSV.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TVColConfig;
import com.quametix.components.table.TableViewConfig;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.util.Inflector;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.jooq.Record;
import org.json.JSONObject;

public class JsonBasedColExortCSV extends ExportCSV {

    Map<String, TableViewConfig> jsonCols;

    public JsonBasedColExortCSV(TableViewConfig tvConfig, Writer w, Map<String, TableViewConfig> jsonCols) throws IOException {
        super(tvConfig, w);
        this.jsonCols = jsonCols;
    }

    @Override
    public void addColumnHeader(List<TVColConfig> cols) throws Exception {
        for (TVColConfig col : cols) {
            if (jsonCols.containsKey(col.getField().getFullName())) {
                // The recursion lets an expanded config's own columns expand again when their full
                // names are also keys in jsonCols.
                addColumnHeader(jsonCols.get(col.getField().getFullName()).getCols());
            } else {
                p.print(col.getDispHeader());
            }
        }
    }

    @Override
    public void export(Record rec, List<TVColConfig> cols) throws Exception {
        for (TVColConfig col : cols) {
            if (jsonCols.containsKey(col.getField().getFullName())) {
                addJsonCol(rec, col, jsonCols.get(col.getField().getFullName()).getCols());
            } else {
                JQColumn c = col.getField();
                Object value = rec.getValue(c);
                value = this.renderer != null ? this.renderer.getDisplayValue(col, value, rec) : col.getDispValue(value, rec);
                p.print(String.valueOf(value));
            }
        }
    }

    private void addJsonCol(Record rec, TVColConfig col, List<TVColConfig> cols) throws Exception {
        JQColumn c = col.getField();
        Object value = rec.getValue(c);
        // A null JSON value is read as an empty object, so each of its columns still writes a field.
        if (value == null)
            value = "{}";
        // The stored value must be a JSON object string; a failed cast or parse aborts the export.
        JSONObject j = new JSONObject((String) value);
        for (TVColConfig jsonCol : cols) {
            JQColumn jqCol = jsonCol.getField();
            // Fields are grouped in the JSON under a key made by singularizing the sub-column's
            // parent table name, and each is read by the column's API name.
            String keyName = Inflector.singularize(jqCol.getParTable().asTable().getName());
            JSONObject jsonVal = j.optJSONObject(keyName);
            Object colVal = null;
            if (jsonVal != null && jsonVal.has(jqCol.getColMeta().getApiName()))
                colVal = jsonVal.get(jqCol.getColMeta().getApiName());
            // A missing group or field yields null, which the renderer or getDispValue turns into
            // printed text, so every sub-column still fills its slot.
            colVal = this.renderer != null ? this.renderer.getDisplayValue(jsonCol, colVal, rec) : jsonCol.getDispValue(colVal);
            p.print(String.valueOf(colVal));
        }

    }
}
