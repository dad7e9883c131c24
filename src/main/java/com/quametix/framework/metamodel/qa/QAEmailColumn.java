/*
 * Checks EmailColumn web conversion. Surrounding whitespace is trimmed before matching, while
 * input with no @, no dotted domain after the @, inner spaces, or null fails with
 * PARAM_WRONG_FORMAT.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.EmailColumn;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QAEmailColumn 
{
	void _test()
	{
		EmailColumn ec = new EmailColumn().$notNull();
		ConvTestUtil.convForWeb(ec,"user@gmail.com","user@gmail.com");
		// Padded input must convert to the trimmed address.
		ConvTestUtil.convForWeb(ec,"     user@gmail.com      ","user@gmail.com");
	}
	
	void _testInvalid()
	{
		EmailColumn ec = new EmailColumn().$notNull();
		ConvTestUtil.convErrForWeb(ec, "user", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "user@gmail", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "user.com", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "user @ gmail . com", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "user.gmail.com", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		// The @ alone is not enough: a dot must come after it, and "user.gmail@com" has none.
		ConvTestUtil.convErrForWeb(ec, "user.gmail@com", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, null, ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}

	public static void main(String[] args) throws Exception
	{
		
		ConvTestUtil.invoke(new QAEmailColumn());
	}
}
