/*
 * Checks that AutoIdCol converts the web string "12346546" to the Long 12346546; main runs it
 * through ConvTestUtil.invoke.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.AutoIdCol;

public class QAAutoIdCol 
{
	// Test case function name should start with _
	void _test() 
	{
		AutoIdCol id = new AutoIdCol(true);
		ConvTestUtil.convForWeb(id, "12346546", 12346546L);
	}

	public static void main(String[] args) 
	throws Exception 
	{
		ConvTestUtil.invoke(new QAAutoIdCol());
	}
}
