/*
 * Column for a list whose element type is another Column. It supplies type names, API docs and
 * optional size bounds, and it rejects string conversion and default values.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.api.ApiDefnUtils;
import com.quametix.framework.api.Resource;

import java.util.List;

public class ListCol extends Column<List, ListCol> {
    /**
     * Null means no bound; these are only stored and returned here.
     */
    private Integer maxSize;
    private Integer minSize;
    
    /**
     * getJavaTypeDefn, getApiTypeDefn and getApiTypeDoc all dereference it, so itemType must be
     * called before any of them.
     */
    private Column itemType;

    public ListCol(String colName) {
        super(colName, List.class);
    }

    public Integer getMaxSize() {
        return maxSize;
    }

    public ListCol $maxSize(Integer maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public Integer getMinSize() {
        return minSize;
    }

    public ListCol $minSize(Integer minSize) {
        this.minSize = minSize;
        return this;
    }

    @Override
    protected List _conv(String val, String paramName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public Resource itemTypeResource() {

        // Lists of RelTableCol items map to the related table's API resource; any other item type
        // gives null.
        if (itemType instanceof RelTableCol) {
            return ApiDefnUtils.$res(((RelTableCol) itemType).relTable());
        } else {
            return null;
        }
    }

    public ListCol itemType(Column itemType) {
        this.itemType = itemType;
        this.$syncWith(itemType);
        return this;
    }

    @Override
    public String getJavaTypeDefn() {
        // A ModelCol item with Java type T gives "PojoList<T>"; any other item type gives
        // "PrimitiveList<T>".
        String prefix = (itemType instanceof ModelCol) ? "Pojo" : "Primitive";
        return prefix + "List<"+itemType.getJavaTypeDefn()+">";
    }
    
    @Override
    public String getApiTypeDefn() {
        // The API type drops the prefix and is plain "List<T>".
        return "List<"+itemType.getJavaTypeDefn()+">";
    }

    public String getImplClassName() {
        return getJavaTypeDefn();
    }

    public Column getItemType() {
        return itemType;
    }

    @Override
    public ListCol $default(List defaultValue) {
        throw new UnsupportedOperationException("ListColumn cannot be made unique");
    }

    @Override
    public String getApiTypeDoc() {
        return "list of " + itemType.getApiTypeDoc();
    }

    @Override
    public String getColumnType() {
        return "list";
    }
    
    /**
     * These two checks split ListCols by item type. A ListCol is exactly one of the two, and a
     * non-list column is neither.
     */
    public static boolean isListOfSubResource(Column c) {
        return c instanceof ListCol && ((ListCol) c).getItemType() instanceof RelTableCol;
    }
    
    public static boolean isListOfSimpleType(Column c) {
        return c instanceof ListCol && !(((ListCol) c).getItemType() instanceof RelTableCol);
    }
    
}
