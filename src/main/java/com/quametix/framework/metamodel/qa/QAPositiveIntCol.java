package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.metamodel.PositiveIntCol;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QAPositiveIntCol {
	
	/**
	 * Only sets a min on a positive column without converting anything.
	 */
	void _tes_min(){
		PositiveIntCol pInt = new PositiveIntCol("pInt");
		pInt.$min(10);
	}

	/**
	 * Zero and "-9" give PARAM_LESSER_ERROR, so a positive column rejects values below 1 even with
	 * only a max set.
	 */
	void _test_valid() {
		IntegerCol pInt = new PositiveIntCol("pInt").$max((int) 987654321);
		ConvTestUtil.convForWeb(pInt, "987654321", 987654321);

		// valid test 2
		ConvTestUtil.convForWeb(pInt, "987654320", 987654320);
		
		// invalid since the gap between two numbers is not valid
		ConvTestUtil.convErrForWeb(pInt, "987654 321", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		// invalid since the leading space is not valid
		ConvTestUtil.convErrForWeb(pInt, " 987654321", ValidateErrorCodes.PARAM_WRONG_FORMAT);

		// invalid since the trailing space is not valid
		ConvTestUtil.convErrForWeb(pInt, "987654321 ", ValidateErrorCodes.PARAM_WRONG_FORMAT);

		// invalid since the number is too large for an integer
		ConvTestUtil.convErrForWeb(pInt, "987654321132", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//invalid since the given constraint does not allow 0 as an input
		ConvTestUtil.convErrForWeb(pInt, "0", ValidateErrorCodes.PARAM_LESSER_ERROR);
		
		//invalid since the given constraint does not allow negative number
		ConvTestUtil.convErrForWeb(pInt, "-9", ValidateErrorCodes.PARAM_LESSER_ERROR);
		
		//invalid since the number is one more than the max value
		ConvTestUtil.convErrForWeb(pInt, "987654322", ValidateErrorCodes.PARAM_EXCEEDED_ERROR);

	}
	
	/**
	 * ConvTestUtil.invoke runs the test methods of this instance.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QAPositiveIntCol());
	}

}
