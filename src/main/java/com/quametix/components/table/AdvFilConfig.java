/*
 * Collects a table's advanced filter conditions and turns them into two outputs: a JSON object of
 * filter settings and a set of form parameters for client-side validation. Each $f or $fp call
 * creates a condition, registers a matching Param in both parameterMap and parameterList, and
 * stores the condition in advFil under its filter column key, in insertion order. genFilterJson
 * must run before getFilVal, or getFilVal returns an empty object. The time filter is held apart
 * from advFil, so it appears in neither the filter JSON nor the parameter list.
 */
package com.quametix.components.table;

import com.quametix.components.table.filter.FilterDataType;
import com.quametix.framework.api.InputParam;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQDerivedColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DateCol;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ParamProvider;
import com.quametix.framework.validation.ValidationStrategy;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.Param;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jooq.Field;
import org.json.JSONObject;

public class AdvFilConfig implements Param.ParamList,ParamProvider{

	public static final String TIME_FLT_COND="time_flt[cond]";

	/**
	 * Keyed by fltCol(); a later condition with the same key replaces the earlier one but keeps
	 * the earlier position in iteration order.
	 */
	public Map<String,AdvFilterCondition> advFil= new LinkedHashMap<String, AdvFilterCondition>();
	AdvFilterCondition timeFilter;
	private JSONObject adv_filters=new JSONObject();
	private boolean isTimeFltDefault= false;

	public Field groupBy;
	public boolean addGroupBy; // default: false;

	/**
	 * Starts with a fresh, empty OptionalJoins.
	 */
	public AdvFilConfig() {
		this(new OptionalJoins());
	}

	public AdvFilConfig(OptionalJoins optJoins) {
		this.optJoins = optJoins;
	}

	/**
	 * Wraps any jOOQ field in a derived column that carries the display name; when the field is a
	 * table column, the derived column is also tied to that column's parent table.
	 */
	public AdvFilterCondition $f(Field f,String dispName) throws Exception {
		JQDerivedColumn c =new JQDerivedColumn(f, dispName);
		if (f instanceof JQTableColumn)
			c.$derivedFrom(((JQTableColumn)f).getParTable());
		return $f(c);
	}

	public AdvFilterCondition $f(JQColumn f) throws Exception {
		AdvFilterCondition cond=new AdvFilterCondition(f);
		addCol(f);
		addfil(cond);
		return cond;
	}

	/**
	 * Variant for API input parameters; its Param is named by getParamName and, unlike the one
	 * from addCol, is neither marked required nor given default validation.
	 */
	public AdvFilterCondition $fp(InputParam ip) {
		AdvFilterCondition cond=new AdvFilterCondition( ip);
		addApiCol(ip);
		addfil(cond);
		return cond;
	}

	private AdvFilConfig addfil(AdvFilterCondition fil){
		advFil.put(fil.fltCol(),fil);
		return this;
	}

	public AdvFilterCondition $timeFilter(Field f,String dispName,Enum defaultFil,Enum[] filters, String groupHeader) {
		return $timeFilter(new JQDerivedColumn(f, dispName),dispName, defaultFil, filters, groupHeader);
	}

	/**
	 * Only one time filter is held: a later call replaces the earlier one, and isTimeFltDefault
	 * stays true.
	 */
	public AdvFilterCondition $timeFilter(JQColumn f,String dispName,Enum defaultFil,Enum[] filters, String groupHeader) {
		timeFilter=new AdvFilterCondition(f, defaultFil, filters);
		timeFilter.$displayName(dispName);
		timeFilter.$groupHeader(groupHeader);
		isTimeFltDefault = true;
		return timeFilter;
	}

	/** True once a time filter has been configured. */
	public boolean isTimeFltDefault() {
		return isTimeFltDefault;
	}

	public AdvFilterCondition getTimeFilter() {
		return timeFilter;
	}


	public String getFilVal() {
		return adv_filters.toString();
	}

	/**
	 * Stores each condition's advFilters() under its fltCol key; calling this again overwrites the
	 * same keys rather than duplicating them.
	 */
	public void genFilterJson() throws Exception {
		for (Map.Entry<String, AdvFilterCondition> entry:advFil.entrySet()) {
			adv_filters.put(entry.getValue().fltCol(), entry.getValue().advFilters());
		}
	}
	public String getFilDataType() throws Exception {
			return FilterDataType.getDtype().toString();
	}

	@Override
	public Param getParam(String paramName) {
		return parameterMap.get(paramName);
	}
	@Override
	public String getFormName() throws Exception{
		return "filterformValidator";
	}

	@Override
	public boolean isRequired(Param p) throws Exception{
		return p.isReq();
	}

	@Override
	public ValidationStrategy getStrategy() throws Exception{
		return ValidationStrategy.onsubmit;
	}
	@Override
	public boolean getStripEmptyParams() throws Exception{
		return true;
	}
	@Override
	public List<Param> getParamsList() throws Exception {
		return parameterList;
	}


	/**
	 * parameterMap serves lookups by name for getParam, while parameterList keeps registration
	 * order for getParamsList, so both must be updated together.
	 */
	HashMap<String, Param> parameterMap = new HashMap<>();
	List<Param> parameterList = new ArrayList<>();
	public void addCol(JQColumn jCol){
		Column col = jCol.getColMeta();
		// Filter column params are always required and use default validation; date and timestamp
		// columns also get the filterDateFmt client check, whose options carry the format and
		// range messages.
		Param param =new Param(col, this, AdvFilterCondition.getColName(jCol));
		param.$req(true);
		param.$defaultValidation(true);
		if (col instanceof TimestampCol || col instanceof DateCol) {
			ImmutableMap<String, String> option=com.google.common.collect.ImmutableMap.of(
			                                            "formatMessage","Wrong date format",
			                                            "colName",AdvFilterCondition.getColName(jCol),
								    "rangeMessage","To date should be greater");
			param.$jsValidation("filterDateFmt",option);
	   	}
		parameterMap.put(param.getName(),param);
		parameterList.add(param);
	}

	private void addApiCol(InputParam ip){
		// asJQCol may return null, in which case the Param is built with no column metadata.
		JQColumn jqCol =  (JQColumn)ip.col.asJQCol();
		Column col = jqCol == null ? null : jqCol.getColMeta();
		Param param =new Param(col, this, AdvFilterCondition.getParamName(ip));
		parameterMap.put(param.getName(),param);
		parameterList.add(param);
	}

	/**
	 * Wraps the validator script generated from this provider's parameters in a script element,
	 * ready for direct page output.
	 */
	public String jsValidation(ActionMeta meta) throws Exception {
		StringBuilder sb=new StringBuilder();
		sb.append( "<script>")
		  .append(new JSValidatorBuilder().generateFor(this))
		  .append("</script>");
		return sb.toString();
	}

	public OptionalJoins optJoins;
	public boolean validateReq = true;
}
