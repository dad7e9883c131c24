/*
 * Defines the relative time filters offered by tables and groups them into fixed sets for
 * different screens. Each Filter constant pairs a code used in requests with a label to show, and
 * Filter.get maps a code back to its constant. The static methods return a new array on each call,
 * so a caller that changes its array does not affect other callers.
 */
package com.quametix.components.table;

public class TimedFilter {

    public static Enum[] reportFil() {
        // The sets differ in which filters they include and in order; NO_FILTER appears only in
        // the sets that offer it.
        Enum[] filter = {Filter.LAST_30_DAYS, Filter.LAST_3_MON, Filter.LAST_6_MON, Filter.LAST_1_YR, Filter.NO_FILTER};
        return filter;
    }

    public static Enum[] exportListFil() {
        Enum[] filter = {Filter.TODAY, Filter.YESTERDAY, Filter.LAST_7_DAYS, Filter.LAST_15_DAYS};
        return filter;
    }

    public static Enum[] renewalSummaryFil() {
        Enum[] filter = {Filter.LAST_3_MON, Filter.LAST_MON, Filter.THIS_MON, Filter.NEXT_MON, Filter.NEXT_3_MON, Filter.NO_FILTER};
        return filter;
    }

    public static Enum[] failureFil() {
        Enum[] filter = {Filter.TODAY, Filter.YESTERDAY, Filter.LAST_7_DAYS, Filter.LAST_15_DAYS, Filter.LAST_30_DAYS, Filter.LAST_3_MON, Filter.LAST_6_MON, Filter.NO_FILTER};
        return filter;
    }

    public static Enum[] transactionTrendFil() {
        Enum[] filter = {Filter.TODAY, Filter.LAST_7_DAYS, Filter.LAST_15_DAYS, Filter.LAST_30_DAYS, Filter.LAST_3_MON, Filter.LAST_6_MON, Filter.NO_FILTER};
        return filter;
    }

    /**
     * Holds both past and future ranges and leaves out NO_FILTER and the month-based filters.
     */
    public static Enum[] relative() {
        Enum[] filter = {Filter.TODAY, Filter.YESTERDAY, Filter.LAST_7_DAYS, Filter.LAST_15_DAYS, Filter.LAST_30_DAYS, Filter.LAST_3_MON, Filter.LAST_6_MON,
                Filter.TOMORROW, Filter.NEXT_7_DAYS, Filter.NEXT_15_DAYS, Filter.NEXT_30_DAYS, Filter.NEXT_3_MON, Filter.NEXT_6_MON};
        return filter;
    }
    public static Enum[] relativeFuture() {
        Enum[] filter = { Filter.TODAY, Filter.TOMORROW, Filter.NEXT_7_DAYS, Filter.NEXT_15_DAYS, Filter.NEXT_30_DAYS, Filter.NEXT_3_MON, Filter.NEXT_6_MON};
        return filter;
    }
    public static Enum[] relativePast() {
        // Unlike the other sets, this one places the month filters between the day-count filters.
        Enum[] filter = { Filter.TODAY, Filter.YESTERDAY, Filter.LAST_7_DAYS, Filter.THIS_MON, Filter.LAST_MON, Filter.LAST_15_DAYS, Filter.LAST_30_DAYS, Filter.LAST_3_MON, Filter.LAST_6_MON};
        return filter;
    }

    public static Enum[] transSummary() {
        Enum[] filter = { Filter.THIS_MON, Filter.TODAY, Filter.YESTERDAY, Filter.LAST_7_DAYS, Filter.LAST_30_DAYS, Filter.LAST_MON};
        return filter;
    }


    /**
     * code is the value passed in requests and resolved by get; dispName is the label shown.
     * NO_FILTER has the code no_filter and the label All.
     */
    public enum Filter {
        TODAY("today", "Today"),
        YESTERDAY("yesterday", "Yesterday"),
        LAST_7_DAYS("last_7_days", "Last 7 Days"),
        LAST_15_DAYS("last_15_days", "Last 15 Days"),
        LAST_30_DAYS("last_30_days", "Last 30 Days"),
        LAST_3_MON("last_3_months", "Last 3 Months"),
        LAST_6_MON("last_6_months", "Last 6 Months"),
        LAST_1_YR("last_1_year", "Last 1 Year"),
        LAST_MON("last_month", "Last Month"),
        THIS_MON("this_month", "This Month"),
        NEXT_MON("next_month", "Next Month"),
        NO_FILTER("no_filter", "All"),
        TOMORROW("tomorrow", "Tomorrow"),
        NEXT_7_DAYS("next_7_days", "Next 7 Days"),
        NEXT_15_DAYS("next_15_days", "Next 15 Days"),
        NEXT_30_DAYS("next_30_days", "Next 30 Days"),
        NEXT_3_MON("next_3_months", "Next 3 Months"),
        NEXT_6_MON("next_6_months", "Next 6 Months");

        public String code;
        public String dispName;

        Filter(String code, String dispName) {
            this.code = code;
            this.dispName = dispName;
        }

        /**
         * Matches by exact, case-sensitive code: get("last_7_days") returns LAST_7_DAYS, null
         * gives null, and an unknown code such as "Last_7_days" throws IllegalArgumentException.
         */
        public static Filter get(String value) {
            if (value == null) {
                return null;
            }
            for (Filter entry : values()) {
                if (entry.code.equals(value))
                    return entry;
            }
            throw new IllegalArgumentException("Unmapped value " + value);
        }
    }
}
