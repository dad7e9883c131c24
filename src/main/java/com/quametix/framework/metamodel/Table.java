/*
 * Describes one database table as metadata, from which generated class names, keys and schema
 * options are read. The constructor derives the naming fields from the plural table name and
 * registers the table in TableStore._inst. The `$` builder methods then add columns through the
 * inherited newCol and configure keys, indexes, engine and schema flags. The unique-key,
 * foreign-key and index lists start as the shared empty list and are replaced by a fresh ArrayList
 * on their first addition. validateConfiguration checks the finished definition, and getORM
 * returns the inherited helper that createHelper builds as a new ORMHelper over this table.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.env.Env;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.ORMHelper;
import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Models a database table definition: its columns, keys and schema options.
 */
public class Table extends MetaModel<ORMHelper, Table> implements TableWrap {

    @Override
    public Table getMeta() {
        return this;
    }

    public static final long AUTO_ID_BLOCK_SIZE = 1000000000L;

    /**
     * Requires a plural name ending in 's', so "orders" passes and "order" throws; an empty name
     * fails inside charAt before the message is built.
     */
    public Table(String name, int index) {
        super(name);
        this.index = index;
        if (name.charAt(name.length() - 1) != 's') {
            throw new RuntimeException(name + " does not end with 's' ");
        }
        externalName = new Name(name);
        singularName = JavaGenUtil.singularize(name);
        // The meta class name is "Q" plus the camel-cased name, and the model class names use the
        // singular of that camel-cased form, with "Base" appended for the base model class.
        String nameTmp = JavaGenUtil.toCamelCase(name);
        metaClassName = "Q" + nameTmp;
        String singleTmp = JavaGenUtil.singularize(nameTmp);
        baseModelClassName = singleTmp + "Base";
        modelClassName = singleTmp;

        // The handle uses the raw table name rather than the camel-cased one, so "orders" gives
        // "qorders".
        metaHandleName = 'q' + name;
        // Registration is the last step, so a name rejected above is never added to the store.
        TableStore._inst.add(this);
    }

    private final int index;

    public int index() {
        return this.index;
    }

    private boolean autoGenKey = false;
    private PrimaryKey pk;

    /**
     * These hold the shared immutable empty list until the first key is added. The add methods
     * compare by identity against Collections.EMPTY_LIST to decide when to swap in a mutable list.
     */
    private List<UniqueKey> uniqueKeys = Collections.emptyList();
    private List<ForeignKey> foreignKeys = Collections.emptyList();
    private List<IndexKey> indexes = Collections.emptyList();
    private String engine = "innodb";
    private String metaClassName;
    private String metaHandleName;
    private String defnClassName = null;

    /**
     * Adds a hidden "deleted" string column of at most 150 characters on the first call only;
     * later calls return without adding anything.
     */
    public Table $deletable() {
        if (delFlagCol == null) {
            delFlagCol = newCol(new StringCol("deleted").$maxChars(150)).$api(false);
        }
        return this;
    }

    public String getMetaClassName() {
        return metaClassName;
    }

    public String getMetaHandleName() {
        return metaHandleName;
    }

    public String getNameAsColName() {
		return JavaGenUtil.getTableNameAsColName(getName());
    }

    public String getDefnClassName() {
        return defnClassName;
    }

    public void setDefnClassName(String defnClassName) {
        this.defnClassName = defnClassName;
    }

    public boolean isAutoGenKey() {
        return autoGenKey;
    }

    /**
     * Returns the first primary-key column, so pk must already be configured.
     */
    public Column getAutoGenCol() {
		return (Column)pk.getCols().get(0);
    }

    public Table autoGenKey(boolean autoGenKey) {
        this.autoGenKey = autoGenKey;
        return this;
    }

    public PrimaryKey getPk() {
        return this.pk;
    }

    /**
     * With autoGenKey set, returns a one-element list holding the first AutoIdCol found in the key
     * and throws if the key has none. Otherwise it returns the key's own column list.
     */
    public List<Column> getPKGenCols() {
        if (autoGenKey) {
			List<Column> cols = pk.getCols();
			for(Column c: cols) {
				if(c instanceof AutoIdCol) {
					return Arrays.asList(c);
				}
			}
			throw new RuntimeException("Shouldn't come here");
        } else {
            return pk.getCols();
        }
    }

    /**
     * Each named column must already sit at position i in the table's column order. For example,
     * pk("a", "b") needs column a at index 0 and b at index 1.
     */
    public PrimaryKey pk(String... columnNames) {
        List<Column> pkCols = new ArrayList<Column>(columnNames.length);
        for (int i = 0; i < columnNames.length; i++) {
            Column column = getColumn(columnNames[i]);
            if (column.getColIndex() != i) {
                throw new RuntimeException(
                        "The PK columns should be in order and should be the first columns");
            }
            pkCols.add(column);
        }
        return _pk(pkCols);
    }

    /**
     * This overload skips the position check that the name-based overload applies.
     */
    public PrimaryKey pk(Column... columns) {
        return _pk(Arrays.asList(columns));
    }

    /**
     * A table gets exactly one primary key; a second pk call of either form throws.
     */
    private PrimaryKey _pk(List<Column> columns) {
        if (pk != null) {
            throw new RuntimeException("pk already configured for " + getFullName());
        }
        pk = new PrimaryKey(columns);
        return pk;
    }

    /**
     * Appends to an existing key, so pk or $consPK must have run first.
     */
    void addToPK(Column c) {
        if (pk == null) {
            throw new RuntimeException("pk not already configured for " + getFullName());
        }
        pk.getCols().add(c);
    }

    public List<ForeignKey> getForeignKeys() {
        return this.foreignKeys;
    }

    public ForeignKey foreignKey(FkCol... columns) {
        return _foreignKey(Arrays.asList(columns));
    }

    /**
     * Foreign keys are kept in call order, and duplicates are not checked.
     */
    private ForeignKey _foreignKey(List<FkCol> columns) {
        ForeignKey fk = new ForeignKey(columns);
        if (foreignKeys == Collections.EMPTY_LIST) {
            foreignKeys = new ArrayList<>();
        }
        foreignKeys.add(fk);
        return fk;
    }

    public List<UniqueKey> getUniqueKeys() {
        return this.uniqueKeys;
    }

    /**
     * Names are resolved with getColumn in the order given; unlike pk, there is no position
     * requirement.
     */
    public UniqueKey uniqueKey(String... columnNames) {
        List<Column> columns = new ArrayList<>();
        for (String columnName : columnNames) {
            columns.add(getColumn(columnName));
        }
        return _uniqueKey(columns);
    }

    public UniqueKey uniqueKey(Column... columns) {
        return _uniqueKey(Arrays.asList(columns));
    }

    private UniqueKey _uniqueKey(List<Column> columns) {
        if (uniqueKeys == Collections.EMPTY_LIST) {
            uniqueKeys = new ArrayList<>();
        }
        UniqueKey uk = new UniqueKey(columns);
        uniqueKeys.add(uk);
        return uk;
    }

    public List<IndexKey> getIndexes() {
        return this.indexes;
    }

    /**
     * Unlike the key methods, this returns nothing, so the IndexKey cannot be configured further
     * by the caller.
     */
    public void index(String... columnNames) {
        if (indexes == Collections.EMPTY_LIST) {
            indexes = new ArrayList<>();
        }
        indexes.add(new IndexKey(getColumns(columnNames)));
    }

    /**
     * Replaces the external name, which the constructor first set from the table name.
     */
    public Table apiName(String apiName) {
        this.externalName = new Name(apiName);
        return this;
    }

    public String getEngine() {
        return engine;
    }

    public Table engine(String engine) {
        this.engine = engine;
        return this;
    }

    private Column segmentCol;
    private Column externalIdCol;
	private Column namedIdCol;
    private Name externalName;
    private Object jqTable;
    private Boolean demodata;
    private Column delFlagCol;
    private boolean schemaRqd = true;
    private boolean tempTable = false;
    public final String singularName;

    public Column getSegmentCol() {
        return this.segmentCol;
    }

    public Table segmentCol(Column segmentCol) {
        this.segmentCol = segmentCol;
        return this;
    }

    public Column getDelFlagCol() {
        return this.delFlagCol;
    }

    private Column rcDate;
    /**
     * Holds foreign keys declared on other tables that point at this one, appended by
     * addToChildLinks.
     */
    private final List<ForeignKey> childLinks = new ArrayList<ForeignKey>();

    /** The date column whose value sets a record's reporting values; null when there is none. */
    public Column rcDate() {
        return rcDate;
    }

    /**
     * Keeps only the columns that are BaseMoneyCol instances, in table column order.
     */
    public List<Column> getMoneyCols() {
        return GlobalUtil.filter(getCols(), c -> c instanceof BaseMoneyCol);
    }

    /** The column "currency" that holds the CurrencyType of the money columns; null when absent. */
    public Column getCurrencyCol() {
        return m.get("currency");
    }

    /** Remembers a foreign key of another table that refers to this one. */
    public void addToChildLinks(ForeignKey fk) {
        childLinks.add(fk);
    }

    /** Every admin role may see every table's schema. */
    public boolean isAdminRoleAllowed(Long userRole) {
        return true;
    }

    /**
     * The checks run in this order: at least one column, then a primary key, then demodata must
     * have been set explicitly (true or false) when a segment column exists, then each column's
     * isFullyConfigured, and finally the auto-timestamp rule.
     */
    public void validateConfiguration() {
        if (getCols().isEmpty()) {
            throw new RuntimeException(getFullName() + "does not have any columns");
        }
        if (this.pk == null) {
            throw new RuntimeException(getFullName() + " does not have a primary key column");
        }
        GlobalUtil.assert_(segmentCol == null || demodata != null,
            "Demo data has to be configured for segmented tables (" + getName() + ")");
        for (Column c : getCols()) {
            c.isFullyConfigured();
        }
        assertOnlyOneAutoTimestampColIsPresent();
    }

    /**
     * Ensure only one timestamp column is with auto property set.
     */
    private void assertOnlyOneAutoTimestampColIsPresent() {
        // The first INIT_AND_UPDATE timestamp column sets this flag, and any second such column
        // throws. Timestamp columns with other auto settings are ignored.
        boolean tsAutoColPresent = false;
        for (Column col : getCols()) {
            if (!TimestampCol.class.isInstance(col)) {
                continue;
            }
            TimestampCol tcol = (TimestampCol) col;
            if (!tcol.is(TimestampCol.Auto.INIT_AND_UPDATE)) {
                continue;
            }
            if (tsAutoColPresent) {
                throw new RuntimeException(new StringBuilder()
                        .append("Problem with table [").append(getFullName()).append("].")
                        .append("Only one timestamp column can have the auto-property set !!")
                        .toString());
            }
            tsAutoColPresent = true;
        }
    }

    public String getTableName() {
        return getName();
    }

    /* ---------------------------------- Helper creation ------------------------------------- */
    public ORMHelper getORM() {
        return getHelper();
    }

    @Override
    protected ORMHelper createHelper() throws Exception {
        return new ORMHelper(this);
    }

    @Override
    public String getFullName() {
        return getName();
    }

    public List<EnumColumn> getEnumColumns() {
        List<EnumColumn> toRet = new ArrayList<>();
        for (Column col : getCols()) {
            if (col instanceof EnumColumn) {
                toRet.add((EnumColumn) col);
            }
        }
        return toRet;
    }

    public String getAppPkg() {
        return Env.inst.APP_PKG;
    }

    @Override
    public String toString() {
        return getName();
    }

    public Column getExternalIdCol() {
        return externalIdCol;
    }

    public Column getNamedIdCol() {
        return namedIdCol;
    }

    public Name getApiName() {
        return externalName;
    }

    public Table externalIdCol(Column externalIdCol) {
        // Needs pk configured beforehand and limited to one column; otherwise it throws.
        if (pk.getCols().size() > 1) {
            throw new RuntimeException("External id with pk more than one not supported");
        }
        this.externalIdCol = externalIdCol;
        return this;
    }

    public Table namedIdCol(Column namedIdCol) {
        this.namedIdCol = namedIdCol;
        return this;
    }

    public Table jqTable(Object jqTable) {
        // The handle may be set once; a second call passes false to GlobalUtil.assert_.
        GlobalUtil.assert_(this.jqTable == null);
        this.jqTable = jqTable;
        return this;
    }

    @Override
    public Object asJQTable() {
        return jqTable;
    }

    public Table demodata(boolean demodata) {
        this.demodata = demodata;
        return this;
    }

    public boolean getDemodata() {
        // A value that was never set (null) reads as false, so this returns true only after
        // demodata(true).
        return demodata == null || !demodata ? false : true;
    }

    private boolean modelsCreated = false;

    public EnumEntry $entry(String name, int value) {
        return $entry(name, null, value);
    }

    /**
     * A null display name selects the two-argument EnumEntry constructor. The entry is only built
     * and returned here, not attached to any column.
     */
    public EnumEntry $entry(String name, String dispName, int value) {
        EnumEntry e = dispName == null ? new EnumEntry(name, value) : new EnumEntry(name, dispName, value);
        return e;
    }

    // -----------------------------------------------
    // Methods used by the Table API
    // -----------------------------------------------

    public IDBuilder $id() {
        return new IDBuilder();
    }

    /**
     * Each builder adds its column to the enclosing table through that table's newCol, and $id()
     * creates a new builder on every call.
     */
    public class IDBuilder {
        public void $pk() {
            newCol(new IdCol());
        }

        public AutoIdCol $auto() {
            return $auto(true);
        }

        /**
         * The no-argument $auto passes true for singlePK.
         */
        public AutoIdCol $auto(boolean singlePK) {
            return newCol(new AutoIdCol(singlePK));
        }

        public FkIdCol $fk(String parentTableName) {
            return newCol(new FkIdCol(parentTableName));
        }

        public FkIdCol $fk_pseudo(String parentTableName) {
            return newCol(new FkIdCol(parentTableName).markAsPseudo());
        }
    }

    public FkCol $fk(String parentTableName) {
        return newCol(new FkCol(parentTableName));
    }

    public FkCol $fk_pseudo(String parentTableName) {
        FkCol fkcol = newCol(new FkCol(parentTableName).markAsPseudo());
        return fkcol;
    }

    /**
     * Adds a pseudo foreign key to Env.segmentTable() that is neither updateable nor exposed in
     * the API, and records it as the segment column. validateConfiguration then requires demodata
     * to be set.
     */
    public void $segmentFK() {
        FkCol segCol =
                ((FkCol) newCol(new FkCol(Env.segmentTable()).markAsPseudo())).$updateable(false).$api(false);
        segmentCol(segCol);
    }

    /**
     * The segment reference here is an id-style pseudo foreign key, so isSegmentPK can report true
     * when it ends up as the only key column.
     */
    public void $segmentPK() {
        FkIdCol col = $id().$fk_pseudo(Env.segmentTable());
        segmentCol(col);
    }

    // --------------Enum methods

    public void $enumCountry() {
        $enumCountry("country");
    }

    /**
     * Builds a required enum with one entry per distinct country display name from the available
     * locales. Locales with an empty country code or display name are skipped, and for a repeated
     * display name only the first locale seen is kept.
     */
    public void $enumCountry(String colName) {
        EnumColumn ec = $enum(colName).$notNull();
        Locale[] locales = Locale.getAvailableLocales();
        // The TreeMap orders entries by display name, and those names follow the JVM default
        // locale, so entry names and their order depend on that setting.
        Map<String, Integer> countries = new TreeMap<String, Integer>();
        for (Locale locale : locales) {
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            String language = locale.getLanguage();
            if ("".equals(code) || "".equals(name) || countries.containsKey(name)) {
                continue;
            }
            // Each entry's value is the String hashCode of the locale's country code.
            countries.put(name, code.hashCode());
        }
        for (Map.Entry<String, Integer> entry : countries.entrySet()) {
            ec.addEntry(entry.getKey(), entry.getValue());
        }
    }

    // ---------------- User Details Generic Method Implementation
    public void $userlog() {
        // Adds two string columns that use the default string settings.
        $string("updated_by");
        $string("created_by");
    }

    public EnumColumn $enum(String columnName) {
        return newCol(new EnumColumn(columnName));
    }

    public StringCol $ip(String columnName) {
        return ((StringCol) newCol(new StringCol(columnName))).$maxChars(50);
    }

    /**
     * Creates "external_id", a 40-character, not-null, unique, non-updateable column marked as the
     * external id. Its description uses the singular form of the API name.
     */
    public StringCol $externalGenId() {
        return (StringCol) this.$string("external_id").$maxChars(40).$notNull()
                .$externalId().$unique()
                .$desc("Uniquely identifies a " + this.getApiName().singular())
                .$updateable(false);
    }

    public void $consPK(String... columnNames) {
        this.newCol(null);
        this.pk(columnNames);
    }

    public void $consUK(String... columnNames) {
        this.newCol(null);
        this.uniqueKey(columnNames);
    }

    public void $apiName(String name) {
        this.apiName(name);
    }

    public void $engine(String engine) {
        this.newCol(null);
        this.engine(engine);
    }

    public void $demodata(boolean demodata) {
        this.demodata(demodata);
    }

    public void $index(String... columnNames) {
        this.newCol(null);
        this.index(columnNames);
    }

    /**
     * True only when the key has a single column that is an FkIdCol and is the same object as
     * segmentCol. Reading getPk requires pk to be configured.
     */
    public boolean isSegmentPK() {
        if (this.getPk().getCols().size() > 1) {
            return false;
        }
        if (!(this.getPk().getCols().get(0) instanceof FkIdCol)) {
            return false;
        }
        return (this.getPk().getCols().get(0) == this.segmentCol);
    }

    /**
     * Configure the table to exclude it from schema generation process
     * 
     * @return Meta table handle
     */
    public Table $noSchema() {
        // $noSchema and $tempTable exclude each other: whichever is called second throws, because
        // a temporary table must be created by the schema.
        if (this.tempTable) {
            throw new RuntimeException(new StringBuilder()
                    .append("Problem with table [").append(getFullName()).append("].")
                    .append("Cannot disable schema for temporary table !!").toString());
        }
        this.schemaRqd = false;
        return this;
    }

    public boolean isSchemaReqd() {
        return this.schemaRqd;
    }

    /**
     * Mark the table to be created as temporary table
     * 
     * @return Meta table handle
     */
    public Table $tempTable() {
        if (!this.schemaRqd) {
            throw new RuntimeException(new StringBuilder()
                    .append("Problem with table [").append(getFullName()).append("].")
                    .append("Cannot create temporary table without schema !!").toString());
        }
        this.tempTable = true;
        return this;
    }

    public boolean isTempTable() {
        return this.tempTable;
    }

    /**
     * A varargs call with no names passes an empty array, which copies nothing. Only an explicit
     * null copies every column of the source table.
     */
    public void $copyColumns(String table, String... cols) {
        Table origTable = TableStore._inst.getTable(table);
        if (cols == null) {
            for (Column origCol : origTable.getCols()) {
                try {
                    // Each column is cloned before $col adds it, and a CloneNotSupportedException
                    // is rethrown with this table's name and the column name.
                    Column colInst = (Column) origCol.clone();
                    $col(colInst);
                } catch (CloneNotSupportedException ex) {
                    throw new RuntimeException(new StringBuilder()
                            .append("Problem with table [").append(getFullName()).append("].")
                            .append("Cannot clone column ").append(origCol.getColName())
                            .append(" !!").toString());
                }
            }
            return;
        }

        for (String column : cols) {
            try {
                Column colInst = (Column) origTable.getColumn(column).clone();
                $col(colInst);
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(new StringBuilder()
                        .append("Problem with table [").append(getFullName()).append("].")
                        .append("Cannot clone column ").append(column).append(" !!").toString());
            }
        }
    }

}
