/*
 * Names the query parameters of advanced filter URLs and builds their indexed forms by appending a
 * bracketed number, as in filCol(3) giving filter[column][3]. addFilterToUrl writes one complete
 * single-value filter (column, input and condition) under a given number.
 */
package com.quametix.components.table.filter;

import com.quametix.components.formtags.DisplayEnum;
import com.quametix.components.table.AdvFilterCondition;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.web.URLBuilder;

public enum FilterEnum implements DisplayEnum{
    maxId("max_id"),
    timeFltCond("time_flt[cond]"),
    timeFltVal("time_flt[val]"),
    filterInput("filter[input]"),
    filterFrom("filter[from]"),
    filterTo("filter[to]"),
    filterColumn("filter[column]"),
    filterCond("filter[cond]"),
    timeFltFrom("time_flt[from]"),
    timeFltTo("time_flt[to]")
    ;
    private final String displayName;
    private FilterEnum(String displayName){
        this.displayName = displayName;
    }

    /**
     * Matches on the parameter name; null gives null, and an unknown name throws
     * IllegalArgumentException.
     */
    public static FilterEnum get(String displayName) {
        if (displayName == null)
            return null;
        for (FilterEnum entry : values()) {
            if (entry.displayName().equals(displayName))
                return entry;
        }
        throw new IllegalArgumentException("Unmapped value " + displayName);
    }

    public String displayName(){
        return displayName;
    }

    public static String filCol(int index){
        return filterColumn.displayName.concat(fmt(index));
    }
    public static String filCond(int index){
        return filterCond.displayName.concat(fmt(index));
    }
    public static String filInput(int index){
        return filterInput.displayName.concat(fmt(index));
    }
    public static String filFrom(int index){
        return filterFrom.displayName.concat(fmt(index));
    }
    public static String filTo(int index){
        return filterTo.displayName.concat(fmt(index));
    }
    /**
     * Uses a literal base rather than a constant, so get has no entry for this name.
     */
    public static String timeFilInput(int index){
        return "time_flt[input]".concat(fmt(index));
    }
    private static String fmt(int index){
        return  "["+ index + "]";
    }

    /**
     * The input goes through String.valueOf, so a null input is sent as the text null; unlike
     * AdvFilterUrlBuilder, no max_id is written here.
     */
    public static void addFilterToUrl(URLBuilder urlBuilder, int index, String col, FilterOperator o, Object input){
        urlBuilder.p(filCol(index), col);
        urlBuilder.p(filInput(index), String.valueOf(input));
        urlBuilder.p(filCond(index), o.cond);

    }

    public static void addFilterToUrl(URLBuilder urlBuilder, int index, JQColumn c, FilterOperator o, Object input){
        addFilterToUrl(urlBuilder, index, AdvFilterCondition.getColName(c), o, input);
    }

}
