/*
 * Builds jOOQ conditions on enum columns by looking up an entry by name and comparing the column
 * with that entry's integer value.
 */
package com.quametix.framework.util;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;

import org.jooq.Condition;

public class QueryUtil
{
	public static Condition and(Condition c, JQColumn<Integer, EnumColumn> ec, String value)
	{
		// A null value leaves c unchanged, letting optional filters chain.
		if (value == null)
			return c;

		return c.and(eq(ec, value));
	}

	public static Condition and(Condition c1, Condition c2)
	{
		return c1 == null ? c2 : c1.and(c2);
	}

	public static Condition eq(JQColumn<Integer, EnumColumn> ec, String value)
	{
		EnumEntry e = ec.getColMeta().getEntry(value);
		return ec.equal(Integer.valueOf(e.getValue()));
	}
}
