/*
 * Contract for renderers that turn a table view result into markup: the table itself and a header
 * table with optional customize and CSV export controls.
 */
package com.quametix.components.table;

import com.quametix.framework.web.ActionModel;

public interface TableLayout {

    public String genTable(ActionModel a, TableViewResult result) throws Exception;

    public String genHeaderTable(ActionModel a, TableViewResult result, Boolean allowCustomize) throws Exception;

    public String genHeaderTable(ActionModel action, TableViewResult tableViewResult, Boolean allowCustomize, Boolean allowExportCSV) throws Exception;
}
