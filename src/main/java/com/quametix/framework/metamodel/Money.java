package com.quametix.framework.metamodel;

import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.web.FormatterUtil;

/**
 * An amount in cents with its currency; the currency is null when the row has none.
 */
public class Money<T extends Number> {

    private final T amount;
    private final CurrencyType currency;

    public Money(T amount, CurrencyType currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public Money(T amount) {
        this(amount, null);
    }

    public T amount() {
        return amount;
    }

    public CurrencyType currency() {
        return currency;
    }

    /** The amount with its currency's symbol, e.g. "$12.50"; without a currency, in the thread's. */
    public String getDispValue() {
        // The fallback is chosen at display time, so a Money without a currency can show
        // differently on different threads.
        return FormatterUtil.money(amount, currency == null ? CurrencyConfig.currency() : currency, null);
    }
}
