package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QAStringCol {

	void _validTest() {

		// Sets a min of 6 above a max of 4 and converts nothing, so it only checks that building
		// the column completes.
		new StringCol("abc").$minChars(6).$maxChars(4);

	}

	/**
	 * The cases run in order on one column: the first three use the 4 to 10 bounds, and the later
	 * ones depend on $fixedLength below.
	 */
	void _invalidTest() {
		StringCol sc=new StringCol("abc").$maxChars(10).$minChars(4);
		
		//invalid. Since sc maxChar does not support to accept more thean 10 char.
		ConvTestUtil.convErrForWeb(sc, "HELLOHELLOHELLO", ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR);
		
		//Invalid as the value will be null
		ConvTestUtil.convErrForWeb(sc,null,ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//invalid. Since sc minChar does not support to accept less thean 4 char.

		ConvTestUtil.convErrForWeb(sc, "te", ValidateErrorCodes.PARAM_SIZE_LESSER_ERROR);
		// After this, the 3 char value fails as too short and the 5 char value as too long, so the
		// fixed length of 4 is checked at both ends.
		sc.$fixedLength(4);
		//invalid. Since sc $fixedLength does not support to accept less thean 4 char.

		ConvTestUtil.convErrForWeb(sc, "dfe", ValidateErrorCodes.PARAM_SIZE_LESSER_ERROR);
		
		//invalid. Since sc $fixedLength does not support to accept more thean 4 char.
		ConvTestUtil.convErrForWeb(sc, "dfeDF", ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR);
	}

	/**
	 * ConvTestUtil.invoke runs the test methods of this instance.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QAStringCol());
	}

}
