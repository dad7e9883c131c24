/*
 * Describes one attribute an API call returns, named from a table's singular API name or from a
 * column's API name; opt and desc return this for chaining.
 */
package com.quametix.framework.api;

import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.metamodel.ColumnWrap;

public class ReturnedAttr {
	public Object attrValType;
	public boolean optional = false;
	public boolean multi = false;
	public String desc;
	public String name;

	public ReturnedAttr(JQTable t) {
		this.name = t.getMeta().getApiName().singular();
		this.attrValType = ApiDefnUtils.$res(t);
	}
	
	public ReturnedAttr(ColumnWrap c) {
		this.name = c.getColMeta().getApiName();
		this.attrValType = c;
	}

	public ReturnedAttr opt(boolean optional) {
		this.optional = optional;
		return this;
	}

	public ReturnedAttr desc(String desc) {
		this.desc = desc;
		return this;
	}
}
