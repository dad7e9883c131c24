/*
 * Shared column definitions for paged list APIs: a page size bounded 1 to 100 that defaults to 10,
 * an offset cursor, a sort parameter, and the next_offset value returned in responses.
 * ListResponse reads limit and offset and writes next_offset.
 */
package com.quametix.framework.api;

import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.metamodel.StringCol;

public interface FrameworkCols {
	public static IntegerCol limit_col = (IntegerCol) new IntegerCol("limit").$min(1).$max(100).$default(10).$desc("Limits the number of resources to be returned.");
	public static StringCol offset_col = new StringCol("offset").$maxChars(1000).$desc("Allows you to fetch the next set of resources. The value used for this parameter must be the value returned for next_offset parameter in the previous API call.");
	public static StringCol sort_by = new StringCol("sort_by").$maxChars(100).$desc("Sorts the resources by the attribute given as sort_by[asc] or sort_by[desc].");
	public static StringCol next_offset_col = new StringCol("next_offset").$maxChars(1000).$desc("This attribute is returned only if more resources are present. To fetch the next set of resources use this value for the input parameter \u201coffset\u201d.");
    /**
     * next_offset is optional because ListResponse only adds it when another page exists.
     */
    public static ReturnedAttr[] list_ret_attr = new ReturnedAttr[] {
    	ApiDefnUtils.$r(next_offset_col).opt(true)
    };
}
