/*
 * Foreign-key column whose name is the singularized parent table name plus "_id", stored as
 * bigint. When it is attached to a Table it registers a ForeignKey that refers to the parent's id
 * column.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.gen.JavaGenUtil;

public class FkCol extends Column<Long, FkCol> {

    private Table parentTable;
    private Column lookedUpCol;
    private Column externalCol;
    /**
     * Read only in meta, so markAsPseudo has to be called before the column is attached to its
     * table.
     */
    private boolean pseudo;

    public FkCol(String parentTableName) {
        this(parentTableName, false);
    }

    public FkCol(String parentTableName, boolean nullable) {
        super(JavaGenUtil.singularize(parentTableName) + "_id", Long.class);
        this.mysqlDataType("bigint").colSize(19).$nullable(nullable);
        // The parent is resolved now, so it must be obtainable from TableStore before this column
        // is built.
        parentTable = TableStore._inst.getTable(parentTableName);
        lookedUpCol = parentTable.getColumn("id");
        // May be null; only getExternalCol complains, and only when asked.
        externalCol = parentTable.getExternalIdCol();
    }

    public FkCol markAsPseudo() {
        this.pseudo = true;
        return this;
    }

    @Override
    public FkCol meta(MetaModel tbl) {
        super.meta(tbl);
        if (tbl instanceof Table) {
            ((Table) tbl).foreignKey(this).$pseudo(pseudo).$refers(parentTable.getTableName(), lookedUpCol.getColName());
        }
        return this;
    }

    @Override
    protected Long _conv(String val, String paramName) {
        // Trims first, so " 42 " gives 42; text that is not a number throws NumberFormatException.
        return new Long(val.trim());
    }

    public Table getParentTable() {
        return parentTable;
    }

    @Override
    public Column getExternalCol() {
        if (externalCol == null) {
            throw new RuntimeException("The external column is not configured for " + getFullName());
        }
        return externalCol;
    }

    public Column getLookedupCol() {
        return lookedUpCol;
    }

}
