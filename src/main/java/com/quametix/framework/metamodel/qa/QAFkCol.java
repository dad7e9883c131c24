package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.FkCol;

public class QAFkCol 
{
	// Test case function name should start with _
	void _test() 
	{
		// Only checks that construction does not throw.
		new FkCol("users");
	}

	public static void main(String[] args) 
	throws Exception 
	{
		ConvTestUtil.invoke(new QAFkCol());
	}
}
