/*
 * Millisecond duration constants plus helpers that compare epoch-millisecond timestamps with the
 * current clock.
 */
package com.quametix.framework.util;

public class TimeUtils {

  public static final long SEC = 1000;
  public static final long MIN = 60 * SEC;
  public static final long HOUR = 60 * MIN;
  public static final long DAY = 24 * HOUR;
  /**
   * Half of DAY's 86,400,000 ms, which is 43,200,000 ms.
   */
  public static final long HALF_DAY = DAY / 2;

  public static boolean isStillWithinPeriod(long periodStart, long interval) {
    // With a start of 1,000 and an interval of MIN, the period ends at 61,000. The test is strict,
    // so at exactly 61,000 the period has ended.
    long freezeTime = periodStart + interval;
    return DateUtils.nowMillis() < freezeTime;
  }

  public static void main(String[] args) {
    GlobalUtil.log(Integer.MAX_VALUE);
    GlobalUtil.log(DAY);
  }

  /**
   * Reads System.currentTimeMillis directly, not DateUtils.nowMillis.
   */
  public static long elapsedTime(long startTime) {
    return System.currentTimeMillis() - startTime;
  }
}
