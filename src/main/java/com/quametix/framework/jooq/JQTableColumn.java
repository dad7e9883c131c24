/*
 * A typed jOOQ field for one metadata column, bound to its JQTable, with helpers that select,
 * fetch, count, delete or update rows by comparing this column to a value, plus compare-and-set
 * and bitwise expressions. For foreign-key columns the constructor looks up the parent table's
 * external-id column, which getExternalCol then returns in place of this column. It also builds
 * the names this column uses for parameters and templates.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.api.InputParam;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.FkCol;
import com.quametix.framework.pojo.PojoList;
import com.quametix.framework.util.GlobalUtil;

import java.sql.SQLException;

import org.jooq.Condition;
import org.jooq.DataType;
import org.jooq.Field;
import org.jooq.SimpleSelectConditionStep;
import org.jooq.SortField;
import org.jooq.impl.TableFieldImpl;

public class JQTableColumn<R extends JQRecord, T,C extends Column<T,? extends Column>> extends TableFieldImpl<R,T> implements JQColumn<T,C>{
    final private C colMeta;
    private JQTableColumn externalCol;
    public JQTableColumn(String name, C colMeta, DataType<T> type, JQTable<R> table){
        super(name, type, table);
        this.colMeta = colMeta;
        // externalCol is set only for foreign-key columns whose parent table has an external-id
        // column; otherwise it stays null.
        if (colMeta instanceof FkCol){
            Column orig = ((FkCol) colMeta).getParentTable().getExternalIdCol();
            if(orig != null) {
                this.externalCol = (JQTableColumn)orig.asJQCol();
            }
        }
    }
    
    @Override 
    public C getColMeta() {
        return colMeta;
    }

    public SimpleSelectConditionStep<R> sqlSelect(T val){
        return SqlUtils.Sql().selectFrom(getTable()).where(equal(val));
    }

    public SimpleSelectConditionStep<R> sqlSelect(T[] vals) {
        return SqlUtils.Sql().selectFrom(getTable()).where(in(vals));
    }
    
    public PojoList<R> dbFetchList(T val) throws SQLException {
        PojoList<R> list = sqlSelect(val).fetchInto(SqlUtils.pojoList());
        // The bound here is strict: 1249 rows pass, 1250 fail, while JQTable's list fetches allow
        // 1250.
        GlobalUtil.assert_(list.size() < JQTable.DB_FETCH_SIZE, "Number of rows fetched is too large");
        return list;
    }

    public PojoList<R> dbFetchList(T val,SortField scol) throws SQLException {
        PojoList<R> list = sqlSelect(val).orderBy(scol).fetchInto(SqlUtils.pojoList());
        GlobalUtil.assert_(list.size() < JQTable.DB_FETCH_SIZE, "Number of rows fetched is too large");
        return list;
    }

    public PojoList<R> dbFetchList(T val, int offset, int limit) throws SQLException {
        // Paged variant with no size assertion.
        return sqlSelect(val).limit(offset, limit).fetchInto(SqlUtils.pojoList());
    }

    public R dbFetchOne(T val) throws SQLException {
        //Limited to one row so fetchOne never sees multiple results.
        return sqlSelect(val).limit(0, 1).fetchOne();
    }

    public PojoList<R> dbFetchList(T[] vals) throws SQLException {
        // Builds an IN list from vals and applies no size assertion.
        return sqlSelect(vals).fetchInto(SqlUtils.pojoList());
    }

    public int dbDelete(T val) throws SQLException {
        return SqlUtils.Sql().delete(getTable()).where(this.equal(val)).execute();
    }

    @Override
    public String getFullName() {
        return getTable().getName()+"."+getName();
    }

    public String paramName(){
        return getParamName(null);
    }

    @Override
    public String getParamName(Integer index) {
        // With an index the name is table.index.column, e.g. table order, column id and index 2
        // give order.2.id; without one the table part comes from
        // JavaGenUtil.getTableNameAsColName.
        if (index != null) {
            return getTable().getName() + "." + index + "." + getName();
        } else {
            return JavaGenUtil.getTableNameAsColName(getTable().getName()) + "." + getName();
        }
    }

    @Override
    public String getAPIParamName(boolean includeTable,Integer index){
        return InputParam.paramName(this,includeTable,index);
    }

    public JQTableColumn getExternalCol() {
        // Falls back to this column when no external-id column was found.
        return externalCol != null ? externalCol : this;
    }
    
    @Override 
    public JQTableColumn asJQCol() {
        return this;
    }

    @Override
    public String tpl() {
        // Prefixes t to the metadata full name with dots turned into underscores, so a full name
        // a.b gives ta_b.
        return "t"+getColMeta().getFullName().replace('.','_');
    }

    public int dbCompareAndSet(T oldVal,T newVal, Condition c) throws SQLException {
        // Updates only where c holds and the column still equals oldVal; a result of 0 means c
        // matched no row or the value had already changed.
        return SqlUtils.Sql().update(getTable()).set(this, newVal).where(c).and(this.equal(oldVal)).execute();
    }

    public int dbUpdate(T val, Condition c) throws SQLException { 
        return SqlUtils.Sql().update(getTable()).set(this, val).where(c).execute();
    }

    public Integer dbCount(T val) throws SQLException {
        // Counts rows where this column equals val; fetchOne(count) reads the single count value.
        Field<Integer> count = count();
        return SqlUtils.Sql().select(count).from(getTable()).where(this.equal(val)).fetchOne(count);
    }

    public Integer dbCount(T val, Condition additionalCond) throws SQLException {
        Field<Integer> count = count();
        return SqlUtils.Sql().select(count).from(getTable()).where(this.equal(val)).and(additionalCond).fetchOne(count);
    }

    @Override
    public JQTable getParTable() {
        return (JQTable)getTable();
    }
    
    //This does bit operation on self with the val 
    public Field<T> bitAnd(Field<T> val) {
        return new BitOperation<T>(this.getDataType(), this, val, BitOperation.Action.AND);
    }
    
    public Field<T> bitOr(Field<T> val) {
        return new BitOperation<T>(this.getDataType(), this, val, BitOperation.Action.OR);
    }
    
    public Field<T> bitAnd(T val) {
        // The constant is wrapped as a field through SqlUtils.fldConst so that it can be used as
        // the second operand.
        return new BitOperation<T>(this.getDataType(), this, SqlUtils.fldConst(val), BitOperation.Action.AND);
    }
    
    public Field<T> bitOr(T val) {
        return new BitOperation<T>(this.getDataType(), this, SqlUtils.fldConst(val), BitOperation.Action.OR);
    }

}
