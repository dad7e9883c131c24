package com.quametix.framework.data;

/**
 * Currencies by the number stored in a record's currency column and their ISO 4217 code.
 */
public enum CurrencyType {
    /**
     * These numbers are stored in records, so the i of an existing constant must not change.
     */
    DUMMY_CURRENCY(0, "XXX"),
    US_DOLLARS(1, "USD"),
    EURO(2, "EUR"),
    BRITISH_POUND(3, "GBP"),
    CANADIAN_DOLLARS(4, "CAD");

    public final int i;
    private final String code;

    CurrencyType(int i, String code) {
        this.i = i;
        this.code = code;
    }

    /** The currency stored as i; null for null. */
    public static CurrencyType get(Integer i) {
        if (i == null) {
            return null;
        }
        for (CurrencyType c : values()) {
            // The Integer is unboxed to compare. An unknown number throws instead of giving null.
            if (c.i == i) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown currency " + i);
    }

    public boolean is(CurrencyType other) {
        return this == other;
    }

    public String getCurrencyCode() {
        return code;
    }
}
