/*
 * Computes Timestamp boundaries from now or a given date through a Calendar in the default time
 * zone: cal() loads the date, one field is set or added, and ts() converts it back. Most ranges
 * build on startOfToday() or startOfCurrentMonth(). Each end is the following start minus one
 * millisecond, so it holds for months and years of any length.
 */
package com.quametix.framework.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the default time zone. Ranges run from the first millisecond of a day or month to
 * its last one, so they can be used with between() on Timestamp columns.
 */
public class DateUtils {

    public static Timestamp now() {
        return new Timestamp(nowMillis());
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    private static Calendar cal(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        return c;
    }

    private static Timestamp ts(Calendar c) {
        return new Timestamp(c.getTimeInMillis());
    }

    /**
     * Calendar.add carries into larger fields: one day after the 31st is the 1st of the next
     * month, and one month after the 31st clamps to the last day of a shorter month.
     */
    private static Timestamp add(Date dt, int field, int amount) {
        Calendar c = cal(dt);
        c.add(field, amount);
        return ts(c);
    }

    /**
     * Keeps the day in the default time zone and zeroes the time, so 15:42:07.123 becomes
     * 00:00:00.000 of the same day.
     */
    public static Timestamp startOfDay(Date dt) {
        Calendar c = cal(dt);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return ts(c);
    }

    public static Timestamp endOfDay(Date dt) {
        // Adds a calendar day rather than 24 hours, so a 23- or 25-hour day with a daylight saving
        // change still ends at 23:59:59.999.
        return new Timestamp(addDays(startOfDay(dt), 1).getTime() - 1);
    }

    public static Timestamp addDays(Date dt, int days) {
        return add(dt, Calendar.DAY_OF_MONTH, days);
    }

    public static Timestamp addHours(Date dt, int hours) {
        return add(dt, Calendar.HOUR_OF_DAY, hours);
    }

    public static Timestamp addMinutes(Date dt, int minutes) {
        return add(dt, Calendar.MINUTE, minutes);
    }

    public static Timestamp addMonths(Date dt, int months) {
        return add(dt, Calendar.MONTH, months);
    }

    public static Timestamp startOfToday() {
        return startOfDay(now());
    }

    public static Timestamp endOfToday() {
        return endOfDay(now());
    }

    public static Timestamp startOfYesterday() {
        return addDays(startOfToday(), -1);
    }

    public static Timestamp endOfYesterday() {
        return endOfDay(startOfYesterday());
    }

    public static Timestamp startOfTomorrow() {
        return addDays(startOfToday(), 1);
    }

    public static Timestamp endOfTomorrow() {
        return endOfDay(startOfTomorrow());
    }

    public static Timestamp startOfCurrentMonth() {
        Calendar c = cal(startOfToday());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return ts(c);
    }

    public static Timestamp endOfCurrentMonth() {
        return new Timestamp(startOfNextMonth().getTime() - 1);
    }

    public static Timestamp startOfNextMonth() {
        return addMonths(startOfCurrentMonth(), 1);
    }

    public static Timestamp endOfNextMonth() {
        return new Timestamp(addMonths(startOfCurrentMonth(), 2).getTime() - 1);
    }

    public static Timestamp startOfPrevMonth() {
        return addMonths(startOfCurrentMonth(), -1);
    }

    public static Timestamp endOfLastMonth() {
        return new Timestamp(startOfCurrentMonth().getTime() - 1);
    }

    public static Timestamp startOfPrevYear() {
        Calendar c = cal(startOfToday());
        // Day 1 of this year at midnight, then one year back, gives midnight on the first day of
        // last year.
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.add(Calendar.YEAR, -1);
        return ts(c);
    }

    public static Timestamp endOfPrevYear() {
        // Twelve months after that start, less 1 ms, is 23:59:59.999 on the last day of last year.
        return new Timestamp(addMonths(startOfPrevYear(), 12).getTime() - 1);
    }
}
