package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.validation.ValidateErrorCodes;

/*
 * QAIntegerCol contains the code for test of Integer Col
 */
public class QAIntegerCol {
	
	/**
	 * With a max of 456123, the bound itself is accepted, so the check is inclusive.
	 */
	void _test_max_validCases(){
		//Initialise with max value
		IntegerCol ic=new IntegerCol("int").$max((int)456123);
		//Valid case 1
		ConvTestUtil.convForWeb(ic,"456100",456100);
		//Valid case 2
		ConvTestUtil.convForWeb(ic,"456123",456123);  
	}
	
	/**
	 * "4561239999" is beyond the int range, so it fails as a wrong format before any max check,
	 * unlike "456124", which parses and then exceeds.
	 */
	void _test_max_invalidCases(){
		//Initialise with max value
		IntegerCol ic=new IntegerCol("int").$max((int)456123);
		//Invalid case 1
		ConvTestUtil.convErrForWeb(ic,"456124",ValidateErrorCodes.PARAM_EXCEEDED_ERROR);
		//Invalid case 2
		ConvTestUtil.convErrForWeb(ic,"4561239999",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid case 3
		ConvTestUtil.convErrForWeb(ic,"456.3425",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid case 4
		ConvTestUtil.convErrForWeb(ic,"test",ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}
	
	/**
	 * With a min of 500, the bound itself is accepted; large values pass because no max is set.
	 */
	void _test_min_validCases(){
		//Initialise with min value
		IntegerCol ic=new IntegerCol("int").$min((int)500);
		//Valid case 1
		ConvTestUtil.convForWeb(ic,"500",500);
		//Valid case 2
		ConvTestUtil.convForWeb(ic,"21350392",21350392);
	}
	
	void _test_min_invalidCase(){
		//Initialise with min value
		IntegerCol ic=new IntegerCol("int").$min((int)500);
		//Invalid case
		ConvTestUtil.convErrForWeb(ic,"499",ValidateErrorCodes.PARAM_LESSER_ERROR);
	}
	
	/**
	 * The min of 800 is set above the max of 700, and 500 is still expected to convert, so this
	 * records how the column behaves with crossed bounds.
	 */
	void _test_max_min(){
		//Initialise with max value
		IntegerCol ic=new IntegerCol("test").$max(700);
		ic.$min(800);
		ConvTestUtil.convForWeb(ic,"500",500);
		
	}

	/**
	 * ConvTestUtil.invoke runs the test methods of this instance.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QAIntegerCol());
	}
}
