/*
 * Holds one table cell for template rendering: the column config it shows, the row cursor it sits
 * on, and the raw value, display text, label, link and CSS class that updateValue derives from
 * them. updateValue reads the value for the row's current index from the TableViewResult, or the
 * column header when the row is still on its header position. The cell also serves as a
 * LinkConfig.DataProvider, so link builders can read the cell's display value and other fields of
 * the same row.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.util.Inflector;
import com.quametix.framework.web.ActionModel;

import org.jooq.Field;

public class TempTVCell implements LinkConfig.DataProvider {
    private TempTVRow row;

    private String tdSpanClass;
    
    public TVColConfig config;

    public String link;

    public boolean displayLink = true;
    
    public Object value;

    public String displayValue;

    public boolean removeCell = false ;

    public String label;

    public String title;

    public ActionModel act;
    
    public TempTVCell setTdSpanClass(String tdSpanClass){
        this.tdSpanClass=tdSpanClass;
        return this;
    }
    
    /**
     * Sets only the display text, not value; a later updateValue call recomputes displayValue and
     * overwrites it.
     */
    public TempTVCell setValue(String value) {
        this.displayValue = value;
        return this;
    }
    
    public TempTVCell setTitle(String title) {
        this.title = title;
        return this;
    }
    
    public TempTVCell label(String label) {
        this.label = label;
        return this;
    }
    
    public TempTVCell removeCell(Boolean value) {
        this.removeCell = value;
        return this;
    }

    public String getTdSpanClass() {
        return tdSpanClass;
    }

    public TempTVRow getRow() {
        return row;
    }

    public void setRow(TempTVRow row) {
        this.row = row;
    }
    
    /**
     * Needs config and row set first and should run after each move of the row cursor, since the
     * values are read at the row's current index.
     */
    public void updateValue() {
        TableViewResult res = row.getTableResult();
        if (row.isHeaderRow()) {
            this.value = config.getDispHeader();
        } else {
            this.value = res.getQresult().getValue(row.getIndex(), config.getField());
            this.displayValue = getDisplayValue();
            this.label = config.getDispHeader();
                   
            // Zero money amounts are shown without a link
            if (config.getField().getColMeta() instanceof BaseMoneyCol && value != null) {
                // The value is cast to Number, which holds for money columns. Once displayLink is
                // false, this method never sets it back to true.
                if (((Number) value).longValue() == 0) {
                    displayLink = false;
                }
            }
           
            if (value != null && displayLink) {
                LinkConfig lc = config.getLinkConfig();
                if (lc != null) {
                    // The link builder receives this cell, so it can read the display value or any
                    // other field of the current row.
                    link = lc.link(this);
                }
            }
            if(displayValue != null && config.isTdSpanClass()){
                // The class combines the dasherized parent table name and field name, prefixed
                // with cb-, with a CSS class derived from the display text.
                setTdSpanClass(Inflector.dasherize("cb-"+config.getField().getColMeta().parMeta.getName() + "-" + config.getField().getName()) + " " + EnumEntry.cssClassName(displayValue));
            }
        }
    }
    
    public boolean is(JQColumn c) {
        if (config.getField().equals(c)) {
            return true;
        }
        return false;
    }
    
    /**
     * True if the cell's column equals any of the given columns; with no arguments it returns
     * false.
     */
    public boolean in(JQColumn... cols) {
        for (JQColumn c : cols) {
            if (config.getField().equals(c)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHeader() {
        return row.isHeaderRow();
    }
    
    @Override
    public String getDisplayValue() {
        return config.getDispValue(value, row.row());
    }

    @Override
    public <T> T getRelatedValue(Field<T> f) {
        return row.getTableResult().getRelatedValue(this, f);
    }
}
