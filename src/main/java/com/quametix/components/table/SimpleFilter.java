/*
 * A TableFilter matching one column equal to a fixed value. Its name joins the column's full name
 * and the value's edit form with a colon, its display name is the value's display form, and its
 * condition is the column equality.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.metamodel.Column;

import org.jooq.Condition;

public class SimpleFilter<R extends JQRecord, T,C extends Column<T, ? extends Column>> implements TableFilter {

	private final JQColumn c;	
	private final T value;

	public SimpleFilter(JQColumn c,  T value) {		
		this.c = c;
		this.value = value;
	}

	@Override
	public String getName() throws Exception{
		return c.getFullName()+":"+c.getColMeta().getEditVal(value);
	}

	@Override
	public String getDisplayName() throws Exception{
		return c.getColMeta().getDispValue(value);
	}

	@Override
	public Condition getCondition() {
		return  c.equal(value);
	}
	
}
