/*
 * Registry of tables held in the shared _inst, indexed by name in tablesMap and kept in insertion
 * order in tablesList.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableStore {

    public static final TableStore _inst = new TableStore();
    public final Map<String, Table> tablesMap = new HashMap<>();
    public final List<Table> tablesList = new ArrayList<>();

    public TableStore add(Table t) {
        // A repeated name throws, naming the new table by getFullName.
        if (tablesMap.put(t.getName(), t) != null) {
            throw new RuntimeException("Already a model of name " + t.getFullName() + " exists");
        }
        tablesList.add(t);
        return this;
    }

    public Table getTable(String tableName) {
        // Unknown names throw instead of returning null.
        Table t = tablesMap.get(tableName);
        if (t == null) {
            throw new RuntimeException("No such model " + tableName + " exists");
        }
        return t;
    }

    public List getTables() {
        return tablesList;
    }

    public List getSchemaTables() {
        return (List) GlobalUtil.filter(tablesList, tbl -> ((Table) tbl).isSchemaReqd());
    }

    public List getRoleBasedSchemaTables(Long userRole) {
        // Keeps the tables that need a schema and also allow the given admin role.
        return (List) GlobalUtil.filter(tablesList, tbl -> (((Table) tbl).isSchemaReqd()
                && ((Table) tbl).isAdminRoleAllowed(userRole)));
    }

}
