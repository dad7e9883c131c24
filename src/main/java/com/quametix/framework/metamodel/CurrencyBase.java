package com.quametix.framework.metamodel;

import com.quametix.framework.data.CurrencyType;

/**
 * A record with a currency column holding a CurrencyType number.
 */
public interface CurrencyBase<U> {

    Integer currency();

    U currency(Integer currency);

    default CurrencyType currency_e() {
        return CurrencyType.get(currency());
    }

    default boolean is(CurrencyType c) {
        // Compares the stored number, so an unknown number gives false here, while currency_e
        // throws.
        return c != null && Integer.valueOf(c.i).equals(currency());
    }
}
