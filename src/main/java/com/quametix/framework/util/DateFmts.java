package com.quametix.framework.util;

import java.text.SimpleDateFormat;

/**
 * Date formats shared by the framework; SimpleDateFormat is not thread safe, so get() gives each
 * thread its own instance.
 */
public enum DateFmts {
    YYYY_MM_DD("yyyy-MM-dd"),
    YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
    YYYY_MM_DD_T_HH_MM_SS_SSS("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final ThreadLocal<SimpleDateFormat> fmt;

    DateFmts(String pattern) {
        fmt = ThreadLocal.withInitial(() -> {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            // Not lenient, so parsing "2024-02-30" throws a ParseException instead of rolling over
            // into March.
            f.setLenient(false);
            return f;
        });
    }

    public SimpleDateFormat get() {
        return fmt.get();
    }
}
