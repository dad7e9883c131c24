/*
 * Wraps one page of table rows fetched from the database, together with a total row count, so that
 * templates, JSON writers and layouts can read cell values by row index and column. getResult runs
 * the configured select and, when child queries are configured, runs each against the main rows
 * and merges their results through TableData before building the result. The total count comes
 * either from the caller or from getTotalCount, which turns the configured select into a count
 * query. Display code then reads rows through the getValue methods, addColumnNames/addRowValues,
 * getAjaxResp, or a TableLayout set with setLayout.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQFactory;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.pojo.DataList;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionModel;
import com.quametix.logging.KVL;

import java.sql.SQLException;
import java.util.List;

import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.impl.AbstractSubSelect;
import org.jooq.impl.QueryPartList;
import org.jooq.impl.SelectImpl;
import org.json.JSONObject;
import org.json.JSONWriter;

public class TableViewResult implements DataList {
    private final TableViewConfig config;
    private TableLayout tableLayout;
    /**
     * Every fetched row; this can be more rows than size() reports, and all readers index it by
     * row position.
     */
    private final Result qresult;
    private final int size;
    private final int totalCount;

    /**
     * size is capped: if getRealLimit() returned 26 and limit were 25, fetching 26 rows gives size
     * 25, while 20 rows gives 20. hasMoreInDB compares this capped size with the fetched count.
     */
    public TableViewResult(TableViewConfig config, Result qresult, int totalCount) {
        this.config = config;
        this.qresult = qresult;
        int tsize = qresult.size();
        if (tsize == config.getRealLimit()) {
            tsize = config.limit;
        }
        this.size = tsize;
        this.totalCount = totalCount;
    }

    /**
     * Passes 0 as the total when isCountReq is false, which skips the count query; otherwise
     * passes null so a count query runs. Checked exceptions are rethrown wrapped by
     * GlobalUtil.asRtExp.
     */
    public static TableViewResult getResult(TableViewConfig config) {
        try {
            return getResult(config, !config.isCountReq ? 0 : null);
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /**
     * A null totalCount makes this method run a second, count query after the main fetch.
     */
    public static TableViewResult getResult(TableViewConfig config, Integer totalCount) throws Exception {
        SelectImpl query = config.getQuery();
        Result r = query.fetch();
        if (config.childQueries.size() > 0) {
            // Child rows are merged by the first column of the main table's primary key.
            TableData td = new TableData((JQTableColumn) ((Column) config.mainTable.getMeta().getPk().getCols().get(0)).asJQCol());
            td.addMain(r);
            for (ChildQuery cq : config.childQueries) {
                // addIdx is given the main rows before the child query runs. A reference query is
                // merged on its parCol, any other on its fkCol, and the boolean passed to addChild
                // differs between the two cases.
                Result childRes = cq.addIdx(r).fetch();
                if (cq.referenceQuery) {
                    td.addChild(childRes, cq.parCol, false);
                } else {
                    td.addChild(childRes, cq.fkCol, true);
                }
            }
            // The merged data replaces the plain main result, so later index lookups see the
            // combined rows.
            r = td.convToResult();
        }
        return new TableViewResult(config, r, totalCount != null ? totalCount : getTotalCount(config));
    }

    public static int getCount(TableViewConfig config) throws SQLException {
        return getTotalCount(config);
    }
    /**
     * Turns the select from config.getQuery() into a count: the limit is raised to
     * Integer.MAX_VALUE and the ORDER BY and select list are cleared, since neither paging nor
     * ordering changes the count.
     */
    private static int getTotalCount(TableViewConfig config) throws SQLException {
        SelectImpl query = config.getQuery();
        int totalCount;
        JQFactory jqf = SqlUtils.Sql();
        //Remove Order By and Limit
        query.limit(Integer.MAX_VALUE);
        ((AbstractSubSelect) query.getQuery()).getOrderBy().clear();
        QueryPartList l = ((AbstractSubSelect) query.getQuery()).getSelect();
        l.clear();
        //Add count function
        if( ((AbstractSubSelect) query.getQuery()).getGroupBy().size() == 0 ) {
            // Without GROUP BY a plain count over the same FROM and WHERE gives the total row
            // count.
            l.add(jqf.count());
            totalCount = query.fetchOne(0, Integer.class);
            // Records in the KVL log which counting path this table used.
            KVL.put("tbl_"+ config.name, "withOutGroupByQuery");
        }
        else {
            // With GROUP BY a direct count would give one count per group, so the grouped query
            // selects a constant and is wrapped as the derived table __forcount__, whose rows (one
            // per group) are counted instead.
            l.add(jqf.val(1));
            JQFactory.addSegment(query.getQuery());
            totalCount = SqlUtils.Sql().select(jqf.count()).from(query.asTable("__forcount__")).fetchOne(0, Integer.class);
            KVL.put("tbl_"+ config.name, "withGroupByQuery");
        }

        return totalCount;
    }

    /**
     * Reads any field, not only the cell's own column, from the row the cell belongs to.
     */
    public <T> T getRelatedValue(TempTVCell c, Field<T> f) {
        int index = c.getRow().getIndex();
        return getQresult().getValue(index, f);
    }

    public <T> T getRelatedValue(TVCell c, Field<T> f) {
        int index = c.getRow().getIndex();
        return getQresult().getValue(index, f);
    }
    
    public Object getValue(TempTVCell c) {
        return getQresult().getValue(c.getRow().getIndex(), c.config.getField());
    }

    public Object getValue(TVCell c) {
        return getQresult().getValue(c.getRow().getIndex(), c.config.getField());
    }

    /**
     * Looks the column up by name in the config and reads its field at the given row index.
     */
    public Object getValue(int index, String colName) {
        TVColConfig t = getConfig().getCol(colName);
        return getQresult().getValue(index, t.getField());
    }

    public Object getValue(int index, JQColumn c) {
        return getQresult().getValue(index, c);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public String toString() {
        return getQresult().toString();
    }

    public TableViewConfig getConfig() {
        return config;
    }

    public Result<?> getQresult() {
        return qresult;
    }

    /**
     * True only when the fetch returned more rows than the capped size, i.e. when the constructor
     * trimmed the page.
     */
    public boolean hasMoreInDB() {
        return size != qresult.size();
    }
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Both this and getDispValueFor return the raw value's toString(), with an empty string for
     * null; no column display formatting is applied here.
     */
    @Override
    public String getEditValueFor(int idx, String colName) {
        Object val = getValue(idx, colName);
        return val == null ? "" : val.toString();
    }

    @Override
    public String getDispValueFor(int idx, String colName) {
        Object val = getValue(idx, colName);
        return val == null ? "" : val.toString();
    }

    @Override
    public Object getData(int idx) {
        return qresult.get(idx);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFiltered() {
        return config.getReqState().isFiltered();
    }

    public boolean isFilteredNEmpty() {
        return isFiltered() && this.size() == 0;
    }

    public boolean isEmptyNotFiltered() {
        return (size() == 0) && (isFiltered() == false);
    }

    /**
     * Writes one name per configured column, in config.getCols() order, so that the names line up
     * with the values written by addRowValues.
     */
    public void addColumnNames(JSONWriter w) throws Exception {
        List<TVColConfig> colConfigs = config.getCols();
        for (TVColConfig tvc : colConfigs) {
            JQColumn jqc = tvc.getField();
            if (jqc instanceof JQColumn) {
                JQColumn c = (JQColumn) jqc;
                w.value(c.tpl());
            } else {
                w.value(jqc.getName().replace('.', '_'));
            }
        }
    }

    public void addRowValues(int rowIndex, JSONWriter w) throws Exception {
        List<TVColConfig> colConfigs = config.getCols();
        for (int j = 0; j < colConfigs.size(); j++) {
        TVColConfig f = colConfigs.get(j);
        // The value is read by position j, so the result's columns must be in the same order as
        // config.getCols(). Non-null values go through the column's getDispValue with the whole
        // record; nulls are written as JSON null.
        Object value =  qresult.getValue(rowIndex, j);
        if (value != null) {
            value = f.getDispValue(value, (Record) qresult.get(rowIndex));
        }
        w.value(value);
        }

    }

    /**
     * The CSV export URL is included for time-filter requests and for any request that is not
     * navigation. The grid config, table data and navigation details are always added, all built
     * by the request state from this result.
     */
    public JSONObject getAjaxResp(ActionModel m, boolean lazyLoadCount) throws Exception {
        JSONObject respJson = new JSONObject();
        if (config.getReqState().isTimeFilter()) {
            respJson.put("timeFilter", config.getReqState().advFilState.timeFil);
            respJson.put("csv", getConfig().exportAsCSVURL(m));
        } else if (!config.getReqState().isNav()) {
            respJson.put("csv", getConfig().exportAsCSVURL(m));
        }
        respJson.put("gridConfig", config.getReqState().getGridConfig(m, this));
        respJson.put("tbleData", config.getReqState().getJsonData(m, this));
        respJson.put("navDetails", config.getReqState().getNavDetails(m, this, lazyLoadCount));
        return respJson;
    }

    /**
     * Runs a fresh count query and returns it under the nav_total key.
     */
    public static JSONObject navCount(TableViewConfig tvConf) throws Exception {
        JSONObject respJson = new JSONObject();
        respJson.put(TableNavEnum.nav_total.name(), getCount(tvConf));
        return respJson;
    }

    public TableViewResult setLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
        return this;
    }

    public TableLayout layout() {
        return this.tableLayout;
    }

    /**
     * These generator methods delegate to the layout, so setLayout must have been called first.
     */
    public String genTable(ActionModel act) throws Exception {
        return tableLayout.genTable(act, this);
    }
    public String genTableWithHeader(ActionModel act, Boolean hideNav) throws Exception {
        return tableLayout.genHeaderTable(act, this, hideNav);
    }
    public String genTableWithHeader(ActionModel act, Boolean hideNav, Boolean includeTableOption) throws Exception {
        return tableLayout.genHeaderTable(act, this, hideNav, includeTableOption);
    }

}
