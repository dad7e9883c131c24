/*
 * Maps a column to a Long value stored as MySQL bigint, parsing input text with the Long
 * constructor.
 */
package com.quametix.framework.metamodel;

public class LongCol extends NumberCol<Long, LongCol> {

    public LongCol(String colName) {
        super(colName, " should contain only numbers", Long.class);
        mysqlDataType("bigint");
    }

    @Override
    protected Long convToNumber(String val) throws Exception {
        return new Long(val);
    }

    @Override
    public String getDefaultValueStr() {
        String defVal = super.getDefaultValueStr();
        // E.g. "10" becomes "10L"; a null default stays null.
        return defVal == null ? defVal : defVal + 'L';
    }
}
