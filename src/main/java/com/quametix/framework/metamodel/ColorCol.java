/*
 * Colour column that holds a hex code such as "#fff" or "#a1b2c3". The same pattern is checked on
 * the server in validate and is handed to the client-side format rule.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.util.Map;
import java.util.regex.Pattern;

public class ColorCol extends StringCol {
    /**
     * Needs "#" plus three hex digits, optionally followed by three more, so "#abcd" fails.
     */
    public static final Pattern hex_ptr = Pattern.compile("^#([0-9a-fA-F]{3})([0-9a-fA-F]{3})?$");
    
    public ColorCol(String colName) {
        super(colName);
        // Seven characters is "#" plus six hex digits.
        $maxChars(7);
    }
    
    
    @Override
    public void validate(String val, String paramName) {
        super.validate(val, paramName);
        if(!hex_ptr.matcher(val).matches()) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName);
        }
    }
    
    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        super.addValidation(jsb);
        Map fnParams = jsb.addFn("format");
        fnParams.put("with", hex_ptr);
        fnParams.put("message", I18nKey.k("error.column.color.main"));
    }
}
