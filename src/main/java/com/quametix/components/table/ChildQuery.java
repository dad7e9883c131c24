/*
 * Builds a second jOOQ query over a foreign-key related table to fetch rows for the parent rows of
 * a main result. The first constructor selects the foreign-key column from the child table,
 * grouped by it. The second starts from the parent table's primary key, left-joins the child table
 * and sets referenceQuery. Callers add columns with $dCol, restrict rows to the main result with
 * addIdx, add conditions with $where, then fetch.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQFkInfo;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.util.GlobalUtil;

import org.jooq.Condition;
import org.jooq.Result;
import org.jooq.impl.SelectImpl;

public class ChildQuery {
	
	public final JQTable childTable; //table to query against
	public final JQTableColumn fkCol;
	public final JQTableColumn parCol;	
	
	public boolean referenceQuery = false;
	
	public final SelectImpl query;

	public ChildQuery(JQFkInfo prov) {
		// Fails unless the foreign key has exactly one column.
		GlobalUtil.assert_(prov.getFkInfo().getColumns().size() == 1, "Currently only single fked column supported!!");
		childTable = (JQTable)prov.getTable();				
		fkCol = (JQTableColumn)prov.getFkInfo().getColumns().get(0).asJQCol();
		parCol = (JQTableColumn)prov.getFkInfo().getParentColumns().get(0).asJQCol();
		query =	(SelectImpl) SqlUtils.Sql().select(fkCol).from(childTable).groupBy(fkCol);
	}
	
	public ChildQuery(JQFkInfo prov, Condition... joinCond) {
		GlobalUtil.assert_(prov.getFkInfo().getColumns().size() == 1, "Currently only single fked column supported!!");
		childTable = (JQTable)prov.getTable();
		fkCol = (JQTableColumn)prov.getFkInfo().getColumns().get(0).asJQCol();
		parCol = (JQTableColumn)prov.getFkInfo().getParentColumns().get(0).asJQCol();
		JQTable parTable = (JQTable) prov.getFkInfo().getParentTable().asJQTable();
		// Selects the parent primary key but groups by the parent column of the foreign key.
		query = (SelectImpl) SqlUtils.Sql().select(parTable.getSinglePKCol()).from(parTable).groupBy(parCol);
		if(joinCond != null && joinCond.length > 0) {
			// The foreign-key join condition is placed first and the extra conditions follow, all
			// in one ON clause.
			query.leftOuterJoin(prov.getTable()).on(org.apache.commons.lang3.ArrayUtils.add(joinCond, 0, prov.getJoinCondition()));
		}
		else {
			query.leftOuterJoin(prov.getTable()).on(prov.getJoinCondition());
		}
		this.referenceQuery = true;
	}
	
	public ChildQuery $dCol(JQColumn... fields) {
		query.select(fields);
		return this;
	}
	
	public ChildQuery addIdx(Result mainResult){
		// Reads parCol values from mainResult, which must contain that column, and matches them on
		// parCol in reference mode or fkCol otherwise.
		query.where((referenceQuery?parCol:fkCol).in(mainResult.getValues(parCol)));
		return this;
	}	
		
	public ChildQuery $where(Condition ... c ) {
		query.where(c);
		return this;
	}

	public Result fetch() throws Exception{		
		return query.fetch();
	}
}
