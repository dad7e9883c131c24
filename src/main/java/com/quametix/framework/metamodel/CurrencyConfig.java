package com.quametix.framework.metamodel;

import com.quametix.framework.data.CurrencyType;

/**
 * The currency of the work on the current thread: the segment's currency while a segment is set
 * (SegmentConfig), otherwise US dollars.
 */
public class CurrencyConfig {

    /**
     * Kept per thread; a pooled thread keeps a currency that was set until it is set again.
     */
    private static final ThreadLocal<CurrencyType> current = new ThreadLocal<CurrencyType>();

    public static CurrencyType currency() {
        CurrencyType c = current.get();
        return c != null ? c : CurrencyType.US_DOLLARS;
    }

    /** The currency set on this thread, or null. */
    public static CurrencyType _currency() {
        return current.get();
    }

    /**
     * Setting null clears it, and currency() falls back to US dollars.
     */
    public static void _setCurrency(CurrencyType currency) {
        current.set(currency);
    }
}
