/*
 * Holds an email address in a varchar column of 70 characters. Input is trimmed and blanks become
 * null; validate checks the length and the address format on the server, while addValidation adds
 * the matching email rule for the browser.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailColumn extends Column<String, EmailColumn> {
    private static String email_regx = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";

    public EmailColumn() {
        this("email");
    }

    public EmailColumn(String colName) {
        super(colName, String.class);
        ((EmailColumn) mysqlDataType("varchar")).colSize(70);
    }

    @Override
    protected String _conv(String val, String paramName) {
        // Trimming first makes whitespace-only input null: for example, "  " gives null.
        val = val.trim();
        return val.isEmpty() ? null : val;
    }

    @Override
    public void validate(String val, String paramName) {
        super.validate(val, paramName);
        // Lengths below 71 pass, matching the colSize of 70 set in the constructor.
        GlobalUtil.assert_(val.length() < 71, ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR, paramName, 70);
        if (!isValidEmail(val))
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName);
    }

    public static boolean isValidEmail(String emailId) {
        try {
            new InternetAddress(emailId, true);
        } catch (AddressException ex) {
            return false;
        }
        return emailId.matches(email_regx);
    }

    @Override
    public void additionalAttribs(StringBuilder sb) {
        sb.append(", ");
        sb.append("max chars=").append(colSize);
    }

    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        Map emailParams = jsb.addFn("email");
        emailParams.put("message", getErrMsg());
        super.addValidation(jsb);
    }

    public String getErrMsg() {
        return " should be a valid email";
    }

    @Override
    public String getDefaultValueStr() {
        String defVal = getDefaultValue();
        return defVal == null ? null : '"' + defVal + '"';
    }
}
