/*
 * Base for numeric columns with optional inclusive min and max bounds. Subclasses supply
 * convToNumber, which _conv uses to parse text. validate then checks the parsed value against the
 * bounds. isFullyConfigured checks the bounds against each other, and addValidation mirrors the
 * same limits as client-side rules built with JSValidatorBuilder.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.util.Map;

public abstract class NumberCol<T extends Number, U extends NumberCol<T, ?>> extends Column<T, U> {

    public T min;
    public T max;
    protected String convErr;

    public NumberCol(String colName, String convErr, Class javaType) {
        super(colName, javaType);
        this.convErr = convErr;
    }

    @Override
    protected T _conv(String val, String paramName) throws Exception {
        T convVal = convToNumber(val);
        return convVal;
    }

    @Override
    public void validate(T val, String paramName) {
        super.validate(val, paramName);
        // Bounds are inclusive and the lower one is checked first. With min 0, a value of 0
        // passes, while -1 gives 0.compareTo(-1) = 1 and throws PARAM_LESSER_ERROR. The raw
        // Comparable casts need min, max and the value to be the same number type.
        if (min != null && ((Comparable) min).compareTo(val) > 0) {
            throw ValidateErrorCodes.PARAM_LESSER_ERROR.err(paramName, min);
        } else if (max != null && ((Comparable) max).compareTo(val) < 0) {
            throw ValidateErrorCodes.PARAM_EXCEEDED_ERROR.err(paramName, max);
        }
    }

    @SuppressWarnings("unchecked")
    public U disAllowNegative(T minVal) {
        min = minVal;
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U $max(T max) {
        this.max = max;
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U $min(T min) {
        this.min = min;
        return (U) this;
    }

    @Override
    public U isFullyConfigured() {
        super.isFullyConfigured();
        // The bounds must be strictly ordered, so a min equal to max fails the assertion, as does
        // a min above max.
        if (min != null && max != null) {
            GlobalUtil.assert_(((Comparable) min).compareTo(max) < 0, this.getFullName() + " size is not configured properly");
        }
        return (U) this;
    }

    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        super.addValidation(jsb);
        Map numberParams = jsb.addFn("numeric");
        numberParams.put("message", I18nKey.k("error.column.number.main"));
        // The allowNegative rule is added only for an Integer or Long min of exactly 0. A min of
        // 1, a Double 0.0 or no min at all skips it, and the instanceof test also keeps a null min
        // from being read.
        if ((min instanceof Long || min instanceof Integer) && min.longValue() == 0) {
            Map allowNegativeParams = jsb.addFn("allowNegative");
            allowNegativeParams.put("message", I18nKey.k("error.column.number.allow_negative"));
        }
        if (min != null || max != null) {
            Map rangeParams = jsb.addFn("range");
            if (min != null) {
                rangeParams.put("minimum", min.toString());
            }
            if (max != null) {
                rangeParams.put("maximum", max.toString());
            }
            // Picks one message key per case: both bounds, min only, or max only.
            if (min != null && max != null) {
                rangeParams.put("message", I18nKey.k("error.column.number.range.min_max")
                        .a("min", min).a("max", max));
            } else if (min != null) {
                rangeParams.put("message", I18nKey.k("error.column.number.range.min")
                        .a("min", min));
            } else if (max != null) {
                rangeParams.put("message", I18nKey.k("error.column.number.range.max")
                        .a("max", max));
            }
        }
    }

    protected abstract T convToNumber(String val) throws Exception;

    public String getErrMsg() {
        // Calling this with neither bound set throws, so callers must first know that a bound
        // exists.
        if (min != null && max != null) {
            return " should be between " + min + " and " + max;
        } else if (min != null) {
            return " should be greater than " + min;
        } else if (max != null) {
            return " should be lesser than " + max;
        }
        throw new RuntimeException("Should not have been called");
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    @Override
    public void additionalAttribs(StringBuilder sb) {
        // Appends text such as ", min=0, max=100", and nothing when no bounds are set.
        if (min != null) {
            sb.append(", ");
            sb.append("min=").append(min);
        }
        if (max != null) {
            sb.append(", ");
            sb.append("max=").append(max);
        }
    }
}
