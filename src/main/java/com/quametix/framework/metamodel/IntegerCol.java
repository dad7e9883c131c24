/*
 * Integer column stored as MySQL int, parsed by the Integer constructor, with an extra client-side
 * strictInt rule.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.validation.JSValidatorBuilder;

import java.util.Map;

public class IntegerCol extends NumberCol<Integer, IntegerCol> {

    public IntegerCol(String colName) {
        super(colName, " should contain only numbers", Integer.class);
        mysqlDataType("int");
    }

    @Override
    protected Integer convToNumber(String val) throws Exception {
        // "1.5" or a value beyond the int range throws NumberFormatException.
        return new Integer(val);
    }
    
    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        super.addValidation(jsb);
        Map intParams = jsb.addFn("strictInt");
        intParams.put("message",I18nKey.k("error.column.integer.strict_int"));
    }

}
