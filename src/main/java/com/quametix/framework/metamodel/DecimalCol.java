/*
 * A numeric column whose values are BigDecimal, stored as MySQL decimal(20,9). Text is parsed by
 * the BigDecimal constructor, which throws on non-numeric input.
 */
package com.quametix.framework.metamodel;

import java.math.BigDecimal;

public class DecimalCol extends NumberCol<BigDecimal, DecimalCol> {

    public DecimalCol(String colName) {
        super(colName, " should contain only decimal numbers", BigDecimal.class);
        mysqlDataType("decimal(20,9)");
    }

    @Override
    protected BigDecimal convToNumber(String val) throws Exception {
        return new BigDecimal(val);
    }
}
