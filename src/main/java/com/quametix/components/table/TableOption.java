/*
 * Holds display options for one table: sort choices, searchable columns, placeholder and
 * empty-result text, a sorting switch, buttons and the unique record column. The fluent $-prefixed
 * setters return this for chaining.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;

import java.util.ArrayList;
import java.util.List;

public class TableOption {

    /**
     * Stays null until TableViewConfig.$sortby adds the first entry, so readers must handle null.
     */
    public List<TVSortColConfig> sortCols;
    public TVSortColConfig defaultSort;
    public List<JQColumn> searcheableCol = new ArrayList();
    public String searchPlaceHolder = "Please type here to search";
    public boolean allowSorting = true;
    public List<TableButton> tableButtons = new ArrayList<>();
    public JQColumn recordUniqueId;
    public String emptyTableMessage = "Oops! no result found for your search.";
    /**
     * Unlike the other $ methods, returns the new button, already registered in tableButtons, so
     * the caller can configure it.
     */
    public TableButton $tableButton(){
        TableButton button = new TableButton();
        this.tableButtons.add(button);
        return button;
    }

    public TableOption $uniqueId(JQColumn col){
        this.recordUniqueId = col;
        return this;
    }

    public TableOption $allowSorting(boolean allowSorting){
        this.allowSorting = allowSorting;
        return this;
    }

    public TableOption $emptyTableMessage(String emptyTableMessage){
        this.emptyTableMessage = emptyTableMessage;
        return this;
    }
}
