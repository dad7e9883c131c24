/*
 * Batches the loading of child rows for a page of parent rows. One query fetches every child whose
 * foreign key is among the parents' key values, ordered by that key. nextList then finds one
 * parent's children by binary search, with this object as comparator. If the parent list is empty,
 * no query runs and nextList must not be called.
 */
package com.quametix.framework.api;

import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.FkCol;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectWhereStep;
import org.jooq.SortField;

/**
 *  Used to make batched fetches
 *  */
public class ListSubRecords implements Comparator {
	private JQTableColumn<?, Long, ?> parCol;
	private int parIndex, childIndex;
	private JQTableColumn<?, Long, FkCol> childCol;
	private Result<Record> parList, subList;
		
	public ListSubRecords(SelectWhereStep s, Result<Record> parList, JQTableColumn<?, Long, FkCol> childCol, SortField... orderByCols) throws SQLException {
		this.childCol = childCol;
		this.parCol = (JQTableColumn<?, Long, ?>) this.childCol.getColMeta().getLookedupCol().asJQCol();
		
		if(parList.isEmpty()) return;
		this.parIndex = parList.getIndex(this.parCol);
		List values = parList.getValues(parList.getIndex(this.parCol));
		
		// Ordering by the foreign key first is required for the binary search. Extra sort columns
		// only order children within one parent.
		s.where(childCol.in(values))
		.orderBy(childCol);
		if(orderByCols.length > 0) {
			s.orderBy(orderByCols);
		}
		this.subList = s.fetch();
		this.childIndex = this.subList.getIndex(childCol);		
		this.parList = parList;
	}
	
	public List<Record> nextList(int forIndex) {
		Object curVal = this.parList.get(forIndex).getValue(this.parIndex);
		// binarySearch may land on any matching row, so the loops below widen to the full run of
		// equal keys. It returns null when a parent has no children.
		int curIndex = Collections.binarySearch(this.subList, curVal, this);
		if(curIndex < 0) return null;
		
		int startIndex = curIndex;
		while(startIndex > 0) {
			Object val = this.subList.get(startIndex - 1).getValue(this.childIndex);
			if(!curVal.equals(val)) {
				break;
			}
			startIndex --;
		}
		
		int endIndex = curIndex + 1;
		while(endIndex < this.subList.size()) {
			Object val = this.subList.get(endIndex).getValue(this.childIndex);
			if(!curVal.equals(val)) {
				break;
			}
			endIndex ++;
		}
		
		return this.subList.subList(startIndex, endIndex);
	}

	@Override
	public int compare(Object o1, Object o2) {
		Object obj1 = (o1 instanceof Record) ? ((Record) o1).getValue(this.childIndex) : o1;
		Object obj2 = (o2 instanceof Record) ? ((Record) o2).getValue(this.childIndex) : o2;			
		
		return ((Comparable) obj1).compareTo(obj2);
	}
}
