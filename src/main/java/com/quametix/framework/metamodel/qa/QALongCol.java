package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.LongCol;
import com.quametix.framework.validation.ValidateErrorCodes;

/*
 * QALongCol contains code for test of QALongCol
 */
public class QALongCol {
	
     /**
      * With a max of 56413246, the bound itself is accepted, so the check is inclusive.
      */
     void _test_max_validCases(){
    	 //Initialise with max value
    	 LongCol lc=new LongCol("Long").$max(56413246L);
    	 // Valid test 1
    	 ConvTestUtil.convForWeb(lc, "456123", 456123L);
    	 // Valid test 2
         ConvTestUtil.convForWeb(lc, "56413246", 56413246L); 	 
     }
     
     /**
      * "5641324698" fits in a long and fails the max, while the 26 digit value is beyond the long
      * range and fails as a wrong format instead.
      */
     void _test_max_invalidCases(){
    	 //Initialise with max value
    	 LongCol lc=new LongCol("Long").$max(56413246L);
    	 // Invalid test 1
    	 ConvTestUtil.convErrForWeb(lc, "5641324698", ValidateErrorCodes.PARAM_EXCEEDED_ERROR);
    	 // Invalid test 2
         ConvTestUtil.convErrForWeb(lc, "45612399991245312154897854", ValidateErrorCodes.PARAM_WRONG_FORMAT);
    	 // Invalid test 3
         ConvTestUtil.convErrForWeb(lc, "4569868756757.3425", ValidateErrorCodes.PARAM_WRONG_FORMAT);
    	 // Invalid test 4
         ConvTestUtil.convErrForWeb(lc, "test", ValidateErrorCodes.PARAM_WRONG_FORMAT);
     }
     
     /**
      * With a min of 100, the bound itself is accepted; a 15 digit value passes because no max is
      * set.
      */
     void _test_min_validCases(){
    	 //Initialise with min value
    	 LongCol lc=new LongCol("Long").$min(100L);
    	 // Valid test 1
    	 ConvTestUtil.convForWeb(lc, "100", 100L);
    	 // Valid test 2
         ConvTestUtil.convForWeb(lc, "456432132465487", 456432132465487L); 	 
     }
     
     void _test_min_invalidCase(){
    	 //Initialise with min value
    	 LongCol lc=new LongCol("Long").$min(100L);
    	 // Invalid test 1
    	 ConvTestUtil.convErrForWeb(lc, "99", ValidateErrorCodes.PARAM_LESSER_ERROR);
     }
     
     /**
      * Builds a column whose min of 200 exceeds its max of 100 and converts nothing, so it only
      * checks that setting the bounds completes.
      */
     void _test_max_min(){
    	 //Initialise with invalid max and min value
    	 LongCol lc=((LongCol) new LongCol("Long").$min(200L)).$max(100L);   	 
     }
     
	/**
	 * ConvTestUtil.invoke runs the test methods of this instance.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QALongCol());
	}
}
