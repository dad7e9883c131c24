/*
 * Describes one filterable column of a table view and turns it into the JSON that a filter UI uses
 * to pick an input type and its choices. A constructor wraps a JQColumn, derives the filter key
 * (`table[column]` or the API parameter name), the field to select and the column metamodel. The
 * `$` methods are chained setters that adjust how the filter renders. `advFilters` then reads that
 * state to choose a `dtype` and may list values, sometimes by querying the column's table.
 * `getType` maps the same metamodel to a coarser API data type.
 */
package com.quametix.components.table;

import com.quametix.components.table.filter.FilterDataType;
import com.quametix.framework.api.FrameworkCols;
import com.quametix.framework.api.InputParam;
import com.quametix.framework.api.Resource;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQDerivedColumn;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.BooleanCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DateCol;
import com.quametix.framework.metamodel.DecimalCol;
import com.quametix.framework.metamodel.DoubleCol;
import com.quametix.framework.metamodel.EmailColumn;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.FkCol;
import com.quametix.framework.metamodel.IdCol;
import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.metamodel.LongCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TableWrap;
import com.quametix.framework.metamodel.TextCol;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.util.Inflector;
import com.quametix.framework.validation.ValidateErrorCodes;

import static com.quametix.components.table.filter.FilterDataType.Dtype.*;
import static com.quametix.framework.web.JspUtils.eh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.JoinProvider;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.impl.FieldAlias;
import org.jooq.impl.SelectImpl;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvFilterCondition {

    /**
     * Never reassigned; can be null only when built from an InputParam that has no column or names
     * the sort_by column.
     */
    final JQColumn jCol;
    Column col;      // [ENHANCEMENT] Its relook. WARN Temp Hack. need to find better way to cleanly expose meta-models

    String dispHeader;  // display name -- customer readable
    String fltCol;      // filter column name
    boolean isList = false;

    boolean isHavingCond = false;
    boolean multiple = false;

    /**
     * Optional WHERE clause applied to the value query that `advFilters` runs in list mode; left
     * null, every row of the table is listed.
     */
    Condition listFetchCond;

    /**
     * Resolved by `getField`: the aliased field underneath when `jCol` is a FieldAlias, otherwise
     * `jCol` itself.
     */
    Field field;        // can be same as col

    Enum selectedFil;
    Enum[] filters;
    Enum[] relativeCond;
    String groupHeader;

    boolean isDateReq;
    boolean autoComplete;
    String target;
    boolean visibleEnumEntries = false;

    public boolean disableGroupHeader = false;

    Map<JQTable, Map<Long, String>> listFieldPool; //For list type column to get values
    public boolean enableTime = true;

    public JoinProvider[] joins;
    public AdditionalCondition addtionalCondition;
    /**
     * Applied to enum columns in `advFilters` in a fixed order: visible-entry swap, then removals,
     * then additions, then `allowedEntries` replaces the whole result when non-empty.
     */
    List<EnumEntry> entriesToBeRemoved = new ArrayList<EnumEntry>();
    List<EnumEntry> entriesToBeAdded = new ArrayList<EnumEntry>();
    List<EnumEntry> allowedEntries = new ArrayList<>();
    private String placeHolder;

    /**
     * The group header defaults to the parent table's singular API name, and only when a parent
     * table exists; otherwise it stays null until `$groupHeader` is called.
     */
    public AdvFilterCondition(JQColumn jCol) {
        // ENHANCEMENT add a boolean that can be true only if class is of enumCol, BooleanCol etc..

        this.jCol = jCol;
        this.fltCol = setCol();
        this.field = getField();        // set col refs to field for select etc...
        this.dispHeader = jCol.getColMeta().displayName;
        JQTable t = jCol.getParTable();
        if (t != null) {
            $groupHeader(t);
        }
        col = jCol.getColMeta();
    }

    /**
     * A set `refCol` takes precedence over `col`. With neither usable, `jCol`, `field` and `col`
     * all end up null. Only this constructor fills the `api*` fields, and it leaves `dispHeader`
     * and `groupHeader` unset.
     */
    public AdvFilterCondition(InputParam ip) {
        if(ip.refCol != null) {
            this.jCol = ((JQTableColumn)ip.refCol.asJQCol()).getExternalCol();
        }
        else if(ip.col.asJQCol() == null || ip.col.equals(FrameworkCols.sort_by)) {
            this.jCol = null;
        }
        else {
            this.jCol = ((JQTableColumn)ip.col.asJQCol()).getExternalCol();
        }
        this.fltCol = setCol(ip);
        this.field = getField();        // set col refs to field for select etc...
    
        this.col = jCol!=null?(jCol).getColMeta():null;
        this.apiType = ip.type;
        this.apiIsMultiFilter = ip.multiVal;
        this.apiIsNullable = ip.supportPresenceOperator;
        this.apiColFilterHandled = ip.isFilterHandled;
        this.apiHandleDelete = ip.handleDelete;
        this.apiTblWithOriginHandle = ip.tblWithOriginHandle;
        this.apiResWithPesudoHandle = ip.resWithPseudoHandle;
        this.apiColWithOriginHandle = ip.colWithOriginHandle;
    }

    /**
     * Sets the default and allowed timed filters but, unlike the first constructor, leaves
     * `dispHeader` and `groupHeader` null.
     */
    public AdvFilterCondition(JQColumn jCol, Enum defaultFil, Enum[] filters) {
        // ENHANCEMENT add a boolean that can be true only if class is of enumCol, BooleanCol etc..

        this.jCol = jCol;
        this.fltCol = setCol();
        this.selectedFil = defaultFil;
        this.filters = filters;
        this.field = getField();        // set col refs to field for select etc...
        this.col = jCol.getColMeta();
    }
    /**
     * These flags and handles are copied from the InputParam in the second constructor; the other
     * constructors leave them at false or null.
     */
    boolean apiIsMultiFilter = false;
    boolean apiIsNullable = false;
    boolean apiColFilterHandled = false;
    boolean apiHandleDelete = false;
    JQTable apiTblWithOriginHandle;
    Resource apiResWithPesudoHandle;
    Field apiColWithOriginHandle;

    /**
     * Replaces the metamodel that `advFilters` and `getType` branch on, so the dtype can differ
     * from the one `jCol` itself would give.
     */
    public AdvFilterCondition $colMeta(Column _col) {
        this.col = _col;
        return this;
    }

    public final AdvFilterCondition $groupHeader(TableWrap table) {
        return $groupHeader(table.getMeta().getApiName().singular());
    }

    public AdvFilterCondition $groupHeader(String groupHeader) {
        this.groupHeader = groupHeader;
        return this;
    }

    public AdvFilterCondition $disableGroupHeader() {
        this.disableGroupHeader = true;
        return this;
    }

    public AdvFilterCondition $relativeCond( Enum[] relativeCond) {
        this.relativeCond = relativeCond;
        return this;
    }

    public AdvFilterCondition $additionalCond( AdditionalCondition additionalCond) {
        this.addtionalCondition = additionalCond;
        return this;
    }

    /**
     * To Set Multiple Filters 
     */
    public AdvFilterCondition $multiple() {
        this.multiple = true;
        return this;
    }

    /**
     * Read only by the date and timestamp branch of `advFilters`, where false selects a date-only
     * dtype instead of date-time.
     */
    public AdvFilterCondition $enableTime (boolean enableTime){
        //Default Value is true
        this.enableTime  = enableTime;
        return this;
    }
    
    /**
     * In list mode this skips the value query; `advFilters` instead emits the autocomplete flag
     * together with `target` and `placeHolder`.
     */
    public AdvFilterCondition $autoComplete() {
        this.autoComplete = true;
        return this;
    }
    
    
    /**
     * Passing null falls back to the wrapped column's own name.
     */
    public AdvFilterCondition $displayName(String dispName) {
        dispHeader = setDisp(dispName);
        return this;
    }

    public AdvFilterCondition $target(String target) {
        this.target = target;
        return this;
    }

    public AdvFilterCondition $placeHolder(String placeHolder) {
        this.placeHolder = placeHolder;
        return this;
    }

    public AdvFilterCondition $storeDate() {
        isDateReq = true;
        return this;
    }

    public AdvFilterCondition $list() {
        isList = true;
        return this;
    }
    /**
     * Enables list mode and restricts which rows of the column's table are offered as values.
     */
    public AdvFilterCondition $list(Condition listFetchCond) {
        this.listFetchCond = listFetchCond;
        isList = true;
        return this;
    }
    public AdvFilterCondition $having() {
        isHavingCond = true;
        return this;
    }

    public JQColumn getCol() {
        return jCol;
    }
    public AdvFilterCondition $joins(JoinProvider... joins) {
        this.joins = joins;
        return this;
    }
    
    public AdvFilterCondition $visibleEnumEntries(boolean visibleEntries) {
    	this.visibleEnumEntries = visibleEntries;
    	return this;
    }
    
    /**
     * Appends rather than replaces, so repeated calls accumulate; once non-empty, this list alone
     * decides the enum entries that `advFilters` emits.
     */
    public AdvFilterCondition $resetAndAddEntries(List<EnumEntry> toBeAdded) {
        allowedEntries.addAll(toBeAdded);
        return this;
    }
    
    /**
     * `removeAll` in `advFilters` drops every matching occurrence, so passing an entry twice has
     * no further effect.
     */
    public AdvFilterCondition $entriesToBeRemoved(EnumEntry... enumEntries) {
    	entriesToBeRemoved.addAll(Arrays.asList(enumEntries));
    	return this;
    }
    
    public AdvFilterCondition $entriesToBeAdded(List<EnumEntry> enumEntries) {
        entriesToBeAdded.addAll(enumEntries);
        return this;
    }

    public String fltCol() {
        return fltCol;
    }

    public boolean getIsHavingCond() {
        return isHavingCond;
    }

    public boolean getIsMultiCond() {
        return multiple;
    }

    public String getColName() {
        return jCol.getFullName();
    }

    public String getDispHeader() {
        return dispHeader;
    }

    /**
     * When `jCol` is null, the instanceof test fails and null is returned.
     */
    private Field getField() {
        return (jCol instanceof FieldAlias) ? (Field) ((FieldAlias) jCol).aliasProvider.getAliasProvider() : jCol;
    }

    private String setCol(InputParam param) {
        return getParamName(param);
    }

    private String setCol() {
        return getColName(jCol);
    }

    /**
     * A derived column is keyed by its metamodel column name, any other column by its parent
     * metamodel's name. For example, a column named `status` whose parent metamodel is named
     * `ticket` yields `ticket[status]`.
     */
    public static String getColName(JQColumn c) {
        if (c instanceof JQDerivedColumn)
            return c.getColMeta().getColName() + "[" + c.getName() + "]";
        else
            return c.getColMeta().parMeta.getName() + "[" + c.getName() + "]";
    }

    /**
     * The sort_by column always uses that column's own string form, whatever the parameter reports
     * as its name.
     */
    public static String getParamName(InputParam ip){
        if(ip.col.equals(FrameworkCols.sort_by)){
            return FrameworkCols.sort_by.toString();
        }
        return ip.getParamName();
    }

    private String setDisp(String dispName) {
        return dispName == null ? jCol.getName() : dispName;
    }

    public Enum[] getTimedFilters() {
        return filters;
    }

    public Enum getSelectedFilter() {
        return selectedFil;
    }

    /**
     * Any failure in the lookup, including an unknown code, becomes a CBParamException, and the
     * previous selection is kept.
     */
    public void setSelectedFilter(String value) {
        try {
            TimedFilter.Filter filter = TimedFilter.Filter.get(value);
            this.selectedFil = filter;
        } catch (Exception ex) {
            throw new CBParamException(value, ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
        }
    }

    /**
     * Branches on the metamodel in `col`, not on `jCol`. A column with `allowedVals` is handled as
     * a fixed list before any type test, so even an enum column with allowed values takes that
     * path.
     */
    public JSONObject advFilters() throws Exception {
        JSONObject filVal = new JSONObject();

        filVal.put("disp_name", eh(dispHeader));

        // Each value is sent both as its edit form and as an HTML-escaped display string.
        if (col.allowedVals != null) { // Return "FIXED" list of values for a column.
            // Allowed values are listed first, followed by archived ones
            filVal.put("dtype", col.isNullable() ? dtList.displayName() : dtListNotNull.displayName());
            JSONArray eVal = new JSONArray();
            for (Object val : col.allowedVals) {
                JSONObject e = new JSONObject();
                e.put("val", col.getEditVal(val));
                e.put("dis_name", eh(col.getDispValue(val)));
                eVal.put(e);
            }
            if (col.archivedAllowedVals != null) {
                for (Object val : col.archivedAllowedVals) {
                    JSONObject e = new JSONObject();
                    e.put("val", col.getEditVal(val));
                    e.put("dis_name", eh(col.getDispValue(val)));
                    eVal.put(e);
                }
            }
            filVal.put("lvalues", eVal);
        }

        else if (col instanceof EnumColumn) {
            JSONArray eVal = new JSONArray();

            List<EnumEntry> enumEntries = new ArrayList<EnumEntry>();
            enumEntries.addAll(((EnumColumn) col).getEntries());

             // The dtype is chosen from the column's full entry count before visibility, removals,
             // additions or `allowedEntries` apply. So three entries with one removed still yield
             // a multi-select type for the two that remain.
             if(enumEntries.size() > 2){
                 filVal.put("dtype", col.isNullable() ? dtMultiSelect.displayName() : dtMultiSelectNullable.displayName());
             } else {
                 filVal.put("dtype", col.isNullable() ? dtList.displayName() : dtListNotNull.displayName());
             }
             
             // This swaps in the column's visible entries in place of the copy, so the removals
             // and additions that follow work on that list.
             if(visibleEnumEntries){
            	 enumEntries=((EnumColumn) col).visibleEntries();
             }
             if(!entriesToBeRemoved.isEmpty()) {
        		enumEntries.removeAll(entriesToBeRemoved);
             }
             if(entriesToBeAdded.size() > 0) {
            	enumEntries.addAll(entriesToBeAdded);
             }
             if(!allowedEntries.isEmpty()) {
                enumEntries = allowedEntries;
            }

            for (EnumEntry entry : enumEntries) {
                JSONObject e = new JSONObject();
                e.put("val", entry.getValue());
                e.put("dis_name", entry.getDisplayName());
                eVal.put(e);
            }
            filVal.put("lvalues", eVal);

        } else if (col instanceof StringCol ||  col instanceof EmailColumn || col instanceof TextCol) {
            // With `$multiple()`, string columns always get the plain string dtype, whatever their
            // nullability.
            if(!multiple) {
                filVal.put("dtype", col.isNullable() ? dtString.displayName() : dtStringNotNull.displayName());
            }
            else{
                filVal.put("dtype", dtString.displayName());
            }

        } else if (col instanceof TimestampCol || col instanceof DateCol) {

            if (enableTime) {
                filVal.put("dtype", col.isNullable() ? dtDateTime.displayName() : dtDateTimeNotNull.displayName());
            } else {
                filVal.put("dtype", col.isNullable() ? dtDate.displayName() : dtDateNotNull.displayName());
            }

            // Every relative condition must be a TimedFilter.Filter, or the cast below throws.
            // Each is sent as its code and display name under `clvalues`, apart from `lvalues`.
            if (relativeCond != null && relativeCond.length > 0){
                JSONArray eVal = new JSONArray();
                for (Enum entry : relativeCond) {
                    TimedFilter.Filter f = (TimedFilter.Filter) entry;
                    JSONObject e = new JSONObject();
                    e.put("val", f.code);
                    e.put("dis_name", f.dispName);
                    eVal.put(e);
                }

                filVal.put("clvalues", eVal);
            }

        } else if (col instanceof IntegerCol || col instanceof LongCol || col instanceof IdCol || col instanceof FkCol) {

            // List mode needs `jCol` to be a JQTableColumn whose parent metamodel is a Table,
            // because both casts below depend on it.
            if (isList) {
                if (!autoComplete) {
                    JQTableColumn tc = (JQTableColumn) jCol;  // tc stands for table column, will fetch only id
                    // Each value is paired with the table's named id column, which supplies the
                    // label shown to the user.
                    JQTableColumn namedCol = (JQTableColumn) ((Table) tc.getColMeta().parMeta).getNamedIdCol().asJQCol();

                    JSONArray list = new JSONArray();

                    // Rebuilt on every call, so it only holds the table's rows as of the most
                    // recent `advFilters` run.
                    listFieldPool = new HashMap<JQTable, Map<Long, String>>();
                    Map<Long, String> tabledetails = new HashMap<Long, String>();
                    SelectImpl q = (SelectImpl) SqlUtils.Sql()
                            .select(tc, namedCol)
                            .from(tc.getTable());
                    if (listFetchCond != null) {
                        q.where(listFetchCond);
                    }
                    Result<Record> res = q.fetch();
                    for (Record r : res) {
                        JSONObject val = new JSONObject();
                        val.put("val", r.getValue(tc));
                        val.put("dis_name", eh(r.getValue(namedCol)));
                        list.put(val);

                        // Filled alongside the JSON list as an id-to-name map for the same rows; a
                        // repeated id keeps the name from the last row.
                        tabledetails.put(r.getValueAsLong(tc), r.getValueAsString(namedCol));
                    }
                    // Without `$multiple()`, more than two rows selects a multi-select type and
                    // two or fewer a single list; with `$multiple()`, the dtype is always `dtMul`.
                    // For example, a query returning 2 rows gives `dtList`.
                    if(!multiple) {
                        if(list.length() > 2){
                            filVal.put("dtype", col.isNullable() ? dtMultiSelect.displayName() : dtMultiSelectNullable.displayName());
                        }
                        else {
                            filVal.put("dtype", col.isNullable() ? dtList.displayName() : dtList.displayName());
                        }
                    }
                    else{
                        filVal.put("dtype", dtMul.displayName());
                    }
                    listFieldPool.put((JQTable) tc.getTable(), tabledetails);
                    filVal.put("lvalues", list);
                } else {
                    // No query runs here, so no `lvalues` are emitted and `listFieldPool` is left
                    // as it was.
                    if(!multiple) {
                        filVal.put("dtype", col.isNullable() ? dtMultiSelect.displayName() : dtMultiSelectNullable.displayName());
                    }
                    else{
                        filVal.put("dtype", dtMul.displayName());
                    }

                    filVal.put("autocomplete", true);
                    filVal.put("target", target);
                    filVal.put("placeHolder", placeHolder);
                }

            } else
                filVal.put("dtype", (col.isNullable() || col instanceof IdCol) ? dtInteger.displayName() : dtIntegerNotNull.displayName());

        } else if (col instanceof DoubleCol || col instanceof DecimalCol) {
            filVal.put("dtype", col.isNullable() ? dtDouble.displayName() : dtDoubleNotNull.displayName());

        } else if (col instanceof BaseMoneyCol) {
            filVal.put("dtype", col.isNullable() ? dtMoney.displayName() : dtMoneyNotNull.displayName());

        } else if (col instanceof BooleanCol) {
            // Boolean filters are offered as a two-item list whose values are the strings `true`
            // and `false`.
            filVal.put("dtype", col.isNullable() ? dtList.displayName() : dtListNotNull.displayName());

            JSONArray eVal = new JSONArray();
            JSONObject e = new JSONObject();
            e.put("val", "true");
            e.put("dis_name", "True");
            eVal.put(e);
            JSONObject e1 = new JSONObject();
            e1.put("val", "false");
            e1.put("dis_name", "False");
            eVal.put(e1);

            filVal.put("lvalues", eVal);
        }
        // The description always comes from `jCol`'s own metamodel, even when `$colMeta` has
        // replaced `col`.
        filVal.put("desc", jCol.getColMeta().getDesc());
        // When disabled, no `groupHeader` key is written; otherwise each word of the header is
        // capitalized first.
        if (!disableGroupHeader) {
            filVal.put("groupHeader", groupHeader !=null? Inflector.capitalizeFirstLetterInWord(groupHeader) : groupHeader);
        }
        return filVal;
    }

    /**
     * Receives the column, the condition string, the condition built for the column and the
     * expected values, and returns a condition to use for that filter.
     */
    public interface AdditionalCondition {

        Condition getAdditionalCondition(Column col ,String condString, Condition colCond, List expectedValues) throws Exception ;
    }

 //----API Filter Column Support----

    FilterDataType.Dtype  apiType;

    /**
     * Earlier branches return, so the missing `else` before the numeric test does not change the
     * result. Any unlisted column type falls back to `dtString`, the same as when `col` is null.
     */
    public FilterDataType.Dtype getType() {
        if (col instanceof StringCol || col instanceof TextCol || col instanceof com.quametix.framework.metamodel.EmailColumn) {
            return apiString;
        } else if (col instanceof EnumColumn) {
            return apiEnum;
        } if (col instanceof IntegerCol || col instanceof DoubleCol|| col instanceof LongCol|| col instanceof IdCol || col instanceof FkCol || col instanceof BaseMoneyCol) {
            return apiNumeric;
        } else if (col instanceof TimestampCol || col instanceof DateCol) {
            return apiTimeStamp;
        } else if (col instanceof BooleanCol) {
            return apiBoolean;
        } else {
            return dtString;
        }
    }


}
