/*
 * Models a column that stores money as a whole number of cents, while edit values, browser range
 * rules and the static helpers work in dollars. toDecimal and roundToDollars both pass through
 * convToBigDecimal and divide by 100, and roundToCents multiplies back by 100. API input is parsed
 * as a plain number and documented as cents.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.web.FormatterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public abstract class BaseMoneyCol<T extends Number, U extends BaseMoneyCol<T, ?>> extends NumberCol<T, U> {
    protected static BigDecimal _100 = new BigDecimal(100);

    public BaseMoneyCol(String colName, Class javaType) {
        super(colName, "should contain only numbers", javaType);
    }

    @Override
    public String getEditVal(Object cents) throws Exception {
        try {
            return cents == null ? "" : toDecimal((Number) cents).toString();
        } catch (ClassCastException exp) {
            throw new RuntimeException("Expecting Number arg", exp);
        }
    }

    @Override
    protected T _convFromAPI(String val, String paramName) throws Exception {
        // Calls NumberCol's _conv directly, so API input is read as a raw number of cents even if
        // a subclass overrides _conv.
        return super._conv(val, paramName);
    }

    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        Map numberParams = jsb.addFn("numeric");
        numberParams.put("message", "should be a number");
        Map moneyParams = jsb.addFn("money");
        moneyParams.put("message", getErrMsg());

        // min and max hold cents, so the bounds are shown in dollars: for example, a min of 500
        // becomes the range minimum 5.00.
        BigDecimal minVal = null, maxVal = null;
        if (min != null)
            minVal = toDecimal(min);

        if (this.max != null)
            maxVal = toDecimal(max);
        if (minVal != null || maxVal != null) {
            Map rangeParams = jsb.addFn("range");
            if (minVal != null)
                rangeParams.put("minimum", minVal.toString());
            if (maxVal != null)
                rangeParams.put("maximum", maxVal.toString());
            if (minVal != null && maxVal != null)
                rangeParams.put("message", "should be in the range " + minVal.toString() + " & " + maxVal.toString());
            else if (minVal != null)
                rangeParams.put("message", "should be atleast " + minVal.toString());
            else if (maxVal != null)
                rangeParams.put("message", "should not exceed " + maxVal.toString());
        }
    }

    @Override
    public String getDispValue(T cents) {
        return FormatterUtil.money(cents);
    }

    @Override
    public String getErrMsg() {
        return " invalid currency format";
    }

    @Override
    public String getApiTypeDoc() {
        return "in cents";
    }

    @Override
    public U $unique() {
        throw new UnsupportedOperationException("Money Column cannot be made unique");
    }

    /**
     * Accepts only Integer, Long and BigDecimal; any other Number type, such as Double, throws.
     */
    private static BigDecimal convToBigDecimal(Number cents) {
        BigDecimal bd;
        if (cents instanceof Integer) {
            bd = new BigDecimal(((Integer) cents).intValue());
        } else if (cents instanceof Long) {
            bd = new BigDecimal(((Long) cents).longValue());
        } else if (cents instanceof BigDecimal) {
            bd = (BigDecimal) cents;
        } else {
            throw new RuntimeException("Unhandled type " + cents.getClass() + " for converting ");
        }
        return bd;
    }

    public static BigDecimal toDecimal(Number cents) {
        // Dividing a whole number of cents by 100 leaves at most two decimals, so setScale(2)
        // needs no rounding: 500 gives 5.00. A BigDecimal with fractional cents, such as 12.5,
        // gives 0.125, and setScale then throws ArithmeticException.
        return convToBigDecimal(cents).divide(_100).setScale(2);
    }

    public static Long roundToDollars(Number cents) {
        // Uses HALF_EVEN, so 250 gives 2 and 350 gives 4. longValueExact throws if the result
        // falls outside the long range.
        return convToBigDecimal(cents).divide(_100).setScale(0, RoundingMode.HALF_EVEN).longValueExact();
    }

    public static BigDecimal roundToCents(BigDecimal valInDollars) {
        // Rounds to whole cents before scaling: 12.345 dollars becomes 12.34 (HALF_EVEN), then
        // 1234.00.
        return valInDollars.setScale(2, RoundingMode.HALF_EVEN).multiply(_100);
    }
}
