/*
 * Boolean column metadata stored as MySQL boolean, with strict text conversion; it can be flagged
 * as the delete-flag column that isDeleteFlagCol reports.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.validation.ValidateErrorCodes;

public class BooleanCol extends Column<Boolean, BooleanCol> {

    private String dispComp;
    /**
     * Starts false; only $markAsDeleteFlagCol sets it, and nothing clears it.
     */
    private Boolean deleteFlagCol = false;
    public BooleanCol(String colName) {
        super(colName, Boolean.class);
        mysqlDataType("boolean");
    }
    
     public BooleanCol $dispComp(String comp) {
        this.dispComp = comp;
        return this;
    }
     public BooleanCol $markAsDeleteFlagCol() {
        this.deleteFlagCol = true;
        return this;
    }
     
     public String getDispComp() {
        return dispComp;
    }

    @Override
    public BooleanCol $unique() {
        throw new UnsupportedOperationException("Boolean column cannot be made unique");
    }

    /**
     * Matching ignores case, so "TRUE" and "False" convert. Null passes through as null. Any other
     * text, such as "1" or "yes", fails with PARAM_WRONG_FORMAT.
     */
    @Override
    protected Boolean _conv(String val, String paramName) {
        if (val == null) {
            return null;
        } else if ("true".equalsIgnoreCase(val)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(val)) {
            return Boolean.FALSE;
        }
        throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(null);
    }

    @Override
    public String getCondn() {
        return "is";
    }

    @Override
    public String getColumnType() {
        return "list";
    }

    @Override
    public boolean isDeleteFlagCol() {
        return this.deleteFlagCol;
    }

}
