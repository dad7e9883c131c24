/*
 * Runs one web conversion check on an Object-typed ObjectCol; main hands an instance to
 * ConvTestUtil.invoke.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.ObjectCol;

public class QAObjectCol {
	
	void _test(){
		ObjectCol tc = new ObjectCol("dfr", Object.class);
		ConvTestUtil.convForWeb(tc, "test", "test");
	}

	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QAObjectCol());
	}

}
