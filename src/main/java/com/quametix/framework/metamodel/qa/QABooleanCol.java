/*
 * Checks BooleanCol web conversion. True and false in any letter case convert, while surrounding
 * spaces, doubled words, inner spaces and "1" fail with PARAM_WRONG_FORMAT.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.BooleanCol;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QABooleanCol 
{

	void _testValid()
	{
		// Valid cases use a not-null column; the invalid cases use a nullable one.
		BooleanCol bc = new BooleanCol("Bool").$notNull();
		ConvTestUtil.convForWeb(bc,"TRUE", true);
		ConvTestUtil.convForWeb(bc, "false", false);
		ConvTestUtil.convForWeb(bc, "FALSE", false);
		ConvTestUtil.convForWeb(bc, "true", true);
		ConvTestUtil.convForWeb(bc, "TRue", true);
		ConvTestUtil.convForWeb(bc, "False", false);
	}

	void _testInvalid()
	{
		BooleanCol bc = new BooleanCol("BOOLEAN");
		// Boolean input is not trimmed, unlike text and email, so " false" is expected to be
		// rejected.
		ConvTestUtil.convErrForWeb(bc, " false", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(bc, "truetrue", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(bc, " TRUE ", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(bc, " TR ue", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(bc, "1", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(bc, " TRUE", ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}
	
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QABooleanCol());	
	}

}
