/*
 * Describes one request parameter that is bound to a metamodel column, and is set up through
 * chained $-prefixed calls that each return the same instance. Request-binding code then reads the
 * flags back: required or conditional on a sibling parameter, regex and script validation,
 * uniqueness and auto-fill switches, currency handling and list mode. Required and dependsOn
 * exclude each other. A dependency is type-checked against the owning ParamList when it is
 * declared, so the sibling parameter must already be resolvable there. Static helpers build
 * parameter names from table columns and collapse numeric list indexes to a wildcard.
 */
package com.quametix.framework.web;

import com.quametix.components.formtags.ActionColumn;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.BooleanCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.util.GlobalUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class Param
{
	/**
	 * Lookup of sibling parameters by name, used here to type-check dependsOn targets.
	 */
	public static interface ParamList
	{
		Param getParam(String pName);
	}

	private final Column c;
	private boolean req = false;
	private final ParamList parentList;
	private final String name;
	private boolean hidden;
	public boolean defaultValidation = true;
	private String dependsOn;
	/**
	 * Value that the enum or integer sibling must equal for this parameter to become required; set
	 * only by $dependsOnEnum.
	 */
	private Integer dependsOnVal;
	private String jsFunction;
	private Map jsOptions;
	private String commonErrorMessage;
	public String regex;
	public String regexErrMsg;
	public boolean disableUniqueCheck = false;
	public boolean skipAutoFill = false;
	private boolean validateCurrency = false;
	private JQTableColumn colToFetch;
	private boolean multi = false;
	private CurrencyResource currencyResource = null;
	public ActionColumn actCol;
	
	public Param(Column c, ParamList meta, String name) {
		this.c = c;
		this.parentList = meta;
		this.name = name;
	}

	/**
	 * Setting true fails the assertion once a dependsOn target is set; setting false is always
	 * accepted.
	 */
	public Param $req(boolean req)
	{
		GlobalUtil.assert_(!req || dependsOn == null, name + " param's dependsOn prop set to " + dependsOn);
		this.req = req;
		return this;
	}
	
	public Param $regex(String regex, String errMsg)
	{
		this.regex = regex;
		this.regexErrMsg = errMsg;
		return this;
	}

	/**
	 * Throws if req is already true, and the named sibling must hold a BooleanCol, so a required
	 * flag and a dependency can never both be set, whichever call comes first.
	 */
	public Param $dependsOn(String dependsOn)
	{
		if (req)
		{
			throw new RuntimeException(name + " param's req flag set");
		}

		if (!(this.parentList.getParam(dependsOn).getCol() instanceof BooleanCol))
			throw new IllegalArgumentException(
					"InCorrect param [" + dependsOn + "]. " + "Expecting a BooleanCol");
		this.dependsOn = dependsOn;

		return this;
	}
	
	/**
	 * Same rule as $dependsOn, but the sibling may be an EnumColumn or IntegerCol, and the given
	 * value is stored for the later equality check.
	 */
	public Param $dependsOnEnum(String dependsOn, Integer dependsOnVal)
	{
		if (req)
		{
			throw new RuntimeException(name + " param's req flag set");
		}

		if (!(this.parentList.getParam(dependsOn).getCol() instanceof EnumColumn) && !(this.parentList.getParam(dependsOn).getCol() instanceof IntegerCol))
			throw new IllegalArgumentException(
					"InCorrect param [" + dependsOn + "]. " + "Expecting a EnumColumn");
		this.dependsOn = dependsOn;
		this.dependsOnVal = dependsOnVal;

		return this;
	}

	public Param $hidden()
	{
		return hidden(true);
	}

	public Param $defaultValidation(boolean defaultValidation)
	{
		this.defaultValidation = defaultValidation;
		return this;
	}

	public Param $jsValidation(String function, Map options)
	{
		this.jsFunction = function;
		this.jsOptions = options;
		return this;
	}

	public Param $commonErrorMsg(String message)
	{
		this.commonErrorMessage = message;
		return this;
	}

	public Param $disableUniqueCheck(boolean option)
	{
		this.disableUniqueCheck = option;
		return this;
	}

	public Param $actCol(ActionColumn actCol)
	{
		this.actCol = actCol;
		return this;
	}
	
	public Param multi(boolean multi)
	{
		this.multi = multi;
		return this;
	}

	/**
	 * Only records the column to read a currency from; it is independent of the currencyResource
	 * set by markAsCurrencyInput or fetchCurrFromIp.
	 */
	public Param validateCurrency(JQTableColumn col)
	{
		this.validateCurrency = true;
		this.colToFetch = col;
		return this;
	}

	public boolean validateCurrency()
	{
		return this.validateCurrency;
	}

	public boolean isMulti()
	{
		return this.multi;
	}

	public JQTableColumn colToFetchCurrency()
	{
		return this.colToFetch;
	}

	public boolean isReq()
	{
		return req;
	}

	public String getName()
	{
		return name;
	}

	public Column getCol()
	{
		return c;
	}

	public String getDependsOn()
	{
		return dependsOn;
	}

	public Integer getDependsOnVal()
	{
		return dependsOnVal;
	}

	public String jsFunction()
	{
		return jsFunction;
	}

	public Map jsOptions()
	{
		return jsOptions;
	}

	public String commonErrorMessage()
	{
		return commonErrorMessage;
	}

	public Param hidden(boolean hidden)
	{
		this.hidden = hidden;
		return this;
	}

	public Param $skipAutoFill(boolean opt)
	{
		skipAutoFill = opt;
		return this;
	}

	/**
	 * This method and fetchCurrFromIp share one slot, so a second call to either one fails the
	 * assertion.
	 */
	public Param markAsCurrencyInput()
	{
		GlobalUtil.assert_(currencyResource == null, "Only one currency can be configured for a param");
		currencyResource = new CurrencyResource(getName());
		return this;
	}

	public Param fetchCurrFromIp(JQTableColumn col)
	{
		GlobalUtil.assert_(currencyResource == null, "Only one currency can be configured for a param");
		currencyResource = new CurrencyResource(getName(), col);
		return this;
	}

	public CurrencyResource currencyInfo()
	{
		return currencyResource;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	@Override
	public String toString()
	{
		return "Param{" + "name=" + name +
			", c=" + c.toShortString() +
			", req=" + req +
			", hidden=" + hidden +
			", dependsOn=" + dependsOn +
			'}';
	}

	/**
	 * Either the parameter itself carries the currency (single-argument constructor, fetchCol left
	 * null), or the currency is fetched from the given column and isCurrencyInput stays false.
	 */
	public static class CurrencyResource
	{

		private final String paramName;
		private JQTableColumn fetchCol;
		private boolean isCurrIp = false;

		public CurrencyResource(String paramName, JQTableColumn fetchCol)
		{
			this.paramName = paramName;
			this.fetchCol = fetchCol;
		}

		public CurrencyResource(String paramName)
		{
			this.paramName = paramName;
			this.isCurrIp = true;
		}

		public String paramName()
		{
			return paramName;
		}

		public JQTableColumn fetchCol()
		{
			return fetchCol;
		}

		public boolean isCurrencyInput()
		{
			return isCurrIp;
		}
	}

	/**
	 * Matches numeric list indexes in a param name, e.g. the ".1." in a.1.c
	 */
	private static final Pattern listPattern = Pattern.compile("\\.[0-9]+\\.");

	/**
	 * col.name -> Customer.cId
	 */
	public static String paramNameFor(JQTableColumn col)
	{
		// The table part comes from the name of the column's parent metadata, passed through
		// JavaGenUtil.
		return JavaGenUtil.getTableNameAsColName(col.getColMeta().parMeta.getName())
				+ '.' + col.getColMeta().getColName();
	}

	/**
	 * @return if a.1.c is passed this method returns a.*.c
	 */
	public static String getStarred(String name)
	{
		// Skips the regex when there is no dot, since every match needs one.
		if (name.indexOf('.') != -1)
		{
			name = listPattern.matcher(name).replaceAll(".*.");
		}
		return name;
	}

	public static void main(String[] args)
	{
		// Logs fsfs.*.0.fsfs.*.fsfs.sfs: the match ".10." consumes the dot before 0, so the
		// adjacent ".0." is left as it is.
		GlobalUtil.log(getStarred("fsfs.10.0.fsfs.*.fsfs.sfs"));
	}

	protected Object convFromWebClient(String val, String paramName) throws Exception
	{
		// Delegates to the column, so conversion rules and their exceptions come from the column
		// type.
		return this.getCol().convFromWebClient(val, paramName);
	}

	// slashes and whitespace are not allowed in the value.
	public Param addRestrictedChars()
	{
		// The lookaheads reject a slash or whitespace at every position; an empty value still
		// matches.
		return $regex("^((?!\\/)(?!\\s).)*$", "id cannot contain spaces or slashes");
	}

	
}
