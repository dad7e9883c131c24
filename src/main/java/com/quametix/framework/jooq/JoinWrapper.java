/*
 * Decorates a JoinProvider by ANDing an extra condition onto its join condition, while the joined
 * table is passed through unchanged.
 */
package com.quametix.framework.jooq;

import org.jooq.Condition;
import org.jooq.JoinProvider;
import org.jooq.TableLike;

//Holds the JoinProvider like left_join, inner_joins,...
public class JoinWrapper implements JoinProvider{
    JoinProvider jp;
    Condition additionCond;

    public JoinWrapper(JoinProvider jp,Condition additionCond) {
        this.jp = jp;
        this.additionCond = additionCond;
    }
    @Override
    public TableLike<?> getTable() {
        return jp.getTable();
    }

    @Override
    public Condition getJoinCondition() {
        Condition c = jp.getJoinCondition();
        // When the wrapped provider has no join condition, the extra condition alone is used.
        return c != null ? c.and(additionCond) : additionCond;
    }
}
