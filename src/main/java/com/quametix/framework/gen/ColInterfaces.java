/*
 * Fluent column-constraint interfaces: each method returns the self type U, so constraint calls
 * can chain.
 */
package com.quametix.framework.gen;

public class ColInterfaces {
	public static interface ICol {
		
	}
	
	public static interface Basic1<T, U extends Basic1> extends ICol {
		U $notNull();
		U $unique();
		U $default(T defaultValue);  
	}
	
	public static interface INumeric<T, U extends INumeric> extends Basic1<T, U>{
		U $max(T v);
		U $min(T v);
	}
}
