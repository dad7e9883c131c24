/*
 * ArrayList that also carries an optional alias, set fluently and read back.
 */
package com.quametix.framework.pojo;

import java.util.ArrayList;

public class PrimitiveList<T> extends ArrayList<T>{

	private String alias;
	public PrimitiveList<T> alias(String alias){
		this.alias = alias;
		return this;
	}

	public String  alias(){
		return alias;
	}
}
