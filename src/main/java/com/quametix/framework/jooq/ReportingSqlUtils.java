/*
 * Computes epoch-millisecond cutoffs for reports by truncating the current time from
 * DateUtils.nowMillis to a day or a month start in the default calendar, then stepping back by a
 * given count.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.util.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;

public class ReportingSqlUtils {
    /**
     * Copies only the listed fields into a cleared calendar, so every other field falls back to
     * its cleared default and the time of day becomes midnight.
     */
    private static Calendar transfer(Calendar orig, int... fields) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            cal.set(field, orig.get(field));
        }
        return cal;
    }

    private static Calendar createWith(int... fields) {
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(DateUtils.nowMillis());
        return transfer(nowCal, fields);
    }

    public static Timestamp calTs(long timeInMillis) {
        return new Timestamp(timeInMillis);
    }

    public static long calFirstDayOfMonthBefore(int monthInterval) {
        Calendar nowCal = createWith(Calendar.YEAR, Calendar.MONTH);
        nowCal.add(Calendar.MONTH, -monthInterval);
        // Added months roll into earlier years, so an interval of 2 taken from the first month of
        // a year gives the first day of the previous year's eleventh month.
        nowCal.set(Calendar.DAY_OF_MONTH, 1);
        return nowCal.getTimeInMillis();
    }

    public static long calDayBefore(int dayInterval) {
        Calendar nowCal = createWith(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
        // An interval of 0 gives today's midnight, and 1 gives yesterday's midnight.
        nowCal.add(Calendar.DAY_OF_MONTH, -dayInterval);
        return nowCal.getTimeInMillis();
    }
}
