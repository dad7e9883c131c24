/*
 * Holds a primary key's columns; the varargs form wraps the array in a fixed-size list, and the
 * list form keeps the caller's list as given.
 */
package com.quametix.framework.metamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrimaryKey {

    private List<Column> cols = new ArrayList<>();

    public PrimaryKey(Column... columnsArr) {
        this(Arrays.asList(columnsArr));
    }

    public PrimaryKey(List<Column> columns) {
        cols = columns;
    }

    public List<Column> getCols() {
        return cols;
    }
}
