/*
 * Lists every filter operator with the code sent in URLs and JSON, a label, the input kind it
 * needs and an optional group header, and groups them into the operator sets that FilterDataType
 * assigns per data type. Most api constants carry a null input type, which
 * FilterDataType.getOneOperator treats as needing no input. Implementing OperatorGroupHeaders and
 * FilterInputTypes lets the constant list refer to absolute and the input names unqualified.
 */
package com.quametix.components.table.filter;

import com.quametix.components.formtags.DisplayEnum;

public enum FilterOperator implements DisplayEnum, OperatorGroupHeaders, FilterInputTypes
{
    /**
     * Codes are not unique: between, after, before, is and is_not each belong to both a table
     * constant and an api constant, so a code alone does not identify the constant.
     */
    between("between", "between", dateBetween, absolute),
    after("after", "is after", dateAfter, absolute),
    before("before", "is before", dateBefore, absolute),
    notEmpty("not_empty", "is present", none, absolute),
    empty("empty", "is not present", none, absolute),
    equals("equals", "equals", text),
    notEquals("not_equals", "not equal to", text),
    lessThan("less_than", "less than", text),
    greaterThan("greater_than", "greater than", text),
    lessThanEqual("less_than_equal", "less than or equal", text),
    greaterThanEqual("greater_than_equal", "greater than or equal", text),
    is("is", "is", list),
    isNot("is_not", "is not", list),
    includes("includes", "includes", FilterInputTypes.mulSel),
    doesNotInclude("does_not_include", "does not include", FilterInputTypes.mulSel),
    containsOnly("contains_only", "contains only", FilterInputTypes.mulSel),
    contains("contains", "contains", text),
    notContains("not_contains", "does not contain", text),
    startsWith("starts_with", "starts with", text),
    apiOn("on", "on", null),
    apiBefore("before", "before", null),
    apiAfter("after", "after", null),
    apiIs("is", "is", null),
    apiIsNot("is_not", "is not", null),
    apiBetween("between", "between", FilterInputTypes.mulSel),
    apiIn("in", "in", FilterInputTypes.mulSel),
    apiNotIn("not_in", "not in", FilterInputTypes.mulSel),
    apiIsPresent("is_present", "is present", null),
    apiAsc("asc", "asc", null),
    apiDesc("desc", "desc", null),
    apiGt("gt", "gt", null),
    apiLt("lt", "lt", null),
    apiGte("gte", "gte", null),
    apiLte("lte", "lte", null);

    public final String cond;
    public final String displayName;
    public final String inputType;
    /**
     * Not final; the four-argument constructor sets it, so it is null for operators built with the
     * three-argument one.
     */
    public String groupHeader;

    private FilterOperator(String code, String displayName, String inputType){
        this.cond = code;
        this.displayName = displayName;
        this.inputType = inputType;
    }

    private FilterOperator(String cond, String displayName, String inputType , String groupHeader) {
        this.cond = cond;
        this.displayName = displayName;
        this.inputType = inputType;
        this.groupHeader = groupHeader;
    }

    /**
     * Scans in declaration order and returns the first label match, so get("is") gives is rather
     * than apiIs and get("is present") gives notEmpty rather than apiIsPresent; null gives null,
     * and an unknown label throws IllegalArgumentException.
     */
    public static FilterOperator get(String displayName) {
        if (displayName == null)
            return null;
        for (FilterOperator entry : values()) {
            if (entry.displayName().equals(displayName))
                return entry;
        }
        throw new IllegalArgumentException("Unmapped value " + displayName);
    }

    public String displayName(){
        return displayName;
    }

    /**
     * Each set method builds a new array per call.
     */
    public static FilterOperator[] stringOperators() {
        FilterOperator[] op = {contains , notContains, equals,  notEquals, startsWith};
        return op;
    }
    public static FilterOperator[] dateOperators() {
        FilterOperator[] op = {between, after, before};
        return op;
    }
    public static FilterOperator[] numericOperators() {
        FilterOperator[] op = {equals, lessThan, lessThanEqual, greaterThan, greaterThanEqual};
        return op;
    }

    public static FilterOperator[] numericOperatorsApi() {
        FilterOperator[] op = {apiIs, apiIsNot, apiLt, apiLte, apiGt, apiGte, apiBetween};
        return op;
    }

    public static FilterOperator[] enumOperatorsApi() {
        FilterOperator[] op = {apiIs, apiIsNot, apiIn, apiNotIn};
        return op;
    }

    public static FilterOperator[] booleanOperatorsApi() {
        FilterOperator[] op = {apiIs};
        return op;
    }
    public static FilterOperator[] stringOperatorsApi() {
        // startsWith needs text input, so getOneOperator never returns it for apiString.
        FilterOperator[] op = {apiIs, apiIsNot, startsWith};
        return op;
    }
    public static FilterOperator[] dateOperatorsApi() {
        FilterOperator[] op = {apiAfter, apiBefore, apiOn, apiBetween};
        return op;
    }
    public static FilterOperator[] sortOperatorsApi() {
        FilterOperator[] op = {apiAsc, apiDesc};
        return op;
    }
    public static FilterOperator[] mulValOperators(){
        FilterOperator[] op = {includes, doesNotInclude, containsOnly};
        return op;
    }
    /**
     * FilterDataType.getDtype appends these only for types that allow empty values.
     */
    public static FilterOperator[] emptyOperators(){
        FilterOperator[] op = {empty, notEmpty};
        return op;
    }

    public static FilterOperator[] listOperators(){
        FilterOperator[] op = {is, isNot};
        return op;
    }
    public static FilterOperator[] multiSelectOperators(){
        FilterOperator[] op = {includes, doesNotInclude, is, isNot};
        return op;
    }




}
