package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.sql.Timestamp;

public class QATimestampCol {

	/**
	 * Expected values come from Timestamp.valueOf on the same text; 2004-02-29 checks that a leap
	 * day parses, and the cases cover both midnight and 23:59:59.
	 */
	void _validTest() {
		TimestampCol tc = new TimestampCol("TimeStampColumn");
		ConvTestUtil.convForWeb(tc, "1991-09-21 04:34:34", Timestamp.valueOf("1991-09-21 04:34:34"));
		ConvTestUtil.convForWeb(tc, "2004-02-29 01:00:00", Timestamp.valueOf("2004-02-29 01:00:00"));
		ConvTestUtil.convForWeb(tc, "2011-09-30 23:59:59", Timestamp.valueOf("2011-09-30 23:59:59"));
		ConvTestUtil.convForWeb(tc, "1991-09-21 00:00:00", Timestamp.valueOf("1991-09-21 00:00:00"));

	}

	/**
	 * Every malformed date or time part here, whether year width, delimiter, month name or hour
	 * 24, is expected to give the same wrong format code.
	 */
	void _invalidTest() {
		TimestampCol tc = new TimestampCol("TimeStampColumn");
		//Invalid because of the value of year has 5 numbers.
		ConvTestUtil.convErrForWeb(tc, "10012-19-10 04:34:34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//Invalid because the minutes are missing between the two ":".
		ConvTestUtil.convErrForWeb(tc, "1991-09-10 04::34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//Invalid because the month is missing and the time uses "-" as delimiter.
		ConvTestUtil.convErrForWeb(tc, "1991--21-10 04-34-34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//Invalid because the date uses ":" instead of "-" as delimiter
		ConvTestUtil.convErrForWeb(tc, "1991:09:10 04:34:34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//Invalid because of the space inside the date and the hour 24.
		ConvTestUtil.convErrForWeb(tc, "1991 -09-10 24:34:34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//Invalid because of the number of mm is august where it should be only number.
		ConvTestUtil.convErrForWeb(tc, "1991-august-10 04:34:34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//Invalid because the minutes have alphabets character
		ConvTestUtil.convErrForWeb(tc, "1991-09-10 04:df:34", ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}

	/**
	 * ConvTestUtil.invoke runs the test methods of this instance.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QATimestampCol());
	}
}
