/*
 * Row-indexed view that gives edit and display strings for a named column.
 */
package com.quametix.framework.pojo;

public interface DataList {

	public int size();
	public String getEditValueFor(int i,String colName);
	public String getDispValueFor(int i,String colName);
	public Object getData(int i);
}
