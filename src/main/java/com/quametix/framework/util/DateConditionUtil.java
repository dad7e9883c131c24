/*
 * Builds jOOQ conditions that limit a timestamp column to a recent window, a calendar day, or an
 * explicit range, all computed from DateUtils at call time.
 */
package com.quametix.framework.util;

import com.quametix.framework.jooq.JQColumn;

import java.sql.Timestamp;
import java.util.Date;

import org.jooq.Condition;

public class DateConditionUtil {
	
	public static Condition last24Hours(JQColumn<Timestamp, ?> column) {
		// Lower bound only: rows from exactly 24 hours before now onward, with future timestamps
		// included too.
		return column.greaterOrEqual(DateUtils.addHours(DateUtils.now(), -24));
	}
	
	public static Condition lastFewDays(JQColumn<Timestamp, ?> column, int days) {
		// Days, hours and minutes are negated so each window reaches back from now; passing 3 days
		// keeps rows from now minus 3 days onward.
		return column.greaterOrEqual(DateUtils.addDays(DateUtils.now(), -days));
	}
	
	public static Condition lastFewHours(JQColumn<Timestamp, ?> column, int hour) {
		return column.greaterOrEqual(DateUtils.addHours(DateUtils.now(), -hour));
	}

	public static Condition lastFewMin(JQColumn<Timestamp, ?> column, int min) {
		return column.greaterOrEqual(DateUtils.addMinutes(DateUtils.now(), -min));
	}

	public static Condition today(JQColumn<Timestamp, ?> column) {
		// SQL BETWEEN includes both ends, so the day's start and end bounds from DateUtils are
		// both matched.
		return column.between(DateUtils.startOfToday(), DateUtils.endOfToday());
	}
	
	public static Condition yesterday(JQColumn<Timestamp, ?> column) {
		return column.between(DateUtils.startOfYesterday(), DateUtils.endOfYesterday());
	}
	
	public static Condition forDate(JQColumn<Timestamp, ?> column,Date dt) {
		return column.between(DateUtils.startOfDay(dt), DateUtils.endOfDay(dt));
	}
	
	public static Condition betweenTime(JQColumn<Timestamp, ?> column, Timestamp baseTime, Timestamp newTime) {
		// Both bounds are inclusive; if baseTime is after newTime, BETWEEN matches nothing.
		return column.between(baseTime, newTime);
	}
	
}
