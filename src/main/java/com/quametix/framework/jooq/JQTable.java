/*
 * Wraps a jOOQ table around the metadata that TableStore holds under the same name, and gives
 * typed fetch, insert, update and delete helpers for records of type R. The constructor only sizes
 * the column list; each createCol call then places a column at its metadata index and notes which
 * column is the segment, delete-flag, currency or a money column. The static t method registers
 * the table and its created columns with their metadata through jqTable and jqCol, and the
 * primary-key helpers reach jOOQ columns through the metadata's asJQCol. Selects, updates and
 * deletes are built with SqlUtils.Sql(); record inserts and updates go through the metadata's ORM.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.api.ApiDefnUtils;
import com.quametix.framework.api.Resource;
import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DeleteFlagConfig;
import com.quametix.framework.metamodel.ForeignKey;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TableStore;
import com.quametix.framework.metamodel.TableWrap;
import com.quametix.framework.pojo.PojoList;
import com.quametix.framework.util.DateUtils;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jooq.Condition;
import org.jooq.DataType;
import org.jooq.DeleteWhereStep;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SimpleSelectConditionStep;
import org.jooq.SimpleSelectWhereStep;
import org.jooq.SortField;
import org.jooq.UpdateSetStep;
import org.jooq.impl.TableImpl;
import org.jooq.util.mysql.MySQLDataType;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JQTable<R extends JQRecord> extends TableImpl<R> implements TableWrap
{
    /**
     * Looked up once, in the constructor, from TableStore by the table name passed to super.
     */
    final private Table tblMeta;
    /**
     * Kept in metadata column-index order so that getJQColFor can index it directly.
     */
    final private List<JQTableColumn<R,?,?>> cols;
    private JQTableColumn segmentCol;
    private JQTableColumn delFlagCol;
    /**
     * An unmodifiable view over cols, not a copy, so it also shows columns added later by
     * createCol.
     */
    public final List<JQTableColumn<R,?,?>> ALL;
    public final Class<R> recordType;
    private JQTableColumn currencyCol;
    /**
     * Stays the shared immutable empty list when the metadata lists no money columns; otherwise
     * the constructor replaces it with a list sized to their count.
     */
    private List<JQTableColumn> moneyCols = Collections.EMPTY_LIST;

    /**
     * Max number of records that can be fetched by dbFetchList API.
     */
    public static final int DB_FETCH_SIZE = 1250;

    public JQTable(String name,Class<R> recordType) {
        super(name);
        this.recordType = recordType;
        tblMeta = TableStore._inst.getTable(name);
        // Only the capacity is set here; the list starts empty and is filled by createCol.
        cols = new ArrayList<JQTableColumn<R,?,?>>(tblMeta.getCols().size());
        ALL = Collections.unmodifiableList(cols);
        this.moneyCols = tblMeta.getMoneyCols().isEmpty() ? Collections.EMPTY_LIST : new ArrayList<JQTableColumn>(tblMeta.getMoneyCols().size());
    }
    @Override
    public Table getMeta() {
        return tblMeta;
    }
    
    public JQTableColumn createCol(String name){
        Column c = tblMeta.getColumn(name);
        DataType d = MySQLDataType.getDataType(c.getJavaType()); 
        // The column goes in at its metadata index, and ArrayList.add(index, x) needs index <=
        // current size, so columns must be created in ascending index order; creating index 2
        // while only index 0 exists throws IndexOutOfBoundsException.
        JQTableColumn jqc =new JQTableColumn(name, c, d,this);
        //To do -- can put the segment col name in Column class instead.
        cols.add(c.getColIndex(), jqc);
        // Metadata columns are matched by identity, not by name.
        if(c == tblMeta.getSegmentCol()){
            this.segmentCol = jqc;
        }
        // A column can be both segment and delete flag, but a delete-flag column is never also
        // taken as currency or money, and the currency column is never added to moneyCols.
        if(c == tblMeta.getDelFlagCol()){
            this.delFlagCol = jqc;
        }
        else if(c == tblMeta.getCurrencyCol()){
            this.currencyCol = jqc;
        }
        else if(c instanceof BaseMoneyCol){
            moneyCols.add(jqc);
        }
        return jqc;
    }
    
    /**
     * Fetches a list of records.
     * @return List of records
     */
    public  PojoList<R> dbFetchList(int offset, int limit) throws SQLException {
        // jOOQ's limit(offset, limit) takes the offset first; this variant has no DB_FETCH_SIZE
        // check.
        return sqlSelect().limit(offset, limit).fetchInto(SqlUtils.pojoList());
    }

    public  PojoList<R> dbFetchList(Condition cond, int offset, int limit) throws SQLException {
        return sqlSelect().where(cond).limit(offset, limit).fetchInto(SqlUtils.pojoList());
    }

    public  PojoList<R> dbFetchAll(SortField ... fields) throws SQLException {
        return sqlSelect().orderBy(fields).fetchInto(SqlUtils.pojoList());
    }

    public  PojoList<R> dbFetchAll(Condition cond, SortField ... fields) throws SQLException {
        return sqlSelect().where(cond).orderBy(fields).fetchInto(SqlUtils.pojoList());
    }

    public  PojoList<R> dbFetchList(Condition ... conditions) throws SQLException {
        PojoList<R> toRet = sqlWhere(conditions).fetchInto(SqlUtils.pojoList());
        // The check runs after all rows are loaded: 1250 rows pass, 1251 fail the assertion.
        GlobalUtil.assert_(toRet.size() <= DB_FETCH_SIZE, "Number of rows [" + toRet.size() + "] fetched from DB is too large");
        return toRet;
    }

    public  PojoList<R> dbFetchList(Condition[] conditions, SortField[] sortFields) throws SQLException {
        PojoList<R> toRet = sqlWhere(conditions).orderBy(sortFields).fetchInto(SqlUtils.pojoList());
        GlobalUtil.assert_(toRet.size() <= DB_FETCH_SIZE, "Number of rows [" + toRet.size() + "] fetched from DB is too large");
        return toRet;
    }

    public R dbFetchOne(Condition ... conditions) throws SQLException {
        // jOOQ's fetchOne gives null for no row and fails on more than one; the fetchAny variants
        // below return the first row instead.
        return (R)sqlWhere(conditions).fetchOne();
    }

    public R dbFetchAny(Condition ... conditions) throws SQLException {
        return (R)sqlWhere(conditions).fetchAny();
    }
    
    public R dbFetchAny(Condition[] conditions, SortField[] sortFields) throws SQLException {
        return sqlSelect().where(conditions).orderBy(sortFields).fetchAny();
    }

    private SimpleSelectConditionStep<R> sqlWhere(Condition... conditions) {
        return sqlSelect().where(conditions);
    }
    
    public R createInstance() {
        return (R)getMeta().getHelper().createNewInstance();
    }

    /**
     * Matches the parent by table name, takes the first matching key, and builds a one-side info
     * with null tables and isParentSide true; null when no key points to tableName.
     */
    public JQFkInfo fkInfoForTable(String tableName) {
        for(ForeignKey fk : tblMeta.getForeignKeys()){
            if(fk.getParentTable().getName().equals(tableName)){
                return new JQFkInfo.JQFkOneSide(null,null,fk,true);
            }
        }
        return null;
    }

    /**
     * t1 is the table the relation is viewed from and t2 the other one. The child's keys are
     * searched for one whose parent metadata is the parent's metadata object; the first hit gives
     * a one-side info when seen from the parent or when the key acts as a primary key, and a
     * many-side info otherwise. Null when none match.
     */
    public static JQFkInfo fkInfo(JQTable child, JQTable parent, boolean isParentSide) {
        JQTable t1 = isParentSide ? parent: child;
        JQTable t2 = !isParentSide ? parent : child;
        Table childMeta = child.tblMeta, parentMeta = parent.tblMeta;
        List<ForeignKey> foreignKeys = childMeta.getForeignKeys();
        for(ForeignKey fk : foreignKeys) {
            if(fk.getParentTable() == parentMeta){
                return (isParentSide || fk.isActsAsPK()) ? new JQFkInfo.JQFkOneSide(t1, t2, fk, isParentSide) :
                        new JQFkInfo.JQFkManySide(t1, t2, fk);
            }
        }
        return null;
    }

    public JQTableColumn singlePKCol() {
        List<Column> pkCols = getMeta().getPk().getCols();
        // Fails the assertion for tables with a composite or missing primary key.
        GlobalUtil.assert_(pkCols.size() == 1);
        return (JQTableColumn)pkCols.get(0).asJQCol();
    }
    
    public UpdateSetStep sqlUpdate() {
        return SqlUtils.Sql().update(this);
    }
    
    public SimpleSelectWhereStep<R> sqlSelect() {
        return SqlUtils.Sql().selectFrom(this);
    }

    /**
     * Copies values field by field for this table's own fields, so r must carry every one of them.
     */
    public R create(Record r) {
        R rec = neww();
        for (Field f : getFields()) {
            rec.setValue(f, r.getValue(f));
        }
        return rec;
    }

    public R create(ResultSet rs) throws Exception {
        R rec = neww();
        for (Field f : getFields()) {
            // Reads each value by the column's full name, as in table.column, so the ResultSet
            // must label its columns that way.
            String fullName = ((JQTableColumn) f).getFullName();
            rec.setValue(f,rs.getObject(fullName));
        }
        return rec;
    }
    
    public PojoList<R> create(Result<Record> rlist) throws Exception {
        PojoList<R> l = SqlUtils.pojoList();
        for (Record r : rlist) {
            l.add(create(r));
        }
        return l;
    }
    
    public PojoList<R> create(List<Record> rlist) throws Exception {
        PojoList<R> l = SqlUtils.pojoList();
        for (Record r : rlist) {
            l.add(create(r));
        }
        return l;
    }

    public DeleteWhereStep sqlDelete() {
        return SqlUtils.Sql().delete(this);
    }

    public JQTableColumn segmentCol(){
        return segmentCol;
    }
    
    public JQTableColumn delFlagCol(){
        return delFlagCol;
    }
    
    /**
     * Builds the record reflectively, so R needs an accessible no-argument constructor; checked
     * failures are rethrown as runtime exceptions.
     */
    public R neww(){
        try {
            return getRecordType().newInstance();
        } catch(Exception ex){
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /**
     * Keys are taken in primary-key column order and ANDed: for a key (a, b) and keys (1, 2) the
     * result is a = 1 AND b = 2. Fewer keys than key columns throws
     * ArrayIndexOutOfBoundsException, extra keys are ignored, and with no key columns the result
     * is null.
     */
    protected Condition pkCondition(Object... keys) {
        Condition cond = null;
        int idx = 0;
        for (Column c : (List<Column>) getMeta().getPk().getCols()) {
            Condition cond1 = ((JQTableColumn) c.asJQCol()).equal(keys[idx++]);
            cond = cond != null ? cond.and(cond1) : cond1;
        }
        return cond;
    }

    /**
     * Calls that pass only Condition arguments resolve to dbFetchOne(Condition...), the more
     * specific overload, not to this primary-key lookup.
     */
    public R dbFetchOne(Object... keys) throws Exception {
        return SqlUtils.Sql().selectFrom(this).where(pkCondition(keys)).fetchOne();
    }

    public R dbFetchOneReqTrue(Object... keys) throws Exception {
        R r = dbFetchOne(keys);
        if (r != null) return r;
        // A missing row becomes the RESOURCE_NOT_FOUND web error, not a null.
        throw WebErrorCodes.RESOURCE_NOT_FOUND.err();
    }

    public void dbInsert(R inst) throws Exception {
        getMeta().getORM().dbInsert(inst);
    }

    public int dbUpdate(R inst) throws Exception {
        return getMeta().getORM().dbUpdate(inst);
    }

    public int dbInsertOrUpdate(R inst) throws Exception {
        return getMeta().getORM().dbInsertOrUpdate(inst);
    }

    public <T> int dbUpdate(Condition c, JQTableColumn<R,T,?> col, T val) throws Exception {
        // The value is sent as a bind value and only rows matching c are changed; the return is
        // the affected row count.
        return sqlUpdate().set(col, SqlUtils.Sql().val(val)).where(c).execute();
    }

    public boolean dbDelete(R inst) throws Exception {
        List<Column> pkCols = getMeta().getPk().getCols();
        Object[] keys = new Object[pkCols.size()];
        int idx = 0;
        // Collects key values in the same column order that pkCondition reads them.
        for (Column pkCol : pkCols) {
            Object value = inst.getValue((JQTableColumn) pkCol.asJQCol());
            keys[idx++] = value;
        }
        return dbDeleteInst(keys);
    }

    protected boolean dbDeleteInst(Object... keys) throws Exception {
        int result = sqlDelete().where(pkCondition(keys)).execute();
        // The check runs after the delete has executed, so the extra rows are already deleted when
        // this throws. Otherwise the result is true for one deleted row and false for none.
        if (result > 1) {
            throw new RuntimeException("More than one record got deleted for "+getMeta().getTableName()+" with keys "+Arrays.toString(keys));
        }
        return result == 1;
    }

    /**
     * Called on a table once its columns exist; columns created after this call are not registered
     * with their metadata.
     */
    public static <JQT extends JQTable> JQT t(JQT table) {
        table.getMeta().jqTable(table);
        for (JQTableColumn col : ((JQTable<?>) table).cols) col.getColMeta().jqCol(col);
        return table;
    }

    public JQTableColumn getJQColFor(Column c) {
        // Relies on cols positions equalling metadata column indexes, as createCol arranges.
        return cols.get(c.getColIndex());
    }
    
    @Override
    public JQTable asJQTable() {
        return this;
    }

    //Just to avoid casts
    public List<JQTableColumn<R, ?,?>> getCols() {
        return ALL;
    }
    
    public Class<R> getRecordType() {
        return recordType;
    }

    public R newIfNull(R r) {
        return r != null ? r : neww();
    }

    
    public List<JQColumn> getPKCols() {
        // Returns the key columns in the metadata's primary-key order.
        return GlobalUtil.transform(getMeta().getPk().getCols(), c -> (JQColumn)c.asJQCol());
    }

    public JQColumn getExternalIdCol() {
        Column col = getMeta().getExternalIdCol();
        return col == null ? null : (JQColumn)col.asJQCol();
    }

    public JQColumn findColByName(String name) {
        for(JQTableColumn jc : cols) {
            // Linear scan with an exact, case-sensitive name match; null when nothing matches.
            if(name.equals(jc.getName()))
                return jc;
        }
        return null;
    }

    public JQColumn getSinglePKCol() {
        // Same check and lookup as singlePKCol, typed as JQColumn.
        GlobalUtil.assert_(getMeta().getPk().getCols().size() == 1);
        return (JQColumn)((Column)getMeta().getPk().getCols().get(0)).asJQCol();
    }

    /**
     * Reads a JSON array from the file and turns each element into a new, unsaved record. For each
     * column, optString yields an empty string when the key is absent, so such columns stay unset;
     * other values go through the column's convFromAPI before being set.
     */
    public PojoList<R> getDbSettings(String path) throws Exception {
        File file = new File(path);
        if(!file.exists()) {
            throw GlobalUtil.rtExp("No such file "+file.getAbsolutePath() + " is present");
        }
        // No charset is given, so the file is read with the platform default encoding.
        String jsonStr = FileUtils.readFileToString(file);
        PojoList<R> records  = new PojoList<>();
        JSONArray  jsonArr = new JSONArray(jsonStr);
        for(int i= 0; i < jsonArr.length(); i++) {
            JSONObject optJSONObject = jsonArr.optJSONObject(i);
            R rec = neww();
            records.add(rec);
            for(JQTableColumn jqCol : getCols()) {
                String strVal = optJSONObject.optString(jqCol.getName());
                if((strVal != null) && !strVal.isEmpty()) {
                    Object val = jqCol.getColMeta().convFromAPI(strVal,  jqCol.getName());
                    rec.setValue(jqCol, val);
                }
            }
        }
        return records;
    }
    
    public JQTableColumn currencyCol() {
        return currencyCol;
    }
    
    public List<JQTableColumn> moneyCols() {
        return moneyCols;
    }
    
    private Table t;
    /**
     * Does nothing when the resource has no updated-at column. Otherwise it sets that column on
     * the row whose single primary key equals entityId, using the Java clock from DateUtils.now()
     * in dev with env.qa.run set and SqlUtils.fnNow(3) otherwise, runs the update inside
     * DeleteFlagConfig.wrapInvokeWithoutDeletedFilter, and then adds one to the KVL counter for
     * the table's singular name plus _updated_at, whether or not a row was updated.
     */
    public static void dbModifyResourceUpdatedAt(JQTable resTable,Long entityId) throws Exception {
        Resource res = ApiDefnUtils.$res(resTable);
        if(res.resourceUpdatedCol() == null)return;
        boolean forQa = Env.isDev() && !Strings.isNullOrEmpty(Env.prop("env.qa.run"));
        DeleteFlagConfig.wrapInvokeWithoutDeletedFilter(() -> {
        SqlUtils.Sql().update(resTable).set(resTable.getField((JQTableColumn) resTable.getJQColFor(res.resourceUpdatedCol())), forQa ? DateUtils.now() : SqlUtils.fnNow(3)).where(resTable.getSinglePKCol().equal(entityId)).execute();
        return null;
    }).call();
    KVL.incr(resTable.tblMeta.singularName+"_updated_at", 1L);
    }
}
