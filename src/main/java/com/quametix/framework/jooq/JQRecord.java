/*
 * A jOOQ record tied to a JQTable that adds the framework's persistence rules. fillAutoNValidate
 * prepares a record before it is stored: it sets or checks the segment, normalizes values,
 * defaults the currency, stamps create-time timestamps and applies reporting values. It then
 * rejects missing required values. Insert, update, delete and the jOOQ store and delete methods
 * delegate to the table, and setValue validates each non-null value against its column metadata. A
 * record marked as cached refuses writes through assertions. The copy helpers build a new instance
 * from this record's field values, clearing keys as each requires.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.error.CBException;
import com.quametix.framework.metamodel.BasePersistable;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.CurrencyBase;
import com.quametix.framework.metamodel.CurrencyConfig;
import com.quametix.framework.metamodel.Money;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.pojo.PojoPropUtil;
import com.quametix.framework.util.DateUtils;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.ThrowingFunctions;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.PathCompProvider;

import static com.quametix.framework.util.GlobalUtil.assert_;
import static com.quametix.framework.util.GlobalUtil.nc;
import static com.quametix.framework.util.GlobalUtil.rtExp;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.TableField;
import org.jooq.TableRecord;
import org.jooq.impl.FieldList;
import org.jooq.impl.TypeRecord;

public class JQRecord<U extends JQRecord, T extends JQTable<U>> extends TypeRecord<T> implements BasePersistable<U>, TableRecord<U>, CurrencyBase<U>, PathCompProvider {
    /**
     * Shared hook for every record; setReportingValues calls it with the record and its
     * reporting-date value.
     */
    public static ThrowingFunctions.BiFunction<JQRecord, Timestamp, JQRecord> setReportingValues = null;
    private String alias;
    /**
     * Once markAsCached sets this flag, setValue, dbInsert and dbUpdate fail their assertions; no
     * method here resets it.
     */
    private boolean cached = false;
    
    public JQRecord(T table) {        
        super(table);
    } 
    
    @SuppressWarnings("unchecked")
    @Override
    public T getTable() {
        return (T) getType0();
    }

    @Override
    public Table getMeta() {
        return getTable().getMeta();
    }

    public JQRecord markAsCached() {
        cached = true;
        return this;
    }
    
    public boolean isCached() {
        return cached;
    }
    
    @Override
    public void fillAutoNValidate(PersistOpsType type) {
        try {
            // Filling comes before validation. The segment and create timestamps are set first, so
            // the null check later sees them. Any exception in these steps is rethrown as an
            // internal error naming the table.
            fillSegment(type);
            normalizeValues();
            initCurrencyColIfNeeded();            
            FieldList fields = getTable().getFields();
            for (int i = 0; i < fields.size(); i++) {
                JQTableColumn col = (JQTableColumn) fields.get(i);
                fillTimestamp(col, type);
            }
            setReportingValues();
            for (int i = 0; i < fields.size(); i++) {
                JQTableColumn col = (JQTableColumn) fields.get(i);            
                validateNull(col, type);
            }
            validateTableSpecific(type);
        } catch (Exception ex) {
            throw CoreErrorCodes.INTERNAL_ERROR.err().cause(ex).logMsg("For table " + getMeta().getName());
        }
    }
    
    protected void normalizeValues(){};
    
    protected void setReportingValues() throws Exception {
        Column dCol = getTable().getMeta().rcDate();
        // Tables without a reporting-date column skip the hook entirely.
        if(dCol == null) return;
        Timestamp ts = (Timestamp) getValue((JQColumn) dCol.asJQCol());
        setReportingValues.apply(this, ts);
    }
    
    protected void initCurrencyColIfNeeded() {
        JQTableColumn currencyCol = getTable().currencyCol();
        // Only an unset currency is defaulted; an existing value is kept.
        if (currencyCol != null && getValue(currencyCol) == null)
            setValue(currencyCol, CurrencyConfig.currency().i);        
    }
    
    protected void validateTableSpecific(PersistOpsType type) throws Exception{
    
    }
     
    private void fillTimestamp(JQTableColumn col, PersistOpsType ops) {  
        // Only on create, and only for APP_INIT_ONLY timestamp columns that are still null;
        // updates never stamp.
        if (ops == PersistOpsType.create && col.getColMeta() instanceof TimestampCol) {
            TimestampCol tsCol = (TimestampCol) col.getColMeta();
            if (getValue(col) == null && tsCol.is(TimestampCol.Auto.APP_INIT_ONLY))
                    setValue(col, DateUtils.now());
        } else return;
    }
    
    private void validateNull(JQTableColumn col, PersistOpsType ops) {
        Column colMeta = col.getColMeta();
        // Columns this operation does not write are skipped. For example, a non-updateable
        // required column may be null on update.
        if ((ops == PersistOpsType.create && !colMeta.isCreateable()) || (ops == PersistOpsType.update && !colMeta.isUpdateable())) return;
           
        if (colMeta.isNullable() == false) {
            Object val = getValue(col);
            if (val == null) {
                // The error names the column by its alias for the record.
                String aliased = PojoPropUtil.inst.getAliased(this, col.getName());
                throw ValidateErrorCodes.PARAM_REQUIRED.err(aliased);
            }
        }
    }

    private void fillSegment(PersistOpsType type) {
        Column segmentCol = getMeta().getSegmentCol();
        if (segmentCol != null && !SegmentConfig.isDisableSegmentFlagSet()) {
            // On create, the thread's segment id always overwrites the value. On update, a null
            // value is filled in and an existing one must match: segmentId 3 against a stored 5
            // fails the assertion.
            if (type == PersistOpsType.create) {
                setValue((JQTableColumn) segmentCol.asJQCol(), SegmentConfig.segmentId());
            } else if (type == PersistOpsType.update) {
                Object segVal = getValue((JQTableColumn) segmentCol.asJQCol());
                if (segVal == null) {
                    setValue((JQTableColumn) segmentCol.asJQCol(), SegmentConfig.segmentId());
                } else {
                    GlobalUtil.assert_(segVal != null && segVal.equals(SegmentConfig.segmentId()), "Segment column value in the record should match the one in thread local");
                }
            }
        } else {
            return;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public U alias(String alias) {
        this.alias = alias;
        return (U)this;
    }
    
    @Override
    public String getAlias() {
        return this.alias;
    }
    
    public boolean arePKValsSame(JQRecord<U, T> rec) {
        List<Column> pkCols = getTable().getMeta().getPk().getCols();
        for (Column pkCol : pkCols) {
            JQTableColumn jqPKCol = (JQTableColumn) pkCol.asJQCol();
            Object pkVal = this.getValue(jqPKCol);
            Object pkVal1 = rec.getValue(jqPKCol);
            // The identity test covers two nulls, so records with null keys count as equal.
            if (!(pkVal == pkVal1 || (pkVal != null && pkVal.equals(pkVal1)))) return false;
        }
        return true;
    }
    
    public void dbInsert() throws Exception {
        assert_(!cached);
        getTable().dbInsert((U) this);
    }
    
    public int dbUpdate() throws Exception {
        assert_(!cached);
        return getTable().dbUpdate((U) this);
    }
    
    public int dbInsertOrUpdate() throws Exception {
        return getTable().dbInsertOrUpdate((U) this);
    }
    
    public <T extends Number> void setMoneyValue(Field<T> field, Money value) {
        JQTableColumn cCol = nc(getTable().currencyCol());
        setValue(field, (T) value.amount());
        // The currency column is filled when empty. A differing currency throws, e.g. record
        // currency 1 against Money in currency 2.
        Integer currency = (Integer) getValue(cCol);
        if (currency == null) {
            setValue(cCol, value.currency().i);
        } else if (!currency.equals(value.currency().i)) {
            throw rtExp("Wrong state. Current currency is " + currency + " and input currency is  " + value.currency().i);
        }
    }

    public <T extends Number> Money getMoneyValue(Field<T> field) {
        JQTableColumn cCol = nc(getTable().currencyCol());
        // Builds Money from the amount field and the currency code stored in the currency column.
        CurrencyType currency = CurrencyType.get((Integer) getValue(cCol));
        return new Money((Number) getValue(field), currency);
    }
    
    @Override
    public <T> void setValue(Field<T> field, T value) {
        // Cached records reject every write, including those made through fillValues and the copy
        // helpers.
        assert_(!cached);
        try {
            if (value != null) {
                Column colMeta = ((ColumnWrap) field).getColMeta();
                // Null values skip column validation, so nulls are checked only later by
                // validateNull.
                colMeta.validate(value, field.getName());
            }
            super.setValue(field, value);
        } catch(CBException ex) {
            // Errors with HTTP code 500 or above pass through unchanged; lower-coded errors, such
            // as a 400 validation error, are rethrown as internal errors.
            if (ex.errCode.httpCode() >= 500) 
                throw ex;
            else
                throw CoreErrorCodes.INTERNAL_ERROR.err().cause(ex);
        }
    }
    
    public boolean dbDelete() throws Exception {
        return getTable().dbDelete((U) this);
    }

    // jOOQ's TableRecord operations, done through the table's own persistence.
    @Override
    public int storeUsing(TableField<U, ?>... keys) throws SQLException {
        try {
            // The key arguments are ignored; the table decides whether to insert or update, and
            // checked exceptions become runtime ones.
            return dbInsertOrUpdate();
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    @Override
    public int deleteUsing(TableField<U, ?>... keys) throws SQLException {
        try {
            // The delete result is mapped to the row count jOOQ expects: true gives 1, false gives
            // 0.
            return dbDelete() ? 1 : 0;
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /** Reloads the values of the row with the same values in keys. */
    @Override
    public void refreshUsing(TableField<U, ?>... keys) throws SQLException {
        // One equality per key, using this record's current values; the fetched row is then copied
        // in through setValue.
        Condition[] conds = new Condition[keys.length];
        for (int i = 0; i < keys.length; i++) {
            conds[i] = ((Field) keys[i]).equal(getValue(keys[i]));
        }
        fillValues(getTable().dbFetchOne(conds));
    }
    
    @SuppressWarnings("rawtypes")
    public U fillValues(Record r) {
        // Each value goes through the overridden setValue, so it is validated and the cached check
        // applies.
        for (Field f : getFields()) {
            setValue(f, r.getValue(f));
        }
        return (U) this;
    }

    public U copy() {
        U r = (U) getTable().createInstance();
        r.fillValues(this);
        // Every primary key column is cleared, so the copy can be inserted as a new row.
        for (Column c : getTable().getMeta().getPk().getCols()) {
            r.setValue((JQTableColumn) c.asJQCol(), null);
        }
        return r;
    }
    
    // for gen key tables, copied record gets new pk
    public U copy2() {
        JQTable t = getTable();
        U r = (U) getTable().createInstance();
        r.fillValues(this);
        
        Column c = t.getMeta().isAutoGenKey() ? t.getMeta().getAutoGenCol() : null;
        if (c != null) {
            r.setValue((JQTableColumn) c.asJQCol(), null);
        }
        return r;
    }
    
    @Override
    public U clone(){
        getTable();
        // Unlike copy and copy2, clone keeps every value, including the primary key.
        U r = (U) getTable().createInstance();
        r.fillValues(this);
        return r;
    }
    
    public void validateCurrency() {
        CurrencyType curr = CurrencyConfig.currency();
        JQColumn exCol = (JQColumn) this.getMeta().getExternalIdCol().asJQCol();
        // The check relies on currency() and is(); this class's currency() throws, so only
        // subclasses that override it get past this line.
        if (this.currency() != null && !this.is(curr)) {
            throw ValidateErrorCodes.CURRENCY_MISMATCH_ERR.err("Operation cannot be performed as currency(" + this.currency_e().getCurrencyCode() + ") of the "
                    + getMeta().singularName + " '" + getValue(exCol) + "' is different from the expected value '" + curr.getCurrencyCode() + "'");
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName() + "[");
        Object val; boolean isLoggable;
        for(JQTableColumn<U, ?, ?> col: getTable().getCols()) {            
            val = this.getValue(col);
            isLoggable = ((Column)col.getColMeta()).loggable;
            // Non-null values of non-loggable columns are masked, and nulls print as "null", e.g.
            // "Order[12,***,null,]".
            if(val != null && isLoggable == false)
                val = "***";            
            sb.append(val).append(",");
        }
        sb.append("]");
        return sb.toString();
    }
    
    @Override
    public Object getPathCompFor(JQColumn c) {
        return getValue(c);
    }
    
    public boolean isEmpty(){
        // True only when every field is null.
        for (Field<?> f : getTable().getFields()) {
            if(getValue(f) != null)
                return false;
        }
        return true;
    }
    
//currency base interface impl starts here
    @Override
    public Integer currency() {
        // This class has no currency column; subclasses with one must override both currency
        // methods.
        throw rtExp("no currency column configured");
    }
    
    @Override
    public U currency(Integer currency) {
        throw rtExp("no currency column configured");
    }
}
