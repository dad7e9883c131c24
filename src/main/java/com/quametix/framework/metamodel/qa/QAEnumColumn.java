/*
 * Checks EnumColumn conversion of web input to entry values. Only the exact integer text of a
 * configured value is accepted. Unknown numbers fail with PARAM_NOT_IN_ALLOWED_VALUES, while entry
 * names, padded input and decimals fail with PARAM_WRONG_FORMAT.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.validation.ValidateErrorCodes;

public class QAEnumColumn 
{
	void _testValid()
	{
		EnumColumn ec = new EnumColumn("ENUM"); 
		ec.addEntry("value");
		ec.addEntry("value1");
		// The checks below expect ec to accept 0, 1, 2 and 6, so entries without an explicit value
		// get 0 and 1 here, and "4" is rejected.
		ec.addEntry("value2",2);
		ec.addEntry("value3", "value3", 6);
		System.out.println(ec.getEntries());
		
		// ec1 holds only ec's first entry, so it accepts 0 and rejects both 3 and 6.
		EnumColumn ec1 = new EnumColumn("ENUM1").$entries(new EnumEntry[]{ec.getEntry(0)});
		EnumColumn ec2 = new EnumColumn("ENUM2");
		ec2.addEntry("value");
		ec2.addEntry("value1");
		ec2.addEntry("value2",2);
		System.out.println(ec1.getEntries());
		System.out.println(ec2.getEntries());
		ConvTestUtil.convForWeb(ec1,"0",0);
		ConvTestUtil.convForWeb(ec,"0",0);
		ConvTestUtil.convForWeb(ec,"1",1);
		ConvTestUtil.convForWeb(ec,"2",2);
		ConvTestUtil.convForWeb(ec,"6",6);
		ConvTestUtil.convErrForWeb(ec1, "3", ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
		ConvTestUtil.convErrForWeb(ec, "4", ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
		// Entry names such as "value1" are not accepted; only their numeric values are.
		ConvTestUtil.convErrForWeb(ec, "value1", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "o", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec1, "6", ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
		ConvTestUtil.convErrForWeb(ec, " 0", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "0 ", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(ec, "1.1", ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}

	public static void main(String[] args) throws Exception
	{
		ConvTestUtil.invoke(new QAEnumColumn());	
	}

}
