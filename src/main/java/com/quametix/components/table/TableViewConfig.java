/*
 * Builds the configuration of a paged, sortable, filterable table view: the main select query,
 * display columns keyed by name, extra data columns, row actions, table options, child queries and
 * optional joins. A caller sets the query with select and adds columns and options through the
 * fluent $-methods. It then creates request state from request parameters, which also feeds the
 * advanced filter state. composeQuery then gives the optional joins the visible or all columns,
 * the filter state and the data columns. The same state builds CSV export URLs, and export writes
 * the table out through ExportCSV.
 */
package com.quametix.components.table;

import com.quametix.components.table.tags.ExportCSV;
import com.quametix.framework.api.ParamProvider;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQDerivedColumn;
import com.quametix.framework.jooq.JQFkInfo;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.UniqueMap;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Route;
import com.quametix.framework.web.RouteImpl;
import com.quametix.framework.web.URLBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.SortOrder;
import org.jooq.impl.AbstractSubSelect;
import org.jooq.impl.SelectImpl;

public class TableViewConfig {
    public final String name;
    private SelectImpl query;

    /**
     * Lookup by column name, kept alongside the ordered cols list; add, replaceCols and setCols
     * update both.
     */
    private UniqueMap<String, TVColConfig> colMap = new UniqueMap<>("Column");
    private List<TVColConfig> cols = new ArrayList<>();
    public List<JQColumn> dataCols = new ArrayList();
    public Action tblAction = Action.DATA_FETCH;
    public AdvFilConfig advFilConfig;
    protected TVRequestState state;
    private boolean dataColSize;
    public int limit = 10;
    public int smartFetch = 2; //number of extra records fetched for pagination
    public boolean isCountReq = false;
    public String exportURL;

    public TableViewConfig(String name) {
        this.name = name;
        // optJoins is already created here, because field initializers run before the constructor
        // body.
        advFilConfig = new AdvFilConfig(optJoins);
    }
    public List<TableRowAction> rowActions = new ArrayList<>();
    public TableOption tableOpt = new TableOption();

    public JQTable mainTable;
    public List<ChildQuery> childQueries = new ArrayList<>();
    public ViewConfig view;
    public OptionalJoins optJoins = new OptionalJoins();

    public TableViewConfig select(SelectImpl query) {
        // Only one query may be set; once mainTable is known, a second call throws.
        if (mainTable != null) {
            throw new UnsupportedOperationException("To be fixed");
        }
        this.query = query;
        // The main table is the first FROM entry; the casts expect a SelectImpl whose inner query
        // is an AbstractSubSelect with a JQTable in first place.
        mainTable = (JQTable) ((AbstractSubSelect) (Object) query.getQuery()).getFrom().get(0);
        return this;
    }

    public SelectImpl getQuery() {
        // Lazily creates an empty select so $c works without select; mainTable stays null in that
        // case.
        if (query == null) {
            query = (SelectImpl) SqlUtils.Sql().select();
        }
        return query;
    }

    public TVColConfig getCol(String colname) {
        return colMap.get(colname);
    }

    public TVColConfig getCol(JQColumn jqCol) {
        TVColConfig toRet = colMap.get(jqCol.getFullName());
        // Unlike getCol(String), this overload stops through assert_ when no column is registered
        // under the full name.
        GlobalUtil.assert_(toRet != null, "No TVColConfig available with name [" + jqCol.getFullName() + "]");
        return toRet;
    }

    public void createReqState(HttpServletRequest req) throws Exception {
        createState(new ParamProvider.HttpReqParamProvider(req));
    }

    public void createReqState(HttpServletRequest req,boolean skipFilters) throws Exception {
        createState(new ParamProvider.HttpReqParamProvider(req),skipFilters);
    }

    public void createState(ParamProvider.HttpReqParamProvider req) throws Exception {
        createReqState(req);
    }

    public void createState(ParamProvider.HttpReqParamProvider req,boolean skipFilters) throws Exception {
        createReqState(req,skipFilters);
    }

    public void createReqState(ParamProvider req) throws Exception {
        // Each call replaces the state with a fresh TVRequestState; the filter state gets the main
        // query before request parameters are applied.
        state = new TVRequestState(this);
        state.advFilState.select(query);
        state.updateState(req);
    }

    public void createReqState(ParamProvider req,boolean skipFilters) throws Exception {
        state = new TVRequestState(this);
        state.advFilState.select(query);
        state.updateState(req,skipFilters,tblAction == Action.KEY_FETCH);
    }

    public void createReqStateWithoutFilters(HttpServletRequest req) throws Exception {
        state = new TVRequestState(this);
        state.advFilState.select(query);
        // Same sequence as the other builders, but always passes true as the skip flag that the
        // two-argument variant takes as skipFilters.
        state.updateState(new ParamProvider.HttpReqParamProvider(req), true);
    }

    public Map<String, TVColConfig> getColMap() {
        return colMap.getInnerMap();
    }

    public List<TVSortColConfig> getSortCols() {
        return tableOpt.sortCols;
    }

    public TVSortColConfig getDefaultSortCol() {
        return tableOpt.defaultSort;
    }

    public TVRequestState getReqState() {
        return state;
    }

    public List<TVColConfig> getCols() {
        return cols;
    }

    public TVColConfig $c(JQColumn f) {
        return $c(getQuery(), f);
    }

    public TVColConfig $c(SelectImpl sql, JQColumn f) {
        TVColConfig col = new TVColConfig(f);
        this.add(col);
        // Compares select objects by reference: a column counts as child-query based only when
        // added to a select other than the main query, and only then is it selected there;
        // main-query columns are not added to the select here.
        col.isChildQueryBased = sql != query;
        if (col.isChildQueryBased) {
            sql.select(f);
        }
        JQColumn currencyCol = null;
        // Money columns get a currency column: for a derived money column from its derived-from
        // table, which must be non-null, otherwise from the parent table when the metadata is a
        // BaseMoneyCol.
        if (f instanceof JQDerivedColumn && ((JQDerivedColumn) f).isMoneyCol()) {
            currencyCol = GlobalUtil.nc(((JQDerivedColumn) f).derivedFromTbl, "Currency column not present for " + f.getFullName()).currencyCol();
        } else if (f.getColMeta() instanceof BaseMoneyCol) {
            currencyCol = f.getParTable().currencyCol();
        }
        if (currencyCol != null) {
            // The currency column drives moneyWithCode formatting and is fetched as a data column
            // even when not displayed.
            col.$currencyCol(currencyCol).$formatter(Formatters.moneyWithCode);
            addAsDataCol(currencyCol);
        }
        return col;
    }

    public void add(TVColConfig tv) {
        colMap.put(tv.getColName(), tv);
        cols.add(tv);
    }

    public void replaceCols(List<TVColConfig> newCols) {
        // Rebuilds both the list and the lookup map so they stay in step; columns missing from
        // newCols are dropped.
        this.cols = new ArrayList<>();
        this.colMap = new UniqueMap<>("Column");
        for (TVColConfig col : newCols) {
            add(col);
        }
    }

    public TableViewConfig $dCol(JQColumn... fields) {
        Collections.addAll(this.dataCols, fields);
        return this;
    }

    public TVColConfig $c(Field f, String alias) {
        return $c(new JQDerivedColumn(f, alias));
    }

    public TVColConfig $constCol(String alias, Object value) {
        return $c(new JQDerivedColumn(SqlUtils.fldConst(value), alias));
    }

    //Override column
    public TVColConfig $oc(JQColumn f) {
        // Returns the column already added with $c so its settings can be changed; it stops
        // through assert_ if the column was never added.
        return this.getCol(f);
    }

    public TableRowAction $rowAction(Route r) {
        // Uses the route's id columns as the link key columns, which needs a RouteImpl.
        return $rowAction(r, ((RouteImpl) r).getIdCols().toArray(new JQTableColumn[0]));
    }

    public TableRowAction $rowAction(Route r, JQTableColumn... col) {
        return $rowAction(new RouteLink((RouteImpl) r, col));
    }

    public TableRowAction $rowAction(TableLinkConfig linkConfig) {
        TableRowAction rowAct = new TableRowAction(linkConfig);
        this.rowActions.add(rowAct);
        return rowAct;
    }

    public TableViewConfig $searcheable(JQColumn... cols) {
        this.tableOpt.searcheableCol.addAll(Arrays.asList(cols));
        return this;
    }

    public TableViewConfig $searchPlaceHolder(String value) {
        this.tableOpt.searchPlaceHolder = value;
        return this;
    }

    public TableViewConfig $sortby(JQColumn f) {
        if (tableOpt.sortCols == null) {
            tableOpt.sortCols = new ArrayList<>();
        }
        // The column must already be added with $c, since its header labels both sort entries;
        // each call adds one ascending and one descending option.
        String prefix = this.colMap.get(f.getFullName()).getDispHeader();
        tableOpt.sortCols.add(new TVSortColConfig(f, SortOrder.ASC).$disp(prefix));
        tableOpt.sortCols.add(new TVSortColConfig(f, SortOrder.DESC).$disp(prefix));
        return this;
    }

    public TableViewConfig $defaultsort(JQColumn f, SortOrder o) {
        // Replaces any earlier default; the column need not appear in sortCols.
        tableOpt.defaultSort = new TVSortColConfig(f, o);
        return this;
    }

    public TableViewConfig $limit(int limit) {
        this.limit = limit;
        return this;
    }

    public TableViewConfig $smartFetch(int smartFetchCount) {
        this.smartFetch = smartFetchCount;
        return this;
    }

    public TableViewConfig $groupby(Field groupBy) {
        this.advFilConfig.groupBy = groupBy;
        this.advFilConfig.addGroupBy = true;
        return this;
    }

    public TableViewConfig $exportURL(String url){
        this.exportURL = url;
        return this;
    }

    public enum Action {
        INITIAL_VIEW, DATA_FETCH, NAV_COUNT, EXPORT, KEY_FETCH
    }

    public int getRealLimit() {
        // Rows requested per fetch are the page size plus the smartFetch extra rows plus one; with
        // the defaults that is 10 + 2 + 1 = 13.
        return limit + smartFetch + 1;
    }

    public String exportAsCSVURL(ActionModel act) {
        String urlPrefix = exportURL;
        // Without an explicit export URL, the current path with tbl_export_as=CSV is used.
        if(urlPrefix == null) {
            urlPrefix = new URLBuilder().path(act.getCurrentPath()).p("tbl_export_as", "CSV").gen();
        }
        // The request state appends its parameters, so a createReqState call must come first or
        // getReqState returns null.
        StringBuilder s = getReqState().url(urlPrefix);
        act.genAdditionalInputs(s);
        return s.toString();
    }

    public void export(HttpServletResponse resp) throws Exception {
        // Headers are set before the writer is obtained and the rows are written.
        ExportCSV.addHeaders(resp, name);
        new ExportCSV(this, resp.getWriter()).exportCSV();
    }

    public void setColSizeType(boolean colSizeType) {
        this.dataColSize = colSizeType;
    }

    public boolean getColSizeType() {
        return dataColSize;
    }

    public void setCols(JQColumn f) {
        // Registers a column like add, but without the child-query and currency handling of $c.
        TVColConfig col = new TVColConfig(f);
        this.colMap.put(col.getColName(), col);
        cols.add(col);
    }


    public void setCols(Field f, String alias) {
        setCols(new JQDerivedColumn(f, alias));
    }

    // Child

    public ChildQuery $childTable(JQFkInfo info) {
        ChildQuery cq = new ChildQuery(info);
        childQueries.add(cq);
        return cq;
    }

    public ChildQuery $childTableWithLeftJoin(JQFkInfo info, org.jooq.Condition... c) {
        ChildQuery cq = new ChildQuery(info, c);
        childQueries.add(cq);
        return cq;
    }

    public void composeQuery() {
        optJoins.setQuery(query);
        // For exports, or when no view is set, all configured columns drive the joins; otherwise
        // only the view's visible column groups do.
        if (view != null && tblAction != Action.EXPORT) {
            for (ArrayList<TVColConfig> viewCols : view.visibleCols.values()) {
                optJoins.addCols(viewCols);
            }
        } else {
            optJoins.addCols(this.getCols());
        }
        // Filter state exists only after createReqState, so composing earlier leaves filter joins
        // out.
        if (this.state != null && this.state.advFilState != null) {
            optJoins.addFilterState(this.state.advFilState);
        }

        optJoins.addDataColsIfTablePresent(dataCols);
    }
    
    private void addAsDataCol(JQColumn currencyCol) {
        // Keeps a currency column shared by several money columns from being added more than once.
        if(!dataCols.contains(currencyCol)) {
            $dCol(currencyCol);
        }
    }

}
