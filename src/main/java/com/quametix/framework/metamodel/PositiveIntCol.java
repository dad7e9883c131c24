/*
 * Integer column whose minimum is fixed at 1. $min is blocked so that floor cannot be replaced,
 * and the client rules gain strictInt on top of the inherited numeric and range checks.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.validation.JSValidatorBuilder;

import java.util.Map;

public class PositiveIntCol extends IntegerCol {

    public PositiveIntCol(String colName) {
        super(colName);
        mysqlDataType("int");
        disAllowNegative(1);
    }

    @Override
    protected Integer convToNumber(String val) throws Exception {
        // new Integer rejects decimal text such as "1.5" with NumberFormatException.
        return new Integer(val);
    }

    @Override
    public PositiveIntCol $min(Integer minVal) {
        throw new UnsupportedOperationException(getFullName() + " Minimum value not required");
    }

    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        super.addValidation(jsb);
        Map intParams = jsb.addFn("strictInt");
        intParams.put("message", I18nKey.k("error.column.integer.strict_int"));

    }
}
