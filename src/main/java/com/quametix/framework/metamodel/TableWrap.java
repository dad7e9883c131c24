/*
 * Lets a type give out its Table metadata and an object form of the table.
 */
package com.quametix.framework.metamodel;

public interface TableWrap 
{
	public Table getMeta();
	public Object asJQTable();
}
