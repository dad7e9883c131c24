package com.quametix.framework.metamodel;

public class AutoIdCol extends IdCol {

    public AutoIdCol(boolean isSinglePK) {
        super();
        this.isSinglePK = isSinglePK;
    }

    @Override
    public IdCol meta(MetaModel tbl) {
        super.meta(tbl);
        if (tbl instanceof Table) {
            ((Table) tbl).autoGenKey(true);
        }
        return this;
    }

    @Override
    public String getAdditionalDBAttrs() {
        // A non-single key is not registered as the table's pk by IdCol.meta, so it gets "unique"
        // here instead.
        return " auto_increment " + (isSinglePK ? "" : "unique");
    }
}
