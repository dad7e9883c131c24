/*
 * Date column stored as MySQL date. Request text must be exactly yyyy-MM-dd and no later than
 * 9999-12-31, and the client-side validator gets the same format.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.util.DateFmts;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.FormatterUtil;

import java.sql.Date;
import java.util.Map;

public class DateCol extends Column<Date, DateCol> {

    public DateCol(String colName) {
        super(colName, Date.class);
        mysqlDataType("date");
    }

    /**
     * Parses the text, formats the result back and compares the two. Text that parses but differs
     * is rejected with WRONG_FORMAT_PATTERN: "2020-1-5" comes back as "2020-01-05", and for
     * "2020-01-05x" the trailing text is dropped.
     */
    @Override
    protected Date _conv(String val, String paramName) throws Exception {
        //yyyy-MM-dd
        java.sql.Date newD = new Date(DateFmts.YYYY_MM_DD.get().parse(val).getTime());
        String reformatted = DateFmts.YYYY_MM_DD.get().format(newD);
        if (!val.equals(reformatted)) {
            throw ValidateErrorCodes.WRONG_FORMAT_PATTERN.err(paramName, DateFmts.YYYY_MM_DD.get().toPattern());
        }
        // 9999-12-31 is the largest value a MySQL date holds. Later dates fail with
        // PARAM_EXCEEDED_ERROR, which carries that limit as text.
        GlobalUtil.assert_(!newD.after(new Date(DateFmts.YYYY_MM_DD.get().parse("9999-12-31").getTime())),
                ValidateErrorCodes.PARAM_EXCEEDED_ERROR, paramName, "9999-12-31");
        return newD;
    }

    @Override
    public String getDispValue(Date date) {
        return FormatterUtil.date(date);
    }

    @Override
    public String getApiTypeDoc() {
        return "date as string in yyyy-mm-dd format";
    }

    @Override
    public DateCol $unique() {
        throw new UnsupportedOperationException("Date column cannot be made unique");
    }

    @Override
    public DateCol $default(Date defaultValue) {
        throw new UnsupportedOperationException("Not yet supported");
    }
    
    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        super.addValidation(jsb);
        // Adds a client-side dateFormat rule with the same pattern the server enforces.
        Map dateParams= jsb.addFn("dateFormat");
        dateParams.put("format", "yyyy-MM-dd");
        dateParams.put("message",I18nKey.k("error.column.data.format_spaces"));
    }

    @Override
    public String getColumnType() {
        return "date";
    }

}
