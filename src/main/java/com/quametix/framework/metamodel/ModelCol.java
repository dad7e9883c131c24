/*
 * Column whose Java type is the model class of the given Table's ORM, keeping the Table for
 * getVarMeta; it cannot be parsed from request text.
 */
package com.quametix.framework.metamodel;

public class ModelCol extends Column<BasePersistable, ModelCol> {

    Table t;

    public ModelCol(String colName, Table t) {
        super(colName, t.getORM().getModelClass());
        this.t = t;
    }

    @Override
    protected BasePersistable _conv(String val, String paramName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Table getVarMeta() {
        return t;
    }
}
