/*
 * Money column stored as MySQL bigint, with negatives disallowed through disAllowNegative(0L).
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.validation.ValidateErrorCodes;

import java.math.BigDecimal;

/**
 * A column thats stores money data.
 */
public class LongMoneyCol extends BaseMoneyCol<Long, LongMoneyCol> {

    public LongMoneyCol(String colName) {
        super(colName, Long.class);
        mysqlDataType("bigint");
        disAllowNegative(0L);
    }

    /**
     * longValueExact throws if the rounded value still has a fraction or does not fit a long. That
     * failure, like a parse error, is reported as PARAM_WRONG_FORMAT.
     */
    @Override
    protected Long _conv(String actualVal, String paramName) {
        try {
            return roundToCents(new BigDecimal(actualVal)).longValueExact();
        } catch (Exception exp) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(exp);
        }
    }

    @Override
    protected Long convToNumber(String val) throws Exception {
        return new Long(val);
    }

    @Override
    public String getDefaultValueStr() {
        String defVal = super.getDefaultValueStr();
        // Appends the long-literal suffix, so "100" becomes "100L"; null stays null.
        return defVal == null ? defVal : (defVal + 'L');
    }

}
