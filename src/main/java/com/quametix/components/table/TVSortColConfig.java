/*
 * Pairs a column with a sort direction and gives it two names: a display label such as "Amount :
 * Low to High", and a full name used as the sort parameter's value. The label suffix depends on
 * the column's metamodel type, or on the Java type for a plain field. Any other type gets an empty
 * suffix.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DateCol;
import com.quametix.framework.metamodel.EmailColumn;
import com.quametix.framework.metamodel.IdCol;
import com.quametix.framework.metamodel.NumberCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.metamodel.TimeCol;
import com.quametix.framework.metamodel.TimestampCol;

import org.jooq.Field;
import org.jooq.SortOrder;

public class TVSortColConfig<T> {
	
	private final JQColumn f;
	private final SortOrder order;
	private String dispName;
	
	private final String SEP = " : ";
	
	public TVSortColConfig(JQColumn f, SortOrder order) {
		this.f = f;
		this.order = order;
		
		// The label starts from the column name; $disp later swaps in a custom prefix and keeps
		// the suffix.
		dispName = f.getName() + SEP + getSortSuffix(f, order);
	}

	public JQColumn<T,?> getField() { return f; }
	
	public SortOrder getOrder() { return order; }
	
	public TVSortColConfig $disp(String prefix) {
		dispName = prefix + SEP + getSortSuffix(f, order);
		return this;
	}
	
	public String getDisp() { return dispName; }

	/**
	 * Compared with the sort parameter in TVRequestState.addSort; it is the column's full name
	 * followed by "_ASC" or "_DESC".
	 */
	public String getFullName() { return f.getFullName() + "_"+ String.valueOf(order);}
	
	@Override
	public boolean equals(Object o) { 
		TVSortColConfig obj = (TVSortColConfig)o;
		// Two configs are equal when they share the same column and the same order.
		return obj.f.equals(f) && (obj.getOrder() == this.getOrder());
	}
	
	private String getSortSuffix( Field f, SortOrder o) {
		if (f instanceof JQColumn) {
			return getSortString(((JQColumn)f).getColMeta(), o);
		}
		
		return getSortString(f, o);
	}
	
	/**
	 * Any order other than ASC takes the descending wording.
	 */
	private String getSortString(Column colMeta,SortOrder o) {
		if ((colMeta instanceof StringCol) || (colMeta instanceof EmailColumn)) {
			return o == SortOrder.ASC ?  "A to Z" : "Z to A";
		}
		
		// isAssignableFrom also accepts subclasses of NumberCol and IdCol.
		if(NumberCol.class.isAssignableFrom(colMeta.getClass()) 
				|| IdCol.class.isAssignableFrom(colMeta.getClass())) {
			return o == SortOrder.ASC ?  "Low to High" : "High To Low" ;
		}
		
		if ((colMeta instanceof DateCol) || (colMeta instanceof TimestampCol)
				|| (colMeta instanceof TimeCol)) {
			return o == SortOrder.ASC ?  "Oldest First" : "Latest First";
		}
		
		return "";
	}
	
	private String getSortString(Field f,SortOrder o) {
		Class type = f.getType();
		if (type.equals(String.class)) {
			return o == SortOrder.ASC ?  "A to Z" : "Z to A";
		}
		
		if (Number.class.isAssignableFrom(type)) {
			return o == SortOrder.ASC ?  "Low to High" : "High To Low";
		}
		return "";
	}
	
}
