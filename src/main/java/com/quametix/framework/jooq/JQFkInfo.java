/*
 * One foreign key between two JQTables, seen from one side and turned into jOOQ conditions. The
 * constructor picks cols, the columns of the table returned by getTableMeta, and oCols, the other
 * side's columns, paired by index. getJoinCondition ANDs column-to-column equalities for joining.
 * createCondition ANDs equalities between cols and a given record's oCols values. The nested
 * one-side and many-side classes use that condition to fetch related t1 records for a t2 record.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ForeignKey;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.pojo.PojoList;

import java.sql.SQLException;
import java.util.List;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.JoinProvider;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.TableLike;

public class JQFkInfo<R1 extends JQRecord, R2 extends JQRecord> implements JoinProvider {
    
    protected final JQTable<R1> t1;
    protected final JQTable<R2> t2;
    protected final ForeignKey fk;
    protected final boolean isParentSide;
    /**
     * cols and oCols are matched by position; loops run over cols.size() and expect oCols to be at
     * least as long.
     */
    private final List<Column> cols, oCols;
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    public JQFkInfo(JQTable<R1> t1, JQTable<R2> t2, ForeignKey fk, boolean isParentSide) {
        this.t1 = t1;
        this.t2 = t2;
        this.fk = fk;
        this.isParentSide = isParentSide;
        // The raw cast lets the foreign key's column list share the List<Column> type of the
        // parent columns.
        this.cols = isParentSide ? fk.getParentColumns() : (List<Column>) (List) fk.getColumns();
        this.oCols = !isParentSide ? fk.getParentColumns() : (List<Column>) (List) fk.getColumns();
    }
    
    public ForeignKey getFkInfo() {
        return fk;
    }

    public boolean isParentSide() {
        return isParentSide;
    }
       
    public Table getTableMeta() {
        return isParentSide ? fk.getParentTable() : fk.getChildTable();
    }
    
    public Table getOtherTableMeta() {
        return !isParentSide ? fk.getParentTable() : fk.getChildTable();
    }
    
    @SuppressWarnings("unchecked")
    protected Condition createCondition(R2 r2) {
        // Example: for key columns (a, b), this yields "a = r2's a-value and b = r2's b-value". A
        // key with no columns returns null.
        Condition conditions = null;
        for (int i = 0; i < cols.size(); i++) {
            Object value = r2.getValue((JQTableColumn) oCols.get(i).asJQCol());
            Field field = (JQTableColumn) cols.get(i).asJQCol();
            Condition fieldCond = field.equal(value);
            conditions = conditions == null ? fieldCond:conditions.and(fieldCond);
        }
        return conditions;
    }
    
    @Override
    @SuppressWarnings({"rawtypes"})
    public TableLike<?> getTable() {
        return t1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Condition getJoinCondition() {
        // Same shape as createCondition, but compares columns to columns, e.g. "child.a = parent.a
        // and child.b = parent.b".
        Condition conditions = null;
        for (int i = 0; i < cols.size(); i++) {
            Field f = (JQTableColumn) cols.get(i).asJQCol();
            Field of = (JQTableColumn) oCols.get(i).asJQCol();
            Condition fieldCond = f.equal(of);
            conditions = conditions == null ? fieldCond:conditions.and(fieldCond);
        }
        return conditions;
    }
    
    @SuppressWarnings("unchecked")
    public PojoList<R1> dbFetchList(Condition... conds) throws Exception {
        // Results are grouped by t1's primary key, so each t1 row appears once even when several
        // t2 rows join to it. The join condition is put first, before the caller's extra
        // conditions.
        List<Column> pkCols = t1.getMeta().getPk().getCols();
        Field[] jqCols = new Field[pkCols.size()];
        int i=0; 
        for(Column c : pkCols) {
            jqCols[i++] = (JQColumn) c.asJQCol();
        }

        Result<Record> res = SqlUtils.Sql()
                .select(t1.getFields())
                .from((TableLike)t2)
                .join(getTable()).on(org.apache.commons.lang3.ArrayUtils.add(conds, 0, getJoinCondition()))
                .groupBy(jqCols)
                .fetch();
        return t1.create(res);
    }

    public static class JQFkOneSide<R1 extends JQRecord, R2 extends JQRecord> extends JQFkInfo<R1, R2> {
        
            public JQFkOneSide(JQTable<R1> t1, JQTable<R2> t2, ForeignKey fk, boolean isParentSide) {
                    super(t1,t2,fk,isParentSide);
            }
        public R1 dbFetchOne(R2 r2) throws SQLException {
            // A null record yields null without querying.
            if(r2 == null) return null;
            return t1.dbFetchOne(createCondition(r2));
        }
    }

    public static class JQFkManySide<R1 extends JQRecord, R2 extends JQRecord> extends JQFkInfo<R1, R2> {
        public JQFkManySide(JQTable<R1> t1, JQTable<R2> t2, ForeignKey fk) {
            super(t1, t2, fk, false);
        }
        public PojoList<R1> dbFetchList(R2 r2) throws SQLException {
            if(r2 == null) return null;
            return t1.dbFetchList(createCondition(r2));
        }

        public R1 dbFetchFirst(R2 r2) throws SQLException {
            if(r2 == null) return null;
            PojoList<R1> list = t1.dbFetchList(createCondition(r2), 0 , 1);
            // Returns the first element of the fetched list, or null when it is empty.
            return list.size() > 0 ?  list.get(0) : null;
        }
    }
}
