/*
 * Email column for an address that may carry a display name, up to 120 characters; only the bare
 * address part goes through the parent EmailColumn check.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.validation.ValidateErrorCodes;
import com.google.common.base.Strings;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class NamedEmailColumn extends EmailColumn {

    public NamedEmailColumn(String colName) {
        super(colName);
        colSize(120);
    }

    @Override
    protected String _conv(String val, String paramName) {
        // Empty text is turned into null.
        val = Strings.isNullOrEmpty(val) ? null : val;
        return val;
    }

    @Override
    public void validate(String val, String paramName) {
        if (Strings.isNullOrEmpty(val)) {
            return;
        }
        try {
            // Parses strictly with InternetAddress and validates only the address from getAddress;
            // a parse failure becomes PARAM_WRONG_FORMAT without the cause attached.
            InternetAddress inetAddr = new InternetAddress(val, true);
            super.validate(inetAddr.getAddress(), paramName);
        } catch (AddressException ex) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName);
        }
    }
}
