/*
 * Foreign-key column that is also its table's primary key; ForeignKey.isActsAsPK checks for this
 * type.
 */
package com.quametix.framework.metamodel;

public class FkIdCol extends FkCol {

    public FkIdCol(String parentTableName) {
        super(parentTableName);
    }

    @Override
    public FkIdCol markAsPseudo() {
        super.markAsPseudo();
        return this;
    }

    @Override
    public FkCol meta(MetaModel tbl) {
        super.meta(tbl);
        ((Table) tbl).pk(this);
        return this;
    }

}
