/*
 * Checks a TextCol capped at 256 characters with one accepted input and one null input.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.TextCol;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QATextCol {
	
	void _validTest(){
		TextCol tc = new TextCol("TextColumn").$maxChars(256);
		// Four characters sit well under the 256 cap, so "test" is expected back as is.
		ConvTestUtil.convForWeb(tc, "test", "test");
	}
	
	void _invalidTest(){
		TextCol tc = new TextCol("TextColumn").$maxChars(256);
		//invalid, since the content will be null.
		ConvTestUtil.convErrForWeb(tc, null, ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}

	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QATextCol());
	}
}
