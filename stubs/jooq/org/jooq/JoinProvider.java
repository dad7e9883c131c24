// Stand-in for org.jooq.JoinProvider of the private jOOQ fork: something that can be joined, the
// table and the condition of the join.
package org.jooq;

public interface JoinProvider {

    TableLike<?> getTable();

    Condition getJoinCondition();
}
