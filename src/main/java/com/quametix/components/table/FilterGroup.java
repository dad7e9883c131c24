/*
 * A TableFilter that only holds a group's display name; getName and getCondition throw
 * UnsupportedOperationException.
 */
package com.quametix.components.table;

import org.jooq.Condition;

public class FilterGroup implements TableFilter {

	private final String grpDispName;
	
	public FilterGroup(String grpDispName) {	
		this.grpDispName = grpDispName;
	}
	
	@Override
	public String getName() {
		throw new UnsupportedOperationException(" Should not be called ");
	}

	@Override
	public Condition getCondition() throws Exception {
		throw new UnsupportedOperationException(" Should not be called ");			
	}

	@Override
	public String getDisplayName() throws Exception {
		return grpDispName;
	}
	
}
