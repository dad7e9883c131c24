/*
 * Primary-key "id" column: bigint, not null, not creatable, not updatable and hidden from the API.
 */
package com.quametix.framework.metamodel;

public class IdCol extends Column<Long, IdCol> {
    /**
     * AutoIdCol sets it in its constructor. It must be final before meta runs, or the pk
     * registration is skipped.
     */
    public boolean isSinglePK = true;
    
    public IdCol() {
        super("id", Long.class);
        this.mysqlDataType("bigint").colSize(19).$nullable(false).$createable(false).$updateable(false).$api(false);
    }
    
    @Override
    public IdCol meta(MetaModel tbl) {
        super.meta(tbl);
        if (tbl instanceof Table && isSinglePK) {
            ((Table) tbl).pk(this);
        }
        return this;
    }

    @Override
    protected Long _conv(String val, String paramName) {
        return new Long(val);
    }
}
