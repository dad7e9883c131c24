/*
 * Static builders used to declare an API: columns, resources and URL configurations. $res finds or
 * creates the Resource for a table in ApiStore.resources, keyed by table name. Column builders
 * make a Column and attach it to a Resource through $a, which calls Resource.add. The URL builders
 * start from prefix(...) and chain HTTP method, method name, title and list parameters onto an
 * ApiURLConfig.
 */
package com.quametix.framework.api;

import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQDerivedColumn;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.metamodel.RelTableCol;
import com.quametix.framework.metamodel.TableWrap;
import com.quametix.framework.util.Inflector;

import org.jooq.Field;

public class ApiDefnUtils {
	
	/**Input columns **/
	public static <C extends Column<?,C>> C $inputcol(JQTableColumn<?,?,C> tableCol,String newName) {
		C c =  (C) tableCol.getColMeta().createBasedOnCol(newName);
		c.$apiName(null);
		c.aliasFor = tableCol.getColMeta();
		return c;
	}
	
	/**
	 * Mutates col in place: its parent meta becomes the sub-resource table's meta.
	 */
	public static <C extends Column<?,C>> C $subResCol(C col, Resource subRes) {
		col.parMeta = subRes.t.getMeta();
		return col;
	}
	

	/** Alias ****/
	public static <C extends Column<?,C>> C $alias(JQTableColumn<?,?,C> tableCol,String newName,Resource r) {
		C c = (C) $a(tableCol.getColMeta().createBasedOnCol(newName).$apiName(null),r);
		c.parMeta = r.t.getMeta();
		c.aliasFor = tableCol.getColMeta();
		return c;
	}
	
	/*** query cols ***/
	public static JQDerivedColumn $qcol(Field f,String colName,Resource r) {
		return $a(new JQDerivedColumn(f,colName),r);
	}
	
	public static JQDerivedColumn $qcol(Field f,Column c,Resource r) {
		return $a(new JQDerivedColumn(f,c),r);
	}
	

	/*** Enum Columns ***/
	/* Entry */
	public static EnumEntry $entry(String name, int value) {
		return new EnumEntry(name, value);
	}
	
	/**List Columns */
	/* List Column returns 1st Table* as Array; */

	public static ListCol $lcol(JQTable t, String colName, Resource r) {
		$res(t);
		return $a($alias(t, colName), r);
	}
	
	/* ListCol alias */
	public static ListCol $alias(JQTable t, String colName) {
		return new ListCol(colName).itemType(new RelTableCol(t.getMeta().getName()).$relTable(t.getMeta()));
	}

	/* List Column returns 1st Table* as Array; */

	public static ListCol $lcol(JQTable t, String colName, Resource r, ColumnWrap... hiddenCols) {
		ListCol col = $lcol(t, colName, r);
		for (ColumnWrap c : hiddenCols)
			r.addHiddenSubCols(c);
		return col;
	}

	/* List Column returns 1st param col as Array */

	public static ListCol $lcol(ColumnWrap col, String colName, Resource r) {
		return $a(new ListCol(colName).itemType(col.getColMeta()), r);
	}

	/** Related Col */
	/* Related Col is a object. Related Sql table's 1st(order by name) 1:1 table will be rendered* inline; */

	public static RelTableCol $relCol(JQTable t, String colName, Resource r) {
		$res(t);
		return $a($subResCol(new RelTableCol(colName).$relTable(t.getMeta()), r), r);
	}

	/** Generics **/
	public static <C extends ColumnWrap> C $a(C c,Resource r) {
		return  $a(c, r, null);
	}
	
	/**
	 * A null beforeCol passes null as the position argument to r.add; otherwise the meta of
	 * beforeCol is passed.
	 */
	public static <C extends ColumnWrap> C $a(C c,Resource r,ColumnWrap beforeCol) {
		r.add(c.getColMeta(),beforeCol != null ? beforeCol.getColMeta() : null);
		return c;
	}

	/** Resource **/
	/* This Should be used only for retrieval; It has to be registered explictly for other operations (list,create,update) */
	public static Resource $res(TableWrap t) {
		String tableName = t.getMeta().getName();
		Resource r = (Resource) ApiStore.resources.getInnerMap().get(tableName);
		if (r == null) {
			r = new Resource((JQTable) t.asJQTable());
			ApiStore.resources.put(tableName, r);
		}
		return r;
	}

	public static Resource $add(Resource r) {
		ApiStore.resourcesList.add(r);
		ApiStore.mainResNameToResMap.put(r.t.getMeta().getApiName().singular(), r);
		return r;
	}

	/** Return Attributes */
	
	/* Input Param ***/
	public static InputParam $p(ColumnWrap c) {
		return new InputParam(c);
	}

	public static InputParam $rp(ColumnWrap c) {
		// Same as $p but marked browserDisabled.
		return new InputParam(c).browserDisabled();
	}
	
	public static ReturnedAttr $r(JQTable t) {
		return new ReturnedAttr(t);
	}

	/**
	 * Returns the varargs array itself.
	 */
	public static <T> T[] $arr(T... arr) {
		return arr;
	}
	
	
	public static ReturnedAttr $r(ColumnWrap c) {
		return new ReturnedAttr(c);
	}

	/** Api URL **/
	protected static ApiURLConfig prefix(Resource res) {
		return prefix(res, res);
	}

	protected static ApiURLConfig prefix(Resource res, Resource urlRes) {
		return new ApiURLConfig().res(res, urlRes);
	}

	/**
	 * Title example: singular name "order" gives "Create a order".
	 */
	public static ApiURLConfig $create(Resource r) {
		return prefix(r).optSlash().httpMethod(ApiHttpMethod.post).methodName("create").title("Create a " + r.singularName());
	}

	public static ApiURLConfig $list(Resource r) {
		// Underscores become spaces only in this title, so plural "line_items" gives "List line
		// items".
		return listAttrs(prefix(r)).optSlash().httpMethod(ApiHttpMethod.get).methodName("list").title("List " + r.pluralName().replace('_', ' '));
	}

	/**
	 * No method name or title is set here; the filter name becomes the operation.
	 */
	public static ApiURLConfig $filteredList(Resource r, String filterName) {
		return listAttrs(prefix(r)).operation(filterName).httpMethod(ApiHttpMethod.get);
	}

	public static ApiURLConfig $retrieve(Resource r) {
		return $retrieve(r, true);
	}

	public static ApiURLConfig $retrieve(Resource r, boolean handle) {
		// handle is applied only when the flag is true. The config is stored on r.retrieveConfig,
		// so a later call replaces it.
		ApiURLConfig uc = prefix(r).httpMethod(ApiHttpMethod.get).methodName("retrieve").title("Retrieve a " + Inflector.humanize(r.singularName(), false));
		if (handle)
			uc.handle();
		r.retrieveConfig = uc;
		return uc;
	}

	public static ApiURLConfig $update(Resource r) {
		return $update(r, true);
	}

	public static ApiURLConfig $update(Resource r, boolean handle) {
		// Also disables defaultFromCol, which the other builders leave untouched.
		ApiURLConfig uc = prefix(r).httpMethod(ApiHttpMethod.post).methodName("update").title("Update a " + r.singularName()).defaultFromCol(false);
		if (handle)
			uc.handle();
		return uc;
	}

	public static ApiURLConfig $resOperation(Resource r, String operation) {
		// The operation is capitalised by firstCharUpper, so "cancel" with singular "order" gives
		// "Cancel a order".
		return prefix(r).handle().operation(operation).httpMethod(ApiHttpMethod.post).title(JavaGenUtil.firstCharUpper(operation) + " a " + r.singularName());
	}
	
	public static ApiURLConfig $staticOperation(Resource r , String operation) {
		return prefix(r).operation(operation).httpMethod(ApiHttpMethod.post);
	}

	public static ApiURLConfig $relatedResList(Resource res, Resource urlRes, String relResName) {
		// The method name joins relResName, "For" and the URL resource's class name, for example
		// "items" and "Order" give "itemsForOrder". listAttrs wraps the config before the title is
		// set.
		return listAttrs(prefix(res, urlRes).handle().operation(relResName).methodName(relResName + "For" + urlRes.t.getMeta().getApiName().className()).httpMethod(ApiHttpMethod.get)).title("List " + relResName + " for a " + urlRes.singularName());
	}

	public static ApiURLConfig $relatedResOperation(Resource r, Resource urlRes, String operation, String methodName) {
		return prefix(r, urlRes).handle().operation(operation).httpMethod(ApiHttpMethod.post).methodName(methodName).title(JavaGenUtil.firstCharUpper(operation) + " a " + r.singularName());
	}

	private static ApiURLConfig listAttrs(ApiURLConfig config) {
		// Every list endpoint gets limit (example value "5") and offset parameters and returns
		// list_ret_attr.
		return config.isList(true).addParams($p(FrameworkCols.limit_col).exVal("5"), $p(FrameworkCols.offset_col)).returns(FrameworkCols.list_ret_attr);
	}

	/** Enum Col */
	public static EnumColumn $enumCol(String colName) {
		return new EnumColumn(colName);
	}

	public static EnumEntry $entry(String name, EnumColumn col) {
		// The entry is created by and stored in col.
		return col.addEntry(name);
	}

	public static EnumEntry $entry(String name, String displayName, EnumColumn col) {
		return col.addEntry(name, displayName);
	}

    public static AbstractApiImpl api(TableWrap t) throws Exception {
        // Resolves or creates the table's Resource, then asks it for a new API instance.
        return $res(t).newApiInstance();
    }
}
