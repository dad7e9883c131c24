/*
 * Writes model objects of one table to the database over JDBC. The constructor builds the insert,
 * update-by-primary-key and upsert SQL once from the table metadata. The write methods then bind
 * values read through the inherited getter list gMethods, whose positions line up with
 * meta.getCols(). Every write first calls QueryMode.assertDBUpdatable, and every write of model
 * objects runs fillAutoNValidate before its statement is built. Inserts use a Holder that owns the
 * prepared statement and the generated-keys result set, and it is closed in finally. Generated
 * keys are copied back into the objects in row order.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.env.Env;
import com.quametix.framework.gen.SqlGen;
import com.quametix.framework.metamodel.BasePersistable;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DeleteFlagConfig;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.pojo.PojoHelper;
import com.quametix.framework.pojo.PojoList;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.framework.sql.Holder;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.persistence.QueryMode;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ORMHelper extends PojoHelper<BasePersistable,Table,ORMHelper> {

    /**
     * Built once per table and shared by the single-row and batch inserts through createStmt.
     */
    private final String createSql;
    /**
     * Its placeholders are bound by getUpdateParameters(p, true) in this order: updateable column
     * values, then primary key values, then the segment value, then the two delete-flag values.
     */
    private final String updateSql;
    /**
     * Bound in dbInsertOrUpdate with the createable values first and the updateable values after
     * them, with no key, segment or delete-flag values.
     */
    private final String insertOrUpdateSql;

    public ORMHelper(Table tbl) throws Exception{
        super(tbl);
        createSql = new SqlGen(tbl).insertSql().toString();
        updateSql = new SqlGen(tbl)
                        .updateSql()
                        .where()
                        .pkCriteria()
                        .toString();
        insertOrUpdateSql = new SqlGen(tbl).insertOrUpdateSql().toString();
    }

    /**
     * idx counts placeholders separately from the column index i, so non-createable columns are
     * skipped without leaving gaps. For columns [id (not createable), name, age], name binds to 1
     * and age to 2, while their getters are read at positions 1 and 2.
     */
    public void setCreateParameters(BasePersistable p, PreparedStatement ps) throws Exception {
        int idx = 0;
        List<Column> cols = meta.getCols();
        for (int i = 0, j = cols.size(); i < j; i++) {
            Column col = cols.get(i);
            if (col.isCreateable()) {
                idx++;
                Method gm = gMethods.get(i);
                Object val = gm.invoke(p);
                ps.setObject(idx, val);
            }
        }
    }

    /**
     * Binds the array positionally with no column filtering, so its length and order must match
     * the placeholders of the SQL the statement was prepared with.
     */
    public void setCreateParameters(Object[] p, PreparedStatement ps) throws Exception {
        for (int i = 0, j = p.length; i < j; i++) {
            ps.setObject(i+1, p[i]); /** Since jdbc param index starts from 1 **/
        }
    }

    private List getUpdateParameters(BasePersistable p) throws Exception {
        return getUpdateParameters(p, true);
    }

    /**
     * With isExtraColAdded false, only the updateable column values are returned, which is the
     * shape the upsert needs.
     */
    private List getUpdateParameters(BasePersistable p, boolean isExtraColAdded) throws Exception {
        List<Column> cols = meta.getCols();
        List<Object> vals = new ArrayList<>();
        for (int i = 0, j = cols.size(); i < j; i++) {
            if (cols.get(i).isUpdateable()) {
                Object val = gMethods.get(i).invoke(p);
                vals.add(val);
            }
        }

        if (isExtraColAdded) { //Do not add anyone of these. Since in upsert it will conflict.
            List<Column> pkCols = meta.getPk().getCols();
            for(int i=0, j = pkCols.size(); i < j; i++) {
                // This reads the getter at each primary key column's own index in meta.getCols().
                Object val = gMethods.get(pkCols.get(i).getColIndex()).invoke(p);
                vals.add(val);
            }

            if (meta.getSegmentCol() != null) {
                Object segVal = gMethods.get(meta.getSegmentCol().getColIndex()).invoke(p);
                // When the disable-segment flag is set, the object's own segment value is used;
                // otherwise the current SegmentConfig.segmentId() replaces it.
                vals.add(SegmentConfig.isDisableSegmentFlagSet() ? segVal : SegmentConfig.segmentId());
            }
            // A delete-flag column adds two values, in this order: the allowed delete id and then
            // 0 or 1.
            if (meta.getDelFlagCol() != null) {
                vals.add(DeleteFlagConfig.currentAllowedDeleteId() != null ? DeleteFlagConfig.currentAllowedDeleteId() : "-NA-");//never use null, since it uses this value in update statement
                // 0 when all deleted items are included, 1 otherwise.
                vals.add(DeleteFlagConfig.isIncludeAllDeletedItems() ? 0 : 1);
            }
        }
        return vals;
    }

    /**
     * Uses the same createable filter and order as setCreateParameters, but it collects the values
     * for ConnectionUtil instead of binding them.
     */
    private List getCreateParameters(BasePersistable p) throws Exception {
        List<Column> cols = meta.getCols();
        List<Object> vals = new ArrayList<>();
        for (int i = 0, j = cols.size(); i < j; i++) {
            Column col = cols.get(i);
            if (col.isCreateable()) {
                Method gm = gMethods.get(i);
                Object val = gm.invoke(p);
                vals.add(val);
            }
        }
        return vals;
    }

    public void setGenIndex(BasePersistable p,Long idx) throws Exception {
        set(p, meta.getAutoGenCol(),idx);
    }

    /**
     * Creates a new instance of modelClass and maps result-set column i+1 to meta column i, so the
     * query must select exactly meta.getCols() in that order.
     */
    private BasePersistable fill(ResultSet rs) throws Exception {
        BasePersistable _inst = (BasePersistable)modelClass.newInstance();
        List<Column> cols = meta.getCols();
        for (int i = 0, j = cols.size(); i < j; i++) {
            set(_inst,cols.get(i), rs.getObject(i+1));
        }
        return _inst;
    }

    /**
     * Returns the row count from ConnectionUtil.update, with the values bound in the order
     * described for updateSql.
     */
    public int dbUpdate(BasePersistable inst) throws Exception {
        QueryMode.assertDBUpdatable();
        inst.fillAutoNValidate(BasePersistable.PersistOpsType.update);
        List vals = getUpdateParameters(inst);
        return ConnectionUtil.update(updateSql, vals.toArray());
    }

    public String getCreateSql() {
        return createSql;
    }

    @Override
    protected String getFullBaseModelClassName() {
        // If APP_PKG is "app.pkg" and the base model name is "X", this gives
        // "app.pkg.models.base.X".
        return Env.inst.APP_PKG + ".models.base." + meta.getBaseModelClassName();
    }

    @Override
    protected String getFullModelClassName() {
        return Env.inst.APP_PKG + ".models." + meta.getModelClassName();
    }

    @Override
    protected boolean isSetMethodBased() {
        return true;
    }


    public void dbInsert(PojoList<? extends BasePersistable> l) throws Exception {
        // An empty list returns before the updatable check and without opening a statement.
        if (l.isEmpty()) {
            return;
        }
        QueryMode.assertDBUpdatable();
        // All rows are filled and validated before the statement is prepared, so a validation
        // failure means no batch is executed.
        validate(l);
        Holder h = new Holder();
        try {
            createStmt(h);
            for (BasePersistable p : l) {
                setCreateParameters(p, h.ps);
                h.ps.addBatch();
            }
            // The batch must report one count per row and exactly 1 for each row; any other value
            // throws with the row's position.
            int[] res = h.ps.executeBatch();
            GlobalUtil.assert_(res.length == l.size(), "Wrong number of rows inserted " + res.length + " " + l.size());
            for (int i = 0; i < res.length; i++) {
                if (res[i] != 1) {
                    throw new RuntimeException("The bulk insert row at " + i + " is not inserted. Returned val is " + res[i]);
                }
            }

            // Keys are read in row order, so the i-th generated key is assigned to l.get(i).
            if (meta.isAutoGenKey()) {
                h.rs = h.ps.getGeneratedKeys();
                for (int i = 0; i < res.length; i++) {
                    handleGeneratedKeys(h.rs, l.get(i), i);
                }
            }
            // Set only after every row and key has been handled, so any earlier exception reaches
            // checkForDiscard with success still false.
            h.success = true;
        } catch (Exception ex) {
            throw h.checkForDiscard(ex);
        } finally {
            h.close();
        }
    }

    /**
     * The caller supplies the insert SQL and the raw rows. When the table generates keys, each
     * entry of singleTableList is mapped in hm to the key at the same position.
     */
    public void dbInsertDemoData(JQTable table, List<Object[]> l, String sql, List singleTableList, Map hm) throws Exception {
        if (l.isEmpty()) {
            return;
        }
        QueryMode.assertDBUpdatable();
        Holder h = new Holder();
        try {
            createStmtForDemoData(h, sql);
            for (Object[] p : l) {
                setCreateParameters(p, h.ps);
                h.ps.addBatch();
            }
            int[] res = h.ps.executeBatch();
            GlobalUtil.assert_(res.length == l.size(), "Wrong number of rows inserted " + res.length + " " + l.size());
            for (int i = 0; i < res.length; i++) {
                if (res[i] != 1) {
                    throw new RuntimeException("The bulk insert row at " + i + " is not inserted. Returned val is " + res[i]);
                }
            }
            if (meta.isAutoGenKey()) {
                // map each entry of singleTableList to its generated key
                h.rs = h.ps.getGeneratedKeys();
                boolean next;
                // Loops over singleTableList, not l, and each entry consumes one generated-key
                // row. Running out of keys throws with the table name and the position.
                for (int i = 0; i < singleTableList.size(); i++) {
                    next = h.rs.next();
                    if (!next) {
                        throw GlobalUtil.rtExp(table.getName() + " table generated keys is null at index " + i);
                    }
                    hm.put(singleTableList.get(i), h.rs.getLong(1));
                }
            }
            h.success = true;
        } catch (Exception ex) {
            throw h.checkForDiscard(ex);
        } finally {
            h.close();
        }
    }

    public void dbInsert(BasePersistable p) throws Exception {
        QueryMode.assertDBUpdatable();
        p.fillAutoNValidate(BasePersistable.PersistOpsType.create);
        Holder h = new Holder();
        try {
            createStmt(h);
            // Binds through meta.getORM(), the helper registered on the table metadata, rather
            // than through this instance.
            meta.getORM().setCreateParameters(p, h.ps);
            int result = h.ps.executeUpdate();
            // Anything other than exactly one affected row is treated as a failed insert.
            if ( result != 1 ) {
                throw new RuntimeException("Not inserted!! . Result returned is " + result);
            }
            if (meta.isAutoGenKey()) {
                h.rs = h.ps.getGeneratedKeys();
                handleGeneratedKeys(h.rs, p, 0);
            }
            h.success = true;
        } catch (Exception ex) {
            throw h.checkForDiscard(ex);
        } finally {
            h.close();
        }
    }

    public static void assertAutoKeyGeneration(boolean isAutoKeyGenearation) {
        GlobalUtil.assert_(!isAutoKeyGenearation, "Table has auto generated key so this method is not applicable");
    }

    // returns rows inserted or rows updated
    public int dbInsertOrUpdate(BasePersistable inst) throws Exception {
        QueryMode.assertDBUpdatable();
        assertAutoKeyGeneration(meta.isAutoGenKey());
        // The object is filled and validated as a create, even though the row may end up being
        // updated.
        inst.fillAutoNValidate(BasePersistable.PersistOpsType.create);
        List createParams = getCreateParameters(inst);
        List updateParams = getUpdateParameters(inst, false);
        return ConnectionUtil.insertOrUpdate(this.insertOrUpdateSql, createParams.toArray(), updateParams.toArray());
    }

    private void createStmt(Holder h) throws Exception {
        h.getPreparedStmtWithKeyOpt(getCreateSql(), meta.isAutoGenKey());
    }

    private void createStmtForDemoData(Holder h, String sql) throws Exception {
        h.getPreparedStmtWithKeyOpt(sql, meta.isAutoGenKey());
    }


    /**
     * Each call advances rs by one row, so calls must follow the inserted rows' order. The key is
     * written through the helper of p's own table.
     */
    private static void handleGeneratedKeys(ResultSet rs,BasePersistable p,int index) throws Exception {
        if (rs.next()) {
            p.getMeta().getORM().setGenIndex(p,(Long)rs.getObject(1));
        } else {
            throw new RuntimeException("Auto generated value not present for index " + index);
        }
    }


    private void validate(List<? extends BasePersistable> l) {
        for (BasePersistable p : l) {
            p.fillAutoNValidate(BasePersistable.PersistOpsType.create);
        }
    }
}
