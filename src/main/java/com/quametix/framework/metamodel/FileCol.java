/*
 * String column that reports its column type as "file".
 */
package com.quametix.framework.metamodel;

public class FileCol extends StringCol {

    public FileCol(String colName) {
        super(colName);
    }

    @Override
    public String getColumnType() {
        return "file";
    }
}
