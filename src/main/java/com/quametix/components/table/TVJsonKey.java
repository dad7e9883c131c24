/*
 * Each constant carries the JSON key for a table column name, column index or row index.
 */
package com.quametix.components.table;

public enum TVJsonKey {
    colName("colName"),
    colIndex("colIndex"),
    rowIndex("rowIndex");

    final public String key;

    TVJsonKey(String key) {
        this.key = key;
    }

}
