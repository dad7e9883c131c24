package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.TimeCol;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.sql.Time;

public class QATimeCol {

	/**
	 * Each expected value comes from Time.valueOf on the same text, so the column must parse the
	 * same "HH:mm:ss" form and cover hours 00 to 23.
	 */
	void _validTest() {
		TimeCol tc = new TimeCol("Timecol");
		ConvTestUtil.convForWeb(tc, "11:30:54",Time.valueOf("11:30:54"));
		ConvTestUtil.convForWeb(tc, "11:59:59",Time.valueOf("11:59:59"));
		ConvTestUtil.convForWeb(tc, "02:00:00",Time.valueOf("02:00:00"));
		ConvTestUtil.convForWeb(tc, "23:32:54",Time.valueOf("23:32:54"));
		
	}
	
	/**
	 * Out of range parts such as minute 90 or hour 24 give the same wrong format code as bad
	 * delimiters, so no separate range code is expected.
	 */
	void _invalidTest(){
		TimeCol tc = new TimeCol("Timecol");
		//Invalid value because it contains two ":" to delimit
		ConvTestUtil.convErrForWeb(tc, "10::04:04",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid value, since the field will be null
		ConvTestUtil.convErrForWeb(tc, null,ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid value, since it will not fit into Time format"HH:mm:ss"
		ConvTestUtil.convErrForWeb(tc, "10-04-06",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid value, since the value of "mm" is 90 where 59 is the maximum.
		ConvTestUtil.convErrForWeb(tc, "10:90:06",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid value, since the value of "mm" cannot have characters
		ConvTestUtil.convErrForWeb(tc, "10:dd:06",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid value, since the value of "HH" is 24 where 23 is the maximum.
		ConvTestUtil.convErrForWeb(tc, "24:20:06",ValidateErrorCodes.PARAM_WRONG_FORMAT);
		//Invalid value, since the value of "mm" cannot have characters
		ConvTestUtil.convErrForWeb(tc, "10:dd:06",ValidateErrorCodes.PARAM_WRONG_FORMAT);
	}
	
	/**
	 * ConvTestUtil.invoke runs the test methods of this instance.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QATimeCol());
	}
}
