/*
 * Comma-separated list of emails in a 400-character column.
 */
package com.quametix.framework.metamodel;

public class EmailListColumn extends NamedEmailColumn {

    public EmailListColumn(String colName) {
        super(colName);
        this.colSize(400);
    }

    @Override
    public void validate(String val, String paramName) {
        // Each part goes through NamedEmailColumn's checks on its own; "a,b" checks "a" and then
        // "b", with no trimming.
        for (String email : val.split(",")) {
            super.validate(email, paramName);
        }
    }
}
