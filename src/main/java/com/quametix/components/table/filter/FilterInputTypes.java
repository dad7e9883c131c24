/*
 * Names the input widget a filter operator asks for; FilterOperator implements this interface so
 * its constants can use these names unqualified.
 */
package com.quametix.components.table.filter;

public interface FilterInputTypes {
    public static String none = "none";
    public static String text = "cb_text";
    public static String dateBetween = "between";
    public static String dateAfter = "after";
    public static String dateBefore = "before";
    public static String list = "list";
    public static String mulSel = "multi_select";
    public static String autocompleteList = "autocomplete_list";
    public static String autocompleteMulSel = "autocomplete_multi_select";
}
