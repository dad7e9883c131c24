/*
 * Money column stored as a MySQL int of cents, with negatives rejected by default; parsing rounds
 * the decimal text to cents and then demands an exact int.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.math.BigDecimal;

public class MoneyCol extends BaseMoneyCol<Integer, MoneyCol> {

    public MoneyCol(String colName) {
        super(colName, Integer.class);
        mysqlDataType("int");
        disAllowNegative(0);
    }

    @Override
    protected Integer _conv(String actualVal, String paramName) {
        try {
            // Any failure, whether bad decimal text or a cent value that will not fit an int,
            // becomes PARAM_WRONG_FORMAT with the original exception as cause.
            return roundToIntCents(new BigDecimal(actualVal));
        } catch (Exception exp) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(exp);
        }
    }

    @Override
    protected Integer convToNumber(String val) throws Exception {
        return new Integer(val);
    }

    public static Integer roundToIntCents(BigDecimal value) {
        // intValueExact throws ArithmeticException when the rounded value has a fraction or lies
        // outside the int range.
        return BaseMoneyCol.roundToCents(value).intValueExact();
    }

    public static Integer roundToIntCents(String decimal) {
        return roundToIntCents(new BigDecimal(GlobalUtil.nc(decimal)));
    }

    public static void main(String[] args) throws Exception {
        GlobalUtil.log(new MoneyCol("balance")._conv("11.33567", "test"));
    }
}
