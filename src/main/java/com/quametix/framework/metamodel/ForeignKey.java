/*
 * Relates child FkCol columns to parent-table columns. $refers has to run once before any
 * parent-side call, because the tables are read from the first column on each side. The relation
 * is one-to-one when every child column is an FkIdCol, and that choice drives getType and the
 * fetch method name.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This key can specify any of the following relationship, More specifically.
 *
 * Entity Relationship Type Map: <br/> - One to One: When the columns in this
 * key act as primary key in this table <br/> - One to Many: This table is
 * refered as a child table <br/> - Many to One: This table is refered as a
 * parent table
 *
 */
public class ForeignKey {

    /**
     * Set from FkCol.markAsPseudo during FkCol.meta; here it is only stored and returned.
     */
    private boolean pseudo;

    /**
     * The constructor replaces this list. The child table is the parMeta of its first column.
     */
    private List<FkCol> columns = new ArrayList();

    /**
     * Filled only by $refers, and empty until then.
     */
    private List<Column> parentColumns = new ArrayList();

    public ForeignKey(List<FkCol> columns) {
        this.columns = columns;
    }

    public boolean pseudo() {
        return pseudo;
    }

    public ForeignKey $pseudo(boolean pseudo) {
        this.pseudo = pseudo;
        return this;
    }

    public List<FkCol> getColumns() {
        return columns;
    }

    public Table getParentTable() {
        if (parentColumns.isEmpty()) {
            throw new IllegalStateException("ParentColumns not set");
        }
        // The parent table is taken from the first parent column's owner.
        return (Table) parentColumns.get(0).parMeta;
    }

    public Table getChildTable() {
        if (columns.isEmpty()) {
            throw new IllegalStateException("Child tables not set");
        }
        return (Table) columns.get(0).parMeta;
    }

    public List<Column> getParentColumns() {
        return parentColumns;
    }

    public void $refers(String tableName, String... columnNames) {
        Table table = TableStore._inst.getTable(tableName);
        // Parent columns may be set once only; a second call throws, and it does so after the
        // table lookup.
        if (!parentColumns.isEmpty()) {
            throw new IllegalStateException("ParentColumns already set");
        }

        for (String columnName : columnNames) {
            parentColumns.add(table.getColumn(columnName));
        }
        // Registers this key on the parent so the parent can list its child links.
        table.addToChildLinks(this);
    }

    /**
     * True only if every child column is an FkIdCol, meaning the key is also this table's pk. An
     * empty list also gives true.
     */
    public boolean isActsAsPK() {
        for (Column col : columns) {
            if (!(col instanceof FkIdCol)) {
                return false;
            }
        }
        return true;
    }

    public String getType() {
        // "One" for a key that is also the pk, otherwise "Many".
        return isActsAsPK() ? "One" : "Many";
    }

    public String getMetaHandleNameForParentSide() {
        return getMetaHandleName(true);
    }

    public String getMetaHandleNameForChildSide() {
        return getMetaHandleName(false);
    }

    public String getMetaHandleName(boolean isParentSide) {
        // With parent handle "order" and child handle "item", the parent side is
        // "order_using_item" and the child side is "item_using_order".
        return isParentSide ? (getParentTable().getMetaHandleName() + "_using_" + getChildTable().getMetaHandleName())
                : (getChildTable().getMetaHandleName() + "_using_" + getParentTable().getMetaHandleName());
    }

    public String getFetchForParentMethName() {
        GlobalUtil.assert_(columns.size() > 0, "Columns not set");
        GlobalUtil.assert_(parentColumns.size() > 0, "ParentColumns not set");
        Table thisTable = (Table) columns.get(0).parMeta;
        Table parentTable = (Table) parentColumns.get(0).parMeta;
        // For child model Item and parent Order this gives "dbFetchItemForOrder" when the key is
        // the pk. Otherwise the pluralized Item goes between dbFetch and ForOrder.
        return "dbFetch"
                + (isActsAsPK() ? thisTable.getModelClassName() : JavaGenUtil.pluralize(thisTable.getModelClassName()))
                + "For"
                + parentTable.getModelClassName();
    }

    public JQTable jtChild() {
        return (JQTable) getChildTable().asJQTable();
    }

    public JQTable jtParent() {
        return (JQTable) getParentTable().asJQTable();
    }

    public JQColumn jcChild() {
        // Only the first column on each side is returned, here and in jcParent.
        return (JQTableColumn) getColumns().get(0).asJQCol();
    }

    public JQColumn jcParent() {
        return (JQTableColumn) getParentColumns().get(0).asJQCol();
    }
}
