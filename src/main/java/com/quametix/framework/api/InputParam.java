/*
 * Describes one API input parameter built from a column, configured through chained setters that
 * each return this. The constructor derives the blank handling, the parent resource name and the
 * multi flag from the column. urlConfig links the param to its endpoint and may mark it a
 * sub-resource param. getParamName and defaultVal read that state, and defaultVal needs urlConfig
 * set whenever no explicit default exists.
 */
package com.quametix.framework.api;

import com.quametix.components.table.filter.FilterDataType;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.metamodel.Name;
import com.quametix.framework.metamodel.Table;

import org.jooq.Condition;
import org.jooq.Field;

public class InputParam {
	public static enum BlankOption {as_null, not_allowed}
	public static enum ExOpts{gen_new, existing, existing_else_skip}
	
	public Column col;
	public boolean req=false;
	// Settings of the param as a list filter (AdvFilterCondition, FilterDataType).
	public Column refCol;
	public FilterDataType.Dtype type;
	public boolean multiVal, supportPresenceOperator, isFilterHandled, handleDelete;
	public JQTable tblWithOriginHandle;
	public Resource resWithPseudoHandle;
	public Field colWithOriginHandle;
	public String regex, regexErrMsg;
	public boolean isSubRes, multi=false;
	public String desc, exVal;
	public EnumEntry[] entriesDisabledForInput;
	public Condition exValCond;
	private String reqComment;
	private boolean deprecated, hiddenForClient;
	public ApiURLConfig urlConfig;
	/**
	 * The constructor always overwrites this: nullable columns get as_null, others not_allowed.
	 */
	BlankOption blankOpt = BlankOption.not_allowed;
	private Object defaultVal;
	public Name pResName;
	private boolean browserDisabled;
	public String apiDocDescKey;
	
	public InputParam(ColumnWrap col) {
		this.col = col.getColMeta();
		blankOpt = this.col.isNullable() ? BlankOption.as_null : BlankOption.not_allowed;
		if(this.col.parMeta != null) {
			this.pResName = ((Table) this.col.parMeta).getApiName();
		}
		// The check is on the wrapper passed in, not on the column meta taken from it.
		if(col instanceof ListCol) {
			this.multi = true;
		}
	}
	
	public boolean req() {
		return req;
	}

	/** A param is in the API of the request's version when its column is. */
	public boolean isCurrentApi() {
		return col.isCurrentApi();
	}

	public InputParam req(boolean req) {
		this.req = req;
		return this;
	}
	
	public InputParam reqComment(String reqComment) {
		this.reqComment = reqComment;
		return this;
	}
	
	public InputParam multi(boolean multi) {
		this.multi = multi;
		return this;
	}
	
	public InputParam desc(String desc) {
		this.desc = desc;
		return this;
	}
	
	public InputParam apiDocDescKey(String apiDocDescKey) {
		this.apiDocDescKey = apiDocDescKey;
		return this;
	}
	
	public InputParam exVal(ExOpts opt) {
		return exVal(opt.name());
	}
	
	public InputParam browserDisabled() {
		this.browserDisabled = true;
		return this;
	}
	
	public InputParam exCond(Condition c) {
		this.exValCond = c;
		return this;
	}
	
	public InputParam exVal(String exVal) {
		this.exVal = exVal;
		return this;
	}
	
	public InputParam entriesDisabledForInput(EnumEntry... inputDisabledEnums) {
		this.entriesDisabledForInput = inputDisabledEnums;
		return this;
	}
	
	public InputParam defaultVal(Object obj) {
		this.defaultVal = obj;
		return this;
	}
	
	public InputParam isSubRes(boolean isSubRes) {
		this.isSubRes = isSubRes;
		return this;
	}
	
	public InputParam deprecated(boolean deprecated) {
		this.deprecated = deprecated;
		return this;
	}

	public boolean deprecated() {
		return deprecated;
	}

	public InputParam hiddenForClient(boolean hiddenForClient) {
		this.hiddenForClient = hiddenForClient;
		return this;
	}

	public boolean hiddenForClient() {
		return hiddenForClient;
	}
	
	public boolean isBrowserDisabled() {
		return this.browserDisabled;
	}
	
	public String desc() {
		// An explicit description wins; otherwise the column's own description is used.
		return this.desc != null ? this.desc : this.col.getColMeta().getDesc();
	}
		
	/**
	 * An explicit default always wins. Otherwise the column default is used only when the URL
	 * config allows it, so urlConfig must be set before this is called or it throws a
	 * NullPointerException.
	 */
	public Object defaultVal() {
		if(this.defaultVal != null) {
			return this.defaultVal;
		}
		if(this.urlConfig.defValFromCol) {
			return col.getDefaultValue();
		}
		return null;
	}
	
	/**
	 * Sub-resource params are wrapped in the parent's name, plural when multi. For a parent whose
	 * singular is customer and a column named id, this gives customer[id]. Without a parent name,
	 * the plain column name is used.
	 */
	public String getParamName() {
		if(!isSubRes) {
			return col.getApiName();
		} else {
            if(this.pResName == null) {
                return col.getApiName();
            } else {
			    String paramPrefix =  multi ? pResName.plural() : pResName.singular();
			    return paramPrefix + '[' + col.getApiName() + "]";
            }
		}
	}
	
	/**
	 * Giving an index switches the table prefix to plural and appends the index. With includeTable
	 * and index 2 on column id of a table named customer, the result is customers[id][2]. Without
	 * the table, it is id[2].
	 */
	public static String paramName(JQColumn c, boolean includeTable, Integer index) {
		String paramName = c.getColMeta().getApiName();
		if(includeTable) {
			Name apiName = c.getParTable().getMeta().getApiName();
			String prefix = index != null ? apiName.plural() : apiName.singular();
			paramName =  prefix + '[' + paramName + "]";
		}
		if(index != null) {
			paramName += "[" + index + "]";
		}		
		return paramName;
	}
		
	/**
	 * The config can be set only once. A param whose parent resource differs from the endpoint's
	 * resource, compared by plural API name, is marked a sub-resource.
	 */
	public InputParam urlConfig(ApiURLConfig config) {
		if(this.urlConfig != null) {
			throw new RuntimeException("url config has already been set");
		}
		this.urlConfig = config;
		if(this.pResName != null) {
			if(!config.res.t.getMeta().getApiName().plural().equals(pResName.plural())) {
				this.isSubRes = true;
			}
		}
		return this;
	}
	
	/**
	 * A null exVal never matches, so this returns false.
	 */
	public boolean is(ExOpts opt) {
		return opt.name().equals(this.exVal);
	}
	
	/**
	 * Falls back to "required" or "optional" from req when no custom comment was given.
	 */
	public String reqComment() {
		return reqComment != null ? reqComment : (req ? "required" : "optional");
	}
	
	@Override
	public String toString() {
		return col.toString();
	}
}
