/*
 * Produces a link string for a cell from a provider of its display value and related field values.
 */
package com.quametix.components.table;

import org.jooq.Field;

public interface LinkConfig {

	public String link(DataProvider dp);
	
	public interface DataProvider {
		public String getDisplayValue();
		public <T> T getRelatedValue(Field<T> f);
	}
}
