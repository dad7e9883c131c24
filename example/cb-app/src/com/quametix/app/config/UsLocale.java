/*
 * Supplies FormatterUtil, through AppEnv's constructor, with number, money and percentage formats
 * that are all fixed to Locale.US.
 */
package com.quametix.app.config;

import com.quametix.framework.web.FormatterUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * The example's number and money formats: US English, in US dollars.
 */
public class UsLocale implements FormatterUtil.LocaleHelper {

    @Override
    public NumberFormat getNumberFormat() {
        return NumberFormat.getNumberInstance(Locale.US);
    }

    @Override
    public DecimalFormat getCurrencyFormat() {
        return (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
    }

    @Override
    public DecimalFormat getReportCurrencyFormat() {
        // Uses no currency symbol and always shows two decimals with grouping, so 1234.5 prints as
        // 1,234.50.
        return new DecimalFormat("#,##0.00");
    }

    @Override
    public String getCurrencyCode() {
        return "USD";
    }

    @Override
    public String getCurrencySymbol() {
        // Derived from the locale's currency rather than written out; in US English it is $.
        return Currency.getInstance(Locale.US).getSymbol(Locale.US);
    }

    @Override
    public NumberFormat getPercentageFormat() {
        return NumberFormat.getPercentInstance(Locale.US);
    }
}
