/*
 * A column typed as plain Object whose conversion from a request string always throws, so its
 * values cannot be parsed from text.
 */
package com.quametix.framework.metamodel;

public class ObjectCol extends Column<Object, ObjectCol> {

    public ObjectCol(String colName, Class javaType) {
        super(colName, javaType);
    }

    @Override
    protected Object _conv(String val, String paramName) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
