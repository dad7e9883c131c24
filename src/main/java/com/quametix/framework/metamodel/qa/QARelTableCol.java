/*
 * Runs one web conversion check, input "test" expecting "test", on a RelTableCol built with
 * $relTable(null).
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.RelTableCol;

public class QARelTableCol {
	
	void _test(){
		RelTableCol rtc = new RelTableCol("dfdf").$relTable(null);
		ConvTestUtil.convForWeb(rtc, "test", "test");
	}

	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QARelTableCol());
	}
}
