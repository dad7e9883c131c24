/*
 * Defines decimal byte units in powers of 1000 and a main that prints each through
 * FormatterUtil.humanReadableByteCount. GB is 10^9, which still fits below the int maximum of
 * about 2.1 × 10^9.
 */
package com.quametix.framework.util;

import com.quametix.framework.web.FormatterUtil;

public class FileSizeUtils {

    public static final int bytes = 1;
    public static final int kB = 1000;
    public static final int MB = 1000 * kB;
    public static final int GB = 1000 * MB;

    public static void main(String[] args) {
        System.out.println(FormatterUtil.humanReadableByteCount(bytes));
        System.out.println(FormatterUtil.humanReadableByteCount(kB));
        System.out.println(FormatterUtil.humanReadableByteCount(MB));
        System.out.println(FormatterUtil.humanReadableByteCount(GB));
    }

}
