package com.quametix.framework.metamodel.qa;

import com.quametix.framework.metamodel.HttpURLCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.validation.ValidateErrorCodes;

/*
 * QAHttpURLCol.java contains the Test for URL Col
 */
public class QAHttpURLCol {

	/**
	 * Each case expects the web conversion to return the input string unchanged, and none exceeds
	 * the 50 char limit set here.
	 */
	void _test_validURL() {
		//setting maxchars
		StringCol urlCheck = new HttpURLCol("URL").$maxChars(50);
		//valid url test with protocol
		ConvTestUtil.convForWeb(urlCheck, "Http://www.acme.example", "Http://www.acme.example");
		//valid url test with port
		ConvTestUtil.convForWeb(urlCheck, "Http::8080", "Http::8080");

		//valid test -- case insensitiv- protocol
		ConvTestUtil.convForWeb(urlCheck, "Http:acme//", "Http:acme//");

		//valid url test without port
		ConvTestUtil.convForWeb(urlCheck, "http://www.acme.example", "http://www.acme.example");
	    
	}

	/**
	 * The 30 char limit makes the long host case fail on size; every other case is short enough
	 * that only its format, scheme or port can be the cause.
	 */
	void _test_invalidURL() {

		//Setting max chars to 30
		StringCol urlCheck = new HttpURLCol("URL").$maxChars(30);
		//invalid URL without any protocols
		ConvTestUtil.convErrForWeb(urlCheck, "www.acme.example", ValidateErrorCodes.PARAM_WRONG_FORMAT);

	    //invalid URL -- after protocol url
		ConvTestUtil.convErrForWeb(urlCheck, "Http//:", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
        //kilometer long URL
		ConvTestUtil.convErrForWeb(urlCheck,
				"Http:www.skljaljdfljdasljlkjdflj.com:8080", ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR);

		//Unsupported port
		ConvTestUtil.convErrForWeb(urlCheck, "Http://www.acme.example:9080", ValidateErrorCodes.UNSUPPORTED_PORT);

		//invalid separators
		ConvTestUtil.convErrForWeb(urlCheck, "Http,www.google.com,8080", ValidateErrorCodes.PARAM_WRONG_FORMAT);
		
		//invalid Protocol
		ConvTestUtil.convErrForWeb(urlCheck, "Ftp://www.google.com:8080", ValidateErrorCodes.UNSUPPORTED_SCHEME);

		//Mandatory
		ConvTestUtil.convErrForWeb(urlCheck, null, ValidateErrorCodes.PARAM_WRONG_FORMAT);
	   
	}

	/**
	 * ConvTestUtil.invoke runs the test methods of the instance passed to it.
	 */
	public static void main(String[] args) throws Exception {
		ConvTestUtil.invoke(new QAHttpURLCol());
	}

}
