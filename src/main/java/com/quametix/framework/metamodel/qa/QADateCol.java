/*
 * Checks DateCol conversion of yyyy-MM-dd web strings to java.sql.Date across month ends, leap
 * days and bad input. Text that cannot be read as a date, impossible dates and null are expected
 * to give PARAM_WRONG_FORMAT. Strings that read as a date but do not match the pattern exactly are
 * expected to give WRONG_FORMAT_PATTERN.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.DateCol;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.sql.Date;

public class QADateCol 
{
	
	void _testVaild()
	{
		DateCol dc = new DateCol("DATE");
		// Expected values come from Date.valueOf, so equals holds only when the converted Date is
		// the same instant.
		Date jsd = Date.valueOf("2012-12-31");
		ConvTestUtil.convForWeb(dc,"2012-12-31",jsd);
		jsd = Date.valueOf("2012-02-01");
		ConvTestUtil.convForWeb(dc,"2012-02-01",jsd);
		jsd = Date.valueOf("2012-01-28");
		ConvTestUtil.convForWeb(dc,"2012-01-28",jsd);
		// 2012 is a leap year, so February 29 converts, while 2011-02-29 is expected to fail.
		jsd = Date.valueOf("2012-02-29");
		ConvTestUtil.convForWeb(dc,"2012-02-29",jsd);
		jsd = Date.valueOf("2011-02-28");
		ConvTestUtil.convForWeb(dc,"2011-02-28",jsd);
		jsd = Date.valueOf("2011-02-01");
		ConvTestUtil.convForWeb(dc,"2011-02-01",jsd);
		jsd = Date.valueOf("2011-01-01");
		ConvTestUtil.convForWeb(dc,"2011-01-01",jsd);
		System.out.println(jsd);
	}
	
	void _testInvalid()
	{
		DateCol dc = new DateCol("date");
		ConvTestUtil.convErrForWeb(dc, "2012-Aug-13", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "2012-13-thu", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "2012-13", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		// Null input is expected to give an error code rather than a NullPointerException.
		ConvTestUtil.convErrForWeb(dc, null, ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "13-12", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, " 2012 - 11 - 12", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, " 2012-1 1-12", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "Thu Aug 2010", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "2012-13-12", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		// A leading space before a well-formed date and a two-digit year are both expected to fail
		// on the exact-pattern check, not on parsing.
		ConvTestUtil.convErrForWeb(dc, " 2012-12-12", ValidateErrorCodes.WRONG_FORMAT_PATTERN);
		ConvTestUtil.convErrForWeb(dc, "2012-12-32", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "12-12-12", ValidateErrorCodes.WRONG_FORMAT_PATTERN);
		// Days past the month's end, such as February 30 and November 31, are expected to fail as
		// wrong format.
		ConvTestUtil.convErrForWeb(dc, "2012-02-30", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "2011-02-29", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		ConvTestUtil.convErrForWeb(dc, "2012-11-31", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		
	}

	public static void main(String[] args) throws Exception 
	{
		ConvTestUtil.invoke(new QADateCol());	
	}

}
