/*
 * Shared, stateless Formatter constants that turn table cell values (timestamps, Money and raw
 * numbers) into display strings, mostly by handing off to FormatterUtil, BaseMoneyCol or
 * PrettyTime. Each is an anonymous class held as an interface field, so callers pick one by name
 * and call format once per cell.
 */
package com.quametix.components.table;

import com.quametix.components.Formatter;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.Money;
import com.quametix.framework.web.FormatterUtil;
import com.ocpsoft.pretty.time.PrettyTime;
import com.ocpsoft.pretty.time.PrettyTimeStandard;

import java.math.BigDecimal;
import java.sql.Timestamp;

@SuppressWarnings("rawtypes")
public interface Formatters {
    public static final Formatter<Timestamp> prettyDate = new Formatter<Timestamp>() {
        public String format(Timestamp timestamp) {
            return FormatterUtil.prettyDate(timestamp);
        }
    };
    public static final Formatter<Timestamp> date = new Formatter<Timestamp>() {
        public String format(Timestamp ts) {
            return FormatterUtil.date(ts);
        }
    };
    /** "USD 12.50": the currency code and the amount in currency units. */
    public static final Formatter<Money> moneyWithCode = new Formatter<Money>() {
        public String format(Money m) {
            // A null amount leaves the amount text empty, and a null currency drops the code
            // prefix, so only the amount is shown.
            String amt = m.amount() == null ? "" : BaseMoneyCol.toDecimal(m.amount()).toPlainString();
            return m.currency() == null ? amt : m.currency().getCurrencyCode() + " " + amt;
        }
    };
    public static final Formatter<Timestamp> onlyPrettyDate = new Formatter<Timestamp>() {
        @Override
        public String format(Timestamp ts) {
            // A new PrettyTime is built on each call, so the relative text is measured from the
            // time of formatting.
            return new PrettyTime().format(ts);
        }
    };

    public static final Formatter<Timestamp> onlyPrettyDateStandard = new Formatter<Timestamp>() {
        @Override
        public String format(Timestamp ts) {
            return new PrettyTimeStandard().format(ts);
        }
    };
    public static final Formatter bigDecimalAsMoney = new Formatter() {
        public String format(Object val) {
            // intValue drops any fractional part before formatting, so 12.99 is formatted as 12.
            return FormatterUtil.money(((BigDecimal) val).intValue());
        }
    };

    public static final Formatter integerAsMoneyWithCurrency = new Formatter() {
        public String format(Object value) {
            // The value must be an Integer or the cast throws.
            return FormatterUtil.money((Integer) value);
        }
    };

    public static final Formatter integerAsMoney = new Formatter() {
        public String format(Object value) {
            // Any Number is accepted here, and toString is used rather than the toPlainString used
            // by moneyWithCode.
            return BaseMoneyCol.toDecimal((Number) value).toString();
        }
    };
}
