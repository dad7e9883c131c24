/*
 * Sample definition class: main runs TableUtil.createModels on it, which finds _tests in this
 * source and logs each resulting table's name.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.util.GlobalUtil;

import java.util.List;

public class TestDefn 
{
	//Not test. Check main method
	void _tests (Table t) 
	{
		t.$id().$auto();
		t.$bool("wow");
	}

	public static void main (String[] args) 
	throws Exception 
	{
		List<Table> tables = TableUtil.createModels(TestDefn.class, Table.class);
		for (Table table: tables) {
			GlobalUtil.log(table.getName());
		}
	}
}
