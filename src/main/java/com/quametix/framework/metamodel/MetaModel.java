/*
 * Holds the ordered column definitions of one named model and offers fluent factory methods that
 * build typed columns for it. Each factory goes through newCol. newCol first runs
 * isFullyConfigured on the last column already in cols, then binds the new column to this model
 * with meta. Columns live in two places: cols keeps declaration order and m finds them by column
 * name. add keeps the two in step and stamps each column with its index. A per-instance helper is
 * built lazily from the subclass's createHelper.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.api.ApiVersion;
import com.quametix.framework.api.VersionedObject;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.pojo.PojoHelper;
import com.quametix.framework.util.FinalWrapper;
import com.quametix.framework.util.GlobalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * U is the concrete subclass type, so add can hand back the model itself for chaining.
 */
public abstract class MetaModel<H extends PojoHelper, U extends MetaModel> implements VersionedObject<U> {

    private final String name;
    private final List<Column> cols = new ArrayList<Column>();
    /**
     * Name lookup used by findColumn, getColumn and getColumns; add and removeColumn change it
     * together with cols.
     */
    public final Map<String, Column> m = new HashMap<String, Column>();
    protected String baseModelClassName;
    protected String modelClassName;
    /**
     * Null until the first successful getHelper call, then set once under the instance lock.
     */
    private FinalWrapper<H> helper = null;
    private VersionedObject.Config<U> vconfig;

    public MetaModel(String name) {
        this.name = name;
        vconfig = new VersionedObject.Config<>(this);
    }

    @Override
    public VersionedObject.Config<U> vconfig() {
        return vconfig;
    }

    public String getBaseModelClassName() {
        return baseModelClassName;
    }

    public String getModelClassName() {
        return modelClassName;
    }

    public String getModelVarName() {
        return JavaGenUtil.singularize(JavaGenUtil.getVarName(name));
    }

    public String getName() {
        return name;
    }

    public abstract String getFullName();

    @SuppressWarnings("unchecked")
    U add(Column col) {
        cols.add(col);
        col.colIndex(cols.size() - 1);
        m.put(col.getColName(), col);
        return (U) this;
    }

    /**
     * Returns null for an unknown name; use getColumn when a missing column should fail.
     */
    public Column findColumn(String name) {
        return m.get(name);
    }

    /**
     * Same lookup as findColumn, but throws PropertyNotFoundException naming the model by
     * getFullName when the name is absent.
     */
    public Column getColumn(String name) {
        Column c = m.get(name);
        if (c == null) {
            throw new PropertyNotFoundException(name, getFullName());
        }
        return c;
    }

    public static class PropertyNotFoundException extends RuntimeException {

        private final String colName;
        private final String modelFullName;

        public PropertyNotFoundException(String colName, String modelFullName) {
            super("No column or property of name '" + colName + "' found in " + modelFullName + ". Add in defn");
            this.colName = colName;
            this.modelFullName = modelFullName;
        }
    }

    /**
     * Resolves names in the order given and stops at the first unknown one with
     * PropertyNotFoundException; passing no names gives an empty list.
     */
    public List<Column> getColumns(String... columnNames) {
        List<Column> toRet = new ArrayList<Column>();
        for (String colName : columnNames) {
            Column col = m.get(colName);
            if (col == null) {
                throw new PropertyNotFoundException(colName, getFullName());
            }
            toRet.add(col);
        }
        return toRet;
    }

    /**
     * Returns cols itself rather than a copy, so callers see later additions and removals.
     */
    public List<Column> getCols() {
        return cols;
    }

    /**
     * Double-checked locking: the field is read once into a local, and only when it is null does
     * the thread lock this model, check again and call createHelper, so concurrent first callers
     * build one helper. If createHelper throws, helper stays null, the exception is rethrown
     * through GlobalUtil.asRtExp, and the next call tries again.
     */
    public H getHelper() {
        try {
            FinalWrapper<H> wrapper = helper;
            if (wrapper == null) {
                synchronized (this) {
                    if (helper == null) {
                        helper = new FinalWrapper<H>(createHelper());
                    }
                    wrapper = helper;
                }
            }
            return wrapper.value;
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    protected abstract H createHelper() throws Exception;

    /**
     * Drops the column from both the ordered list and the name map.
     */
    public void removeColumn(Column oldCol) {
        cols.remove(oldCol);
        m.remove(oldCol.getColName());
    }

    public IntegerCol $int(String columnName) {
        return newCol(new IntegerCol(columnName));
    }

    /**
     * Plain integer column with min set to 0, so validation rejects negative values.
     */
    public IntegerCol $uint(String columnName) {
        return newCol(new IntegerCol(columnName)).disAllowNegative(0);
    }

    public PositiveIntCol $positiveInt(String columnName) {
        return newCol(new PositiveIntCol(columnName));
    }

    public LongCol $long(String columnName) {
        return newCol(new LongCol(columnName));
    }

    public StringCol $string(String columnName) {
        return newCol(new StringCol(columnName));
    }

    /**
     * The column name is fixed as "locale", so a model has at most one entry under that name in m.
     */
    public LocaleCol $locale() {
        return newCol(new LocaleCol("locale"));
    }

    public StringCol $file(String columnName) {
        return newCol(new FileCol(columnName));
    }

    public StringCol $color(String columnName) {
        return newCol(new ColorCol(columnName));
    }

    public TextCol $text(String columnName) {
        return newCol(new TextCol(columnName));
    }

    public DoubleCol $double(String columnName) {
        return newCol(new DoubleCol(columnName));
    }

    public DecimalCol $decimal(String columnName) {
        return newCol(new DecimalCol(columnName));
    }

    public MoneyCol $money(String columnName) {
        return newCol(new MoneyCol(columnName));
    }

    public LongMoneyCol $longMoney(String columnName) {
        return newCol(new LongMoneyCol(columnName));
    }

    /**
     * Boolean columns are always made not-null.
     */
    public BooleanCol $bool(String columnName) {
        return newCol(new BooleanCol(columnName)).$notNull();
    }

    public DateCol $date(String columnName) {
        return newCol(new DateCol(columnName));
    }

    public TimeCol $time(String columnName) {
        return newCol(new TimeCol(columnName));
    }

    public TimestampCol $timestamp(String columnName) {
        return newCol(new TimestampCol(columnName));
    }

    public TimestampCol $timestamp_millis(String columnName) {
        return newCol(new TimestampCol(columnName, 3));
    }

    public StringCol $http_url(String columnName) {
        return newCol(new HttpURLCol(columnName).$maxChars(250));
    }

    public StringCol $name() {
        return $string("name").$maxChars(50).$notNull().$namedId();
    }

    public StringCol $code() {
        return $string("code").$maxChars(50).$notNull();
    }

    public StringCol $invoiceName() {
        return $string("invoice_name").$maxChars(100).$desc("Display name used in invoice. If it is not configured then name is used in invoice.");
    }

    public MoneyCol $price() {
        return $money("price").$notNull().$default(0).$min(0);
    }

    // Emails
    public EmailColumn $email() {
        return $email("email");
    }

    public EmailColumn $email(String name) {
        return newCol(new EmailColumn(name));
    }

    public EmailColumn $namedEmail(String emailWithName) {
        return newCol(new NamedEmailColumn(emailWithName));
    }

    public EmailListColumn $emailList(String emailList) {
        return newCol(new EmailListColumn(emailList));
    }

    // tokens
    public StringCol $token() {
        return $token("token");
    }

    public StringCol $token(String columnName) {
        return $string(columnName).$maxChars(70).$binaryCollation(true);
    }

    // timestamps
    public TimestampCol $created_at() {
        return $timestamp("created_at").$notNull().$updateable(false).$auto(TimestampCol.Auto.APP_INIT_ONLY);
    }

    /**
     * Builds the same creation-time column as the no-argument form, under a caller-chosen name.
     */
    public TimestampCol $created_at(String name) {
        return $timestamp(name).$notNull().$updateable(false).$auto(TimestampCol.Auto.APP_INIT_ONLY);
    }

    public TimestampCol $modified_at() {
        return $timestamp("modified_at").$autoInitAndUpdate();
    }

    public TimestampCol $resUpdatedAt() {
        // Stored as resource_updated_at but exposed in the API as updated_at from ApiVersion.V2
        // onward; it cannot be updated.
        return $timestamp_millis("resource_updated_at").$resourceUpdatedCol().$updateable(false).$apiName("updated_at").$apiFrom(ApiVersion.V2);
    }

    public StringCol $touch_id() {
        return $string("touch_id").$maxChars(150).$api(false);
    }
    public DecimalCol $exchange_rate() {
        // Because the minimum is above zero, NumberCol.validate rejects 0 as well as negatives:
        // for a value of 0, min.compareTo(0) is positive, so PARAM_LESSER_ERROR is thrown.
        return $decimal("exchange_rate").$description("Exchange rate used for base currency conversion")
                .$min(new BigDecimal("0.000000001")); //cannot be negative.
    }
    
    
    /**
     * Public entry point for custom column types; it goes through the same newCol step as the
     * built-in factories.
     */
    public <T extends Column> T $col(T newColumn) {
        return newCol(newColumn);
    }

    protected <T extends Column> T newCol(T newColumn) {
        // Declaring a new column is the point at which the previous one is checked. A bad setting
        // on it, such as a NumberCol whose min is not below its max, therefore fails here.
        if (!cols.isEmpty()) {
            cols.get(cols.size() - 1).isFullyConfigured();
        }
        // A null column comes back as null without being bound.
        if (newColumn == null) {
            return null;
        }
        // Only binds the column to this model; newCol itself does not call add.
        newColumn.meta(this);
        return newColumn;
    }
}
