/*
 * Adds left outer joins to a select only when a column or filter needs their table. optJoins maps
 * a table to its join providers. setQuery records the tables already in the select's FROM and join
 * clauses, then addCols and addFilterState join any registered table that a field's parent table
 * needs and record it. setQuery must run first, as every other method uses query and addedTables.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQFkInfo;
import com.quametix.framework.jooq.JQTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jooq.JoinProvider;
import org.jooq.Table;
import org.jooq.impl.AbstractSubSelect;
import org.jooq.impl.Join;
import org.jooq.impl.JoinList;
import org.jooq.impl.SelectImpl;
import org.jooq.impl.TableList;

public class OptionalJoins {

	public Map<JQTable, JoinProvider[]> optJoins = new HashMap<>();
	public List<JQTable> addedTables = new ArrayList<>();
	private SelectImpl query;
	
	public OptionalJoins $optJoin(JQFkInfo fkInfo) {		
		// Keyed by the foreign key's table with the key info as the only join provider;
		// registering the same table again replaces it.
		optJoins.put((JQTable) fkInfo.getTable(), new JQFkInfo[] {fkInfo});
		return this;
	}

	public void setQuery(SelectImpl query) {
		this.query = query;
		// Reads the select's FROM and join lists through jOOQ implementation classes.
		AbstractSubSelect selectQuery = (AbstractSubSelect)query.getQuery();
		TableList fromTables = selectQuery.getFrom();
		for (Table t : fromTables) {
			if(t instanceof JQTable) {
				addedTables.add((JQTable)t);
			}
		}
		JoinList joins = selectQuery.getJoin();
		for (Join join : joins) {
			Object table = join.getTable().asTable();
			if(table instanceof JQTable) {
				addedTables.add((JQTable)table);
			}
		}
	}


	public void addCols(Collection<TVColConfig> cols){
		for (TVColConfig col : cols) {
			addCol(col);
		}	
	}

	private void addCol(TVColConfig col) {
		// Child-query columns are neither selected nor joined here.
		if(col.isChildQueryBased) return;
		query.select(col.getField());
		JQTable t = col.getField().getParTable();
		addTable(t);
	}
	
	public OptionalJoins $optJoin(JQTable table, JoinProvider ... joins) {
		optJoins.put(table, joins);
		return this;
	}

	public void addFilterState(AdvFilterState advFilState) {
		for (AdvConditionState advCondState : advFilState.curFilters) {
			JQTable t = (JQTable) advCondState.config.jCol.getParTable();
			addTable(t);
		}
	}

	private void addTable(JQTable t) {
		// Null or already present tables need no join.
		if(t == null || addedTables.contains(t)) {
			return;
		}
		JoinProvider[] joins = optJoins.get(t);
		// A table with no registered joins adds no join, though its column has already been
		// selected.
		if(joins == null) return;
		
		for (JoinProvider provider : joins) {	
			// Each provider's table is joined at most once; providers [B, C] for table C join B
			// then C, skipping any already joined.
			if(!addedTables.contains((JQTable) provider.getTable())) {
				query.leftOuterJoin(provider.getTable()).on(provider.getJoinCondition());
				addedTables.add((JQTable) provider.getTable());
			}
		}
	}
	
	/**
	 * Selects each data column whose parent table is already present, compared by identity.
	 */
	void addDataColsIfTablePresent(List<JQColumn> dataCols) {
		for (JQColumn dataCol : dataCols) {
			for (JQTable t : addedTables) {
				if(dataCol.getParTable() == t) {
					query.select(dataCol);
				}
			}
		}
	}

}
