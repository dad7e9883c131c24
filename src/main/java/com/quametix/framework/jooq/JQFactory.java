/*
 * A jOOQ MySQL factory that hands out connections from a Holder and rewrites each query before it
 * runs to add segment and delete-flag filters. modify passes every query to addSegment. addSegment
 * walks a select's FROM table, its joins, and the subqueries in WHERE and HAVING. It also walks
 * the target of an update or delete, the select part of an insert-select, and the delegate of a
 * delegating select, recursing into nested selects. For each JQTable it finds, directly or through
 * an alias, addCriteria adds the filters unless their config switches turn them off. initConn must
 * run before getConnection, and close drops the holder again.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.metamodel.DeleteFlagConfig;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.sql.Holder;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.jdbc.pool.interceptor.CommFailureInterceptor;
import com.quametix.logging.KVL;
import com.quametix.persistence.QueryMode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jooq.AliasProvider;
import org.jooq.AttachableInternal;
import org.jooq.Condition;
import org.jooq.ConditionProvider;
import org.jooq.ExtendedConfiguration;
import org.jooq.Field;
import org.jooq.InsertSelectQuery;
import org.jooq.Query;
import org.jooq.Select;
import org.jooq.impl.AbstractDelegatingSelect;
import org.jooq.impl.AbstractSubSelect;
import org.jooq.impl.AliasProviderImpl;
import org.jooq.impl.CombinedCondition;
import org.jooq.impl.DeleteQueryImpl;
import org.jooq.impl.Join;
import org.jooq.impl.JoinList;
import org.jooq.impl.SelectQueryAsSubQueryCondition;
import org.jooq.impl.SelectQueryAsTable;
import org.jooq.impl.TableAlias;
import org.jooq.impl.UpdateQueryImpl;
import org.jooq.util.mysql.MySQLFactory;

public class JQFactory extends MySQLFactory implements ExtendedConfiguration {

    /**
     * Holder owning the current connection; null until initConn and again after close.
     */
    Holder h;
    
    public JQFactory() {
        // The parent gets no connection; the getConnection override below supplies one from the
        // holder instead.
        super(null);
    }

    void initConn() {
        this.h = new Holder();
    }

    @Override
    public Connection getConnection() {
        // Calling before initConn, or after close, fails here with a clear message rather than a
        // NullPointerException deeper down.
        if(h == null) {
            throw new RuntimeException("Check it out. Being called before.");
        }
        try {
            return h.getConn();
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }
    
    @Override
    public void close(ResultSet rs, Statement st, Connection con) {
        // Only the result set is passed on; the statement and connection arguments are ignored and
        // closing is left to the holder. Clearing h means getConnection throws until initConn runs
        // again.
        h.setRs(rs);
        h.close();
        h = null;
    }
    
    @Override
    public void modify(Query query) {         
        // Every query jOOQ executes through this factory passes through addSegment, so an
        // unhandled query type makes execution fail.
        addSegment(query);
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void addSegment(Query query) {
        if (query instanceof AbstractSubSelect) {
            AbstractSubSelect selectQuery = (AbstractSubSelect) query;
            // Exactly one FROM table is required; a query such as "select ... from A, B" fails
            // this assertion before anything is added.
            GlobalUtil.assert_(selectQuery.getFrom().size() == 1, "More than one 'from' table in \n " + selectQuery.getSQL());
            Object t = selectQuery.getFrom().get(0);
            if (t instanceof JQTable) {
                addCriteria((JQTable) t, selectQuery);
            } else if (t instanceof TableAlias) {
                addCriteria((TableAlias) t, selectQuery);
            }
            JoinList joins = selectQuery.getJoin();
            // Each joined table gets its filters on the join object itself (its condition) instead
            // of the outer WHERE.
            for (Join join : joins) {
                Object table = join.getTable().asTable();
                if (table instanceof JQTable) {
                    addCriteria((JQTable) table, join);
                } else if (table instanceof TableAlias) {
                    addCriteria((TableAlias) table, join);
                }
            }
            // WHERE and HAVING are only scanned for nested subquery conditions, which are
            // rewritten recursively; their plain conditions stay untouched.
            addCriteria(selectQuery.getWhere().getWhere());
            addCriteria(selectQuery.getHaving().getWhere());
        } else if (query instanceof UpdateQueryImpl) {
            // Updates and deletes must first pass the writable-database check, and their target
            // must be a JQTable for the cast to succeed.
            QueryMode.assertDBUpdatable();
            addCriteria((JQTable) ((UpdateQueryImpl) query).getInto(), (UpdateQueryImpl) query);
        } else if (query instanceof DeleteQueryImpl) {
            QueryMode.assertDBUpdatable();
            addCriteria((JQTable) ((DeleteQueryImpl) query).getFrom(), (DeleteQueryImpl) query);
        } else if (query instanceof InsertSelectQuery) {
            // For insert-select, the second attachable is taken as the select; one delegating
            // wrapper is unwrapped before recursing.
            Select selPart = (Select) ((AttachableInternal)query).getAttachables().get(1);
            if (selPart instanceof AbstractDelegatingSelect) {
                selPart = (Select) ((AttachableInternal)selPart).getAttachables().get(0);
            }
            addSegment(selPart);
        } else if (query instanceof AbstractDelegatingSelect) {
            Select selQuery = (Select) ((AbstractDelegatingSelect)query).getDelegate();
            KVL.put("select_abstract_delegate", "Query with delegate select for table " + selQuery.asTable().getName());
            addSegment(selQuery);
        } else {
            throw new RuntimeException("Unhandled query type " + query.getClass().getName());
        }
    }

    /**
     * A table used directly supplies its own segment and delete-flag columns.
     */
    private static void addCriteria(JQTable mainTable, Object query) {    
        addCriteria(query, mainTable.segmentCol(),mainTable.delFlagCol());
    }

    private static void addCriteria(Object query, Field segmentCol, Field delFlagCol) {
        // Example: with a segment column and segmentId() returning 7, the query gains "segment =
        // 7".
        if (segmentCol != null && !SegmentConfig.isDisableSegmentFlagSet()) {            
            addCriteria(query, segmentCol.equal(SegmentConfig.segmentId()));
        }
        if (delFlagCol != null && !DeleteFlagConfig.isIncludeAllDeletedItems()) {               
            // Rows with a null delete flag always pass. If an allowed delete id is set, for
            // example 42, the condition becomes "flag is null or flag = 42".
            Condition c = delFlagCol.isNull();        
            if(DeleteFlagConfig.currentAllowedDeleteId() != null) c = c.or((delFlagCol.equal(DeleteFlagConfig.currentAllowedDeleteId())));
            addCriteria(query, c);
        }
    }
    
    private static void addCriteria(Object query, Condition c) {
        // Conditions go to the query when it accepts them, otherwise to the join; any other object
        // gets nothing.
        if (query instanceof ConditionProvider) {
            ((ConditionProvider) query).addConditions(c);
        } else if (query instanceof Join) {
            ((Join) query).condition.addConditions(c);
        }
    }

    private static void addCriteria(TableAlias aliasTab, Object join) {
        // An alias is resolved to what it wraps. A subquery alias is rewritten recursively, and an
        // aliased JQTable gets filters written against the alias.
        AliasProviderImpl provider = aliasTab.aliasProvider;
        AliasProvider part = provider.getAliasProvider();
        if (part instanceof SelectQueryAsTable) {
            KVL.put("select_join", "Query with select join from table " + ((SelectQueryAsTable) part).asTable().getName());
            addSegment(((SelectQueryAsTable) part).query);
        } else if (part instanceof JQTable) {
            addCriteria(aliasTab, (JQTable) part, join);
        }
    }
    
    private static void addCriteria(TableAlias aliasTable, JQTable mainTable, Object query) {
        // Columns are re-resolved through the alias so the conditions reference the alias name
        // rather than the base table.
        addCriteria(query, mainTable.segmentCol() != null ? aliasTable.getField(mainTable.segmentCol()) : null, 
                                        mainTable.delFlagCol() != null ? aliasTable.getField(mainTable.delFlagCol()) : null);
    }    
    
    private static void addCriteria(Condition condition) {
        // Combined conditions are flattened recursively, and only subquery conditions lead to
        // further rewriting.
        if (condition instanceof CombinedCondition) {
            List<Condition> condtions = ((CombinedCondition) condition).conditions;
            for (Condition cond : condtions) {
                addCriteria(cond);
            }
        } else if (condition instanceof SelectQueryAsSubQueryCondition) {
            Select query = ((SelectQueryAsSubQueryCondition) condition).query;
            KVL.put("select_condition", "Query with select condition using table " + query.asTable().getName());
            addSegment(query);
        }
    }
    
    @Override
    public void handleException(SQLException sqle, Connection cnctn) {
        try {
            // The interceptor decides whether the connection is discarded. A failure in that
            // decision is only printed, and the original SQLException is not rethrown here.
            CommFailureInterceptor.discardedIfNeeded(sqle, cnctn);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
