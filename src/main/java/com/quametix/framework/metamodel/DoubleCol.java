/*
 * Decimal column stored as MySQL double, with values parsed by the Double constructor inside
 * NumberCol's checks.
 */
package com.quametix.framework.metamodel;

public class DoubleCol extends NumberCol<Double, DoubleCol> {

    public DoubleCol(String colName) {
        super(colName, " should contain only decimal numbers", Double.class);
        mysqlDataType("double");
    }

    @Override
    protected Double convToNumber(String val) throws Exception {
        return new Double(val);
    }

}
