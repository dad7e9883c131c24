package com.quametix.framework.metamodel;

import com.quametix.framework.pojo.BasePojo;

/**
 * All model classes will implement this interface
 *
 */
public interface BasePersistable<U extends BasePersistable> extends BasePojo<Table, U> {

    /**
     * Tells fillAutoNValidate whether a row is being inserted or changed, so defaults can differ
     * per operation.
     */
    public static enum PersistOpsType {
        create, update,
    }

    @Override
    public Table getMeta();

    /** Handle null value, default value of columns etc */
    public void fillAutoNValidate(PersistOpsType opsType);

}
