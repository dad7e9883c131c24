/*
 * Models an integer-backed enumerated column whose entries are kept in insertion order, indexed by
 * value and by name, and copied to a visible-only list when flagged visible. Stored values are
 * Integers, while API and URL text uses each entry's lowercased name. The $entries overloads can
 * borrow entries from Java enums or from another table's enum column, which marks the enum class
 * as external; otherwise a class named after the column is generated. isFullyConfigured rejects a
 * column with no entries.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.api.ApiDefnUtils;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.util.ClassUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.UniqueMap;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumColumn extends Column<Integer, EnumColumn> {

    /**
     * All entries in the order added; the visible list and both indexes stay in step with it only
     * when entries go through add.
     */
    private List<EnumEntry> entrieslist = new ArrayList<EnumEntry>();
    private List<EnumEntry> visibleEntriesList;
    private UniqueMap<Integer, EnumEntry> entryValMap;
    private UniqueMap<String, EnumEntry> entryNameMap;
    private String externalEnumClassName;
    private JQTableColumn<?, ?, EnumColumn> apiEnumCol;
    private boolean genSeparate = false;

    public EnumColumn(String colName) {
        super(colName, Integer.class);
        mysqlDataType("int");
        entryValMap = new UniqueMap<>("enum entry in " + colName);
        entryNameMap = new UniqueMap<>("enum entry in " + colName);
        visibleEntriesList = new ArrayList<>();
    }

    public List<EnumEntry> getEntries() {
        return entrieslist;
    }

    public List<EnumEntry> visibleEntries() {
        return visibleEntriesList;
    }

    public List<Integer> entryVals() {
        return new ArrayList<>(entryValMap.getInnerMap().keySet());
    }

    public EnumEntry addEntry(String name) {
        return addEntry(name, null);
    }

    public EnumEntry addEntry(String name, String displayName) {
        // The default value is the count of entries so far, so entries added this way are numbered
        // 0, 1, 2 in order.
        return addEntry(name, displayName, entrieslist.size());
    }

    public EnumEntry addEntry(String name, int value) {
        return addEntry(name, null, value);
    }

    public EnumEntry addEntry(String name, String dispName, int value) {
        EnumEntry e = dispName == null ? new EnumEntry(name, value) : new EnumEntry(name, dispName, value);
        return add(e);
    }

    public EnumEntry add(EnumEntry e) {
        entrieslist.add(e);
        entryValMap.put(e.value, e);
        entryNameMap.put(e.name, e);
        // Visibility is read once here; calling $visible on the entry after it is added does not
        // move it in or out of visibleEntriesList.
        if (e.visible()) {
            visibleEntriesList.add(e);
        }
        return e;
    }

    public EnumColumn $entries(Enum... entries) {
        for (Enum e : entries) {
            CBEnum ce = (CBEnum) e;
            add(ce.entry());
        }
        // The class name comes from the first argument, so at least one constant must be passed,
        // and each must implement CBEnum or the cast above throws ClassCastException.
        externalEnumClassName = entries[0].getClass().getName();
        genSeparate = true;
        return this;
    }

    public EnumColumn $entries(String tableName, String colName) {
        Table table = TableStore._inst.getTable(tableName);
        Column col = table.getColumn(colName);
        // Adds the source column's own EnumEntry objects, and fails with ClassCastException if the
        // named column is not an EnumColumn.
        for (EnumEntry entry : ((EnumColumn)col).entrieslist) {
            add(entry);
        }
        // Points this column at the enum nested under the other table's model class, named model
        // class plus dot plus that column's enum class name.
        externalEnumClassName = table.modelClassName + "." + ((EnumColumn)col).getEnumClassName();
        genSeparate = true;
        return this;
    }

    public EnumColumn $entries(EnumEntry... entries) {
        for (EnumEntry e : entries) {
            add(e);
        }
        return this;
    }

    public EnumColumn $genSeparate(boolean separate) {
        genSeparate = separate;
        return this;
    }

    @Override
    public String getJavaTypeDefn() {
        return "Integer";
    }

    public boolean isGenerateEnumClass() {
        return externalEnumClassName == null && apiEnumCol == null;
    }

    public String getEnumClassName() {
        return externalEnumClassName != null ? externalEnumClassName : getMethodName();
    }

    public String getApiClassName() {
        // A linked API column gives its own class name, qualified by its table's resource class
        // unless that column is itself external; an external enum uses the method name; otherwise
        // the API name is camel-cased.
        if (apiEnumCol != null) {
            if (!apiEnumCol.getColMeta().isExternal()) {
                Table t = (Table) apiEnumCol.getColMeta().getParMeta();
                return ApiDefnUtils.$res(t).getClazName() + "." + apiEnumCol.getColMeta().getApiClassName();
            } else {
                return apiEnumCol.getColMeta().getApiClassName();
            }
        } else if (externalEnumClassName != null) {
            return getMethodName();
        }
        return JavaGenUtil.toCamelCase(getApiName());
    }

    public boolean isExternal() {
        return externalEnumClassName != null || apiEnumCol != null;
    }

    public EnumColumn $apiEnumClassName(JQTableColumn<?, ?, EnumColumn> jq) {
        this.apiEnumCol = jq;
        return this;
    }

    @Override
    public EnumColumn isFullyConfigured() {
        super.isFullyConfigured();
        if (entrieslist.isEmpty()) {
            throw new RuntimeException(String.format("Enum column [%s] doesn't have any entry", getColName()));
        }
        return this;
    }

    @Override
    public String getDispValue(Integer obj) {
        return entryValMap.get(obj).getDisplayName();
    }

    public EnumEntry getEntry(String name) {
        return entryNameMap.get(name);
    }

    public boolean hasEntry(String name) {
        return entryNameMap.getIfPresent(name) != null;
    }

    public boolean hasEntry(Integer val) {
        return entryValMap.getIfPresent(val) != null;
    }

    public EnumEntry getEntry(int val) {
        return entryValMap.get(val);
    }

    @Override
    protected Integer _conv(String val, String paramName) {
        return new Integer(val);
    }

    @Override
    public String convToAPI(Integer val) {
        // A value with no entry fails the assertion; e.g. value 2 on an entry named ACTIVE gives
        // "active".
        EnumEntry entry = entryValMap.getIfPresent(val);
        GlobalUtil.assert_(entry != null);
        return entry.name.toLowerCase();
    }

    @Override
    public Integer _convFromAPI(String val, String paramName) {
        // Uppercasing mirrors the lowercasing in convToAPI, so "Active" and "active" both find
        // ACTIVE and return 2; an unknown name fails with PARAM_NOT_IN_ALLOWED_VALUES.
        EnumEntry entry = entryNameMap.getIfPresent(val.toUpperCase());
        GlobalUtil.assert_(entry != null, ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES, paramName);
        return entry.value;
    }

    public static String convToAPI(Enum e) {
        return e.name().toLowerCase();
    }

    @Override
    public String getApiTypeDefn() {
        return String.class.getSimpleName();
    }

    public boolean isGenSeparate() {
        return genSeparate;
    }

    @Override
    public String getVarName2() {
        return getVarName()+"_e";
    }

    @Override
    public String getApiTypeDoc() {
        return "enumerated string";
    }

    /**
     * Loads the nested enum by its binary name, parent model class plus '$' plus
     * getEnumClassName(), and maps each entry value to the constant of the same name; Enum.valueOf
     * throws if a name has no matching constant.
     */
    private Map<Integer, CBEnum> createValueEnumMapping() {
        Map<Integer, CBEnum> hm = new HashMap<Integer, CBEnum>();
        Class enumClass;
        try {
            String parClassName = parMeta.getHelper().getModelClass().getName();
            enumClass = ClassUtil.forName(parClassName + "$" + this.getEnumClassName());
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
        for (EnumEntry enumEntry : entrieslist) {
            hm.put(enumEntry.getValue(),(CBEnum)Enum.valueOf(enumClass, enumEntry.getName()));
        }
        return hm;
    }

    @Override
    public Integer convFromURL(String val, String paramName) {
        return convFromAPI(val,paramName);
    }

    @Override
    public String convToURL(Integer val) {
        if (val == null) {
            throw new RuntimeException("Value cannot be null");
        }
        // apiName() is the lowercased entry name, so URLs carry the same text as convToAPI.
        return getEntry(val.intValue()).apiName();
    }

    public static void main(String[] args) {
        EnumColumn ec = new EnumColumn("state");
        ec.addEntry("trial", 1);
        ec.addEntry("active", 2);
        System.out.println("javaType: "+ec.getJavaTypeDefn());
        System.out.println("methName: "+ec.getMethodName());
    }

    @Override
    public void validate(Integer val, String paramName) {
        // Membership is tested by value only; any integer outside the registered entries raises
        // PARAM_NOT_IN_ALLOWED_VALUES.
        if (entryValMap.getIfPresent(val) == null) {
            throw ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES.err(paramName);
        }
    }

    @Override
    public String getCondn() {
        return "is";
    }

    @Override
    public String getColumnType() {
        return "list";
    }
}
