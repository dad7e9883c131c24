/*
 * Tracks the current segment record per thread and keeps the thread's currency in CurrencyConfig
 * in step with it. configureSegmentCol must run first: it fixes the segment id column and creates
 * the sentinel disableSegmentFlag, which marks running without a segment and differs from no
 * value. The invoke and wrap methods set a segment around a Callable and reset it in finally.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.util.GlobalUtil;

import java.util.concurrent.Callable;

public class SegmentConfig {
    private static final ThreadLocal<JQRecord> segmentValue = new ThreadLocal<>();
    private static JQRecord disableSegmentFlag;
    private static JQTableColumn segmentIdCol;

    /**
     * A foreign key counts as the segment key only when it has one column pointing at one parent
     * column whose full name matches the segment id column.
     */
    public static boolean isSegmentFK(ForeignKey fk) {
        if (fk.getColumns().size() == 1 && fk.getParentColumns().size() == 1) {
            Column parentCol = (Column) fk.getParentColumns().get(0);
            return parentCol.getFullName().equals(segmentIdCol.getFullName());
        }
        return false;
    }
    
    public static Object segmentId() {
        return segment().getValue(segmentIdCol);
    }

    /**
     * The sentinel is treated like no segment, so inside invokeWithoutSegment this assertion
     * fails.
     */
    public static JQRecord segment() {
        Object val = segmentValue.get();
        if (val == disableSegmentFlag) {
            val = null;
        }
        GlobalUtil.assert_(val != null, "The segment value is null");
        return (JQRecord) val;
    }

    public static <V> V invokeWithDisabledSegment(Callable<V> c) throws Exception {
        return invokeInNewSegment(disableSegmentFlag, c);
    }

    /**
     * Goes through invokeInSegment, so it fails when a segment is already set; the currency is
     * null because isSegmented is false for the sentinel.
     */
    public static <V> V invokeWithoutSegment(Callable<V> c) throws Exception {
        return invokeInSegment(disableSegmentFlag, c);
    }

    public static boolean isDisableSegmentFlagSet() {
        return segmentValue.get() == disableSegmentFlag;
    }

    public static boolean isSegmented() {
        return segmentValue.get() != null && segmentValue.get() != disableSegmentFlag;
    }

    public static CurrencyType siteCurrency() {
        return isSegmented() ? segment().currency_e() : null;
    }

    /**
     * Runs the callable with the given segment set and clears the segment afterwards.
     * Fails if a segment is already set on the current thread. Param rec can be null.
     */
    public static <V> V invokeInSegment(JQRecord rec, Callable<V> c) throws Exception {
        // The record must come from the very table object of the segment id column.
        GlobalUtil.assert_(rec == null || rec.getTable() == segmentIdCol.getTable());
        try {
            segmentValue(rec);
            CurrencyConfig._setCurrency(siteCurrency());
            return c.call();
        } finally {
            CurrencyConfig._setCurrency(null);
            segmentValue(null);
        }
    }

    public static <V> Callable<V> wrap(final Callable<V> c) throws Exception {
        return new Callable<V>() {
            @Override
            public V call() throws Exception {
                return invokeWithoutSegment(c);
            }
        };
    }

    public static <V> Callable<V> wrap(final Callable<V> c, final JQRecord rec) throws Exception {
        return new Callable<V>() {
            @Override
            public V call() throws Exception {
                return invokeInSegment(rec, c);
            }
        };
    }

    /**
     * Sets the thread local directly, bypassing the both-not-null check, so it can nest inside an
     * existing segment. The previous record and currency come back in finally, even if c throws.
     */
    public static <V> V invokeInNewSegment(JQRecord rec, Callable<V> c) throws Exception {
        JQRecord oldVal = segmentValue.get();
        CurrencyType oldCurrency = CurrencyConfig._currency();
        GlobalUtil.assert_(rec == null || rec.getTable() == segmentIdCol.getTable());
        try {
            segmentValue.set(rec);
            CurrencyConfig._setCurrency(siteCurrency());
            return c.call();
        } finally {
            CurrencyConfig._setCurrency(oldCurrency);
            segmentValue.set(oldVal);
        }
    }

    /**
     * Dev mode only: loads the segment record by key through segmentIdCol.dbFetchOne and installs
     * it with setSegment.
     */
    public static void setSegmentValue(Object key) {
        try {
            GlobalUtil.assert_is_devmode();
            setSegment(segmentIdCol.dbFetchOne(key));
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /**
     * Unlike the invoke methods, nothing resets this afterwards; pass null to clear both segment
     * and currency.
     */
    public static void setSegment(JQRecord rec) {
        GlobalUtil.assert_is_devmode();
        segmentValue(rec);
        if (rec != null) {
            CurrencyConfig._setCurrency(siteCurrency());
        } else {
            CurrencyConfig._setCurrency(null);
        }
    }

    private static void segmentValue(JQRecord newVal) {
        // Setting a record while another is present throws, after first clearing the thread's
        // value so the old segment is not left in place.
        Object oldVal = segmentValue.get();
        if (oldVal != null && newVal != null) {
            segmentValue.set(null);
            throw new RuntimeException("Both values are not null. Should not happen");
        }
        segmentValue.set(newVal);
    }

    public static void configureSegmentCol(JQTableColumn col) {
        // The null assertion lets this run only once; the sentinel is a fresh record of the
        // segment table, compared by identity elsewhere.
        GlobalUtil.assert_(segmentIdCol == null);
        segmentIdCol = col;
        disableSegmentFlag = new JQRecord<>((JQTable) col.getTable());
    }
}
