/*
 * Checks DoubleCol bounds on web conversion. Values at or inside a bound convert to an equal
 * Double, values above $max give PARAM_EXCEEDED_ERROR, values below $min give PARAM_LESSER_ERROR,
 * and non-numeric text gives PARAM_WRONG_FORMAT.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.DoubleCol;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QADoubleCol 
{
	void _test_max_validCase()
	{
		DoubleCol dc = ((DoubleCol) new DoubleCol("double").$max(15461324.6548));
		
		ConvTestUtil.convForWeb(dc,"546452.5464",546452.5464);
		// The maximum is inclusive: exactly 15461324.6548 converts.
		ConvTestUtil.convForWeb(dc,"15461324.6548",15461324.6548);
		ConvTestUtil.convForWeb(dc,"12346",12346.00);
	}
	
	void _test_max_invalidCases()
	{
		DoubleCol dc = ((DoubleCol) new DoubleCol("double").$max(15461324.6548));
		ConvTestUtil.convErrForWeb(dc, "1546132486", ValidateErrorCodes.PARAM_EXCEEDED_ERROR);
		// 15461324.654913 is just above the maximum of 15461324.6548, so it exceeds it.
		ConvTestUtil.convErrForWeb(dc, "15461324.654913", ValidateErrorCodes.PARAM_EXCEEDED_ERROR);
		ConvTestUtil.convErrForWeb(dc, "test", ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}
	
	void _test_min_validCases()
	{
		DoubleCol dc = ((DoubleCol) new DoubleCol("double").$min(100.89));
		
		// The minimum is inclusive, and with no maximum a very large value such as 456432132465487
		// is accepted.
		ConvTestUtil.convForWeb(dc,"100.89",100.89);
		ConvTestUtil.convForWeb(dc,"456432132465487",456432132465487D);
	}
	
	void _test_min_invalidCase()
	{
		DoubleCol dc = ((DoubleCol)new DoubleCol("double").$min(100.86));
		ConvTestUtil.convErrForWeb(dc, "99", ValidateErrorCodes.PARAM_LESSER_ERROR);
		// 100.85 is just under the minimum of 100.86.
		ConvTestUtil.convErrForWeb(dc, "100.85", ValidateErrorCodes.PARAM_LESSER_ERROR);
	}
	
	void _test_max_min()
	{
		DoubleCol dc = ((DoubleCol)((DoubleCol) new DoubleCol("double").$max(15461324.6548)).$min(246157843.00));
		
		
	}
	

	public static void main(String[] args) throws Exception
	{
		ConvTestUtil.invoke(new QADoubleCol());
	}

}
