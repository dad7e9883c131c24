/*
 * Builds the human-readable sentence for each advanced filter condition by joining the condition's
 * display header, an operator phrase and the chosen value or values. Single-value builders
 * concatenate the entry as it is, so a null entry prints as "null". For list columns (isList), the
 * is/isNot, containsOnly and include builders first swap each stored id for its display name
 * through getDisplayName. The include and doesNotInclude builders share getDisplayCond to produce
 * a comma-joined value list.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.util.GlobalUtil;

import java.util.List;

public class AdvFilCondDisplay {

	public static String isValue(AdvFilterCondition config, Object entry) throws Exception {
		if (config.isList)
			entry = getDisplayName(config, entry);
		return config.dispHeader+" is "+ entry;
	}

	public static String isNotValue(AdvFilterCondition config, Object entry) throws Exception {
		if (config.isList)
			entry = getDisplayName(config, entry);
		return config.dispHeader+" is not "+ entry;
	}

	public static String equalValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader+" is equal to "+ entry;
	}

	public static String notEqualValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader+" is not equal to "+ entry;
	}

	public static String startWithValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader+" starts with "+ entry;
	}

	public static String containValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader+" contains "+entry;
	}

	/**
	 * Values are appended only for list columns; for any other column the result is just the
	 * header and the phrase. For example, ids [4, 9] that map to A and B give "Tags contains only
	 * A, B", with no comma before the first name.
	 */
	public static String containsOnlyValue(AdvFilterCondition config, List entryList) throws Exception {
		String str = config.dispHeader +" contains only ";
		if (config.isList) {
			for (Object obj : entryList) {
				str = entryList.indexOf(obj)==0?str+getDisplayName(config, obj): str+ ", "+getDisplayName(config, obj);
			}
		}
		return str;
	}

	public static String notContainValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader+" not contains "+ entry;
	}

	/**
	 * Takes the column label directly rather than a condition, and the returned text keeps a
	 * trailing space.
	 */
	public static String isEmptyValue(String col) {
		return col+" is not present ";
	}

	public static String isNotEmptyValue(String col) {
		return col+" is present ";
	}

	public static String greaterThanValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader +" is greater than "+ entry;
	}

	public static String lessThanValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader +" is less than "+ entry;
	}

	public static String greaterThanEqualValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader +" is greater than or equal to "+ entry;
	}

	public static String lessThanEqualValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader +" is less than or equal to "+ entry;
	}

	public static String betweenValue(AdvFilterCondition config, Object entry1, Object entry2) {
		return config.dispHeader +" is between "+ entry1+" and "+entry2;
	}

	public static String beforeValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader+" is before "+ entry;
	}

	public static String afterValue(AdvFilterCondition config, Object entry) {
		return config.dispHeader +" is after "+ entry;
	}

	public static String includeValue(AdvFilterCondition config, List entryList) throws Exception {
		String str = config.dispHeader +" includes ";
		return getDisplayCond(str,config, entryList);
	}

	public static String doesNotIncludeValue(AdvFilterCondition config, List entryList) throws Exception {
		String str = config.dispHeader +" does not include ";
		return getDisplayCond(str,config, entryList);
	}

	/**
	 * Appends every entry to str, separated by ", ". For a non-list column it prints the value
	 * itself, or, for an EnumColumn, the display name of the entry looked up by that value, which
	 * must be an Integer for the int cast to succeed. List columns go through getDisplayName. An
	 * empty list returns str unchanged.
	 */
	public static String getDisplayCond(String str,AdvFilterCondition config, List entryList)
			throws Exception {
		for (Object obj : entryList) {
			if(!(config.isList)) { 
				// indexOf compares with equals, so a later value equal to the first element is
				// also written without a separator.
				boolean isFirst = entryList.indexOf(obj)==0;
				if(config.col instanceof EnumColumn){
					EnumEntry entry = (((EnumColumn)config.col).getEntry((int)obj));
					obj = entry.getDisplayName();
				}
				str = isFirst ?str+obj.toString(): str+ ", "+obj.toString();
				continue;
			}
			str = entryList.indexOf(obj)==0?str+getDisplayName(config, obj): str+ ", "+getDisplayName(config, obj);
		}
		return str;
	}

	/**
	 * Joins a column label with relative-range text that has already been formatted.
	 */
	static String relativeCondValue(String col, String cond) {
		return col+" with in "+cond;
	}

	/**
	 * The assertion rejects non-list columns before any lookup. The pool is keyed first by the
	 * table that owns jCol and then by row id, so jCol must be a JQTableColumn and entry must be a
	 * Long.
	 */
	private static Object getDisplayName(AdvFilterCondition config, Object entry) throws Exception {
		GlobalUtil.assert_(config.isList, "This is not list column");

		JQTable t = (JQTable) ((JQTableColumn)config.jCol).getTable();
		return config.listFieldPool.get(t).get((Long)entry);
	}
}
