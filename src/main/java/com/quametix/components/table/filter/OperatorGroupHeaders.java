/*
 * Header label grouping the date and emptiness operators in FilterOperator.
 */
package com.quametix.components.table.filter;

public interface OperatorGroupHeaders {
    String absolute = "Absolute";
}
