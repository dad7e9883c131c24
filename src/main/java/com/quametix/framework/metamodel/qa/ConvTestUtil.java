/*
 * Helpers for column conversion tests. convForWeb asserts that conversion returns a value equal to
 * the expected one, convErrForWeb asserts that it fails with a given error code, and invoke calls
 * each underscore-prefixed method of a test object.
 */
package com.quametix.framework.metamodel.qa;

import com.quametix.framework.error.CBException;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.util.GlobalUtil;

import java.lang.reflect.Method;

public class ConvTestUtil 
{
	public static void convForWeb(Column col, String val, Object expectedVal)  
	{	
		col.isFullyConfigured(); 
		Object convVal = col.convFromWebClient(val, "test");
		GlobalUtil.assert_(expectedVal.equals( convVal));
	}
	
	public static void convErrForWeb(Column col, String val, ErrorCode err)
	{
		col.isFullyConfigured(); 
		try 
		{
			col.convFromWebClient(val, "test");
			// Reached only when conversion succeeded. The RuntimeException is not a CBException,
			// so it escapes the catch and the check fails.
			throw new RuntimeException();
		}
		catch(CBException ex)
		{
			// Error codes are compared by identity.
			if (ex.errCode != err) {
				throw new RuntimeException("Expected error " + err.code() +" .But recieved error " + ex.errCode.code());
			}
		}
	}
	
	
	public static void invoke(Object testCaseObj) throws Exception {
		Class claz = testCaseObj.getClass();
		Method[] meths = claz.getDeclaredMethods();

		// Methods run in reflection order, which is not fixed, so test methods must not depend on
		// each other. The first exception stops the run.
		for(Method m: meths) {
			String mname = m.getName();
			if(mname.startsWith("_")) {
				m.setAccessible(true);
				m.invoke(testCaseObj);
			}
		}
	}
}
