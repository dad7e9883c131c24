/*
 * Builds one jOOQ filter condition for a table column from request parameters, and records what
 * was chosen so the filter can be shown again. The entry points are the two addCondition methods,
 * addTimeFilCond and addConditionMultipleValue. Each stores the request in req, reads inputs
 * through getReqParam, getList or getDate, and picks a branch by the column's metadata class and
 * the operator code in fltCond. Along the way each writes a JSON echo of the inputs into
 * advFilVals and readable text into condDisplay. Relative date presets go through relativeCond and
 * addCondition(Enum), and both end in addToJson.
 */
package com.quametix.components.table;

import com.quametix.components.table.filter.FilterDataType;
import com.quametix.components.table.filter.FilterEnum;
import com.quametix.components.table.filter.FilterOperator;
import com.quametix.framework.api.ParamProvider;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.BooleanCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DateCol;
import com.quametix.framework.metamodel.DecimalCol;
import com.quametix.framework.metamodel.DoubleCol;
import com.quametix.framework.metamodel.EmailColumn;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.FkCol;
import com.quametix.framework.metamodel.IdCol;
import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.metamodel.LongCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TextCol;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.util.DateFmts;
import com.quametix.framework.util.DateUtils;
import com.quametix.framework.util.StringUtils;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectWhereStep;
import org.jooq.TableLike;
import org.jooq.impl.SelectImpl;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvConditionState{

	public AdvFilterCondition config;
	/**
	 * JSON echo of the filter column, operator and inputs, keyed by FilterEnum names. Inputs are
	 * written under filInput(1) and filInput(2) whatever the row index i is.
	 */
	protected JSONObject advFilVals = new JSONObject();
	/**
	 * Set by each public entry point before any input is read; getReqParam and getDate depend on
	 * it, so they only work after one of those calls.
	 */
	protected ParamProvider req;
	public String condDisplay = "";
	private boolean isTimeActive;
	/**
	 * Picked once in the constructor and used both to parse date inputs and to format them back
	 * into advFilVals and condDisplay, so parsing and echo share one pattern.
	 */
	private SimpleDateFormat dtFmt;
	protected String fltCond;
	private int i;
	protected FilterDataType.Dtype type;


	/**
	 * Sets the operator code and the row index whose inputs are read. addCondition(ParamProvider)
	 * and addConditionMultipleValue call fltCond.equals, so they need this constructor; the
	 * one-argument form leaves fltCond null.
	 */
	public AdvConditionState(AdvFilterCondition config,String fltCond,int i) {
		this(config);
		this.fltCond = fltCond;
		this.i = i;
	}

    public AdvConditionState(AdvFilterCondition config) {
        this.config = config;
		// With time enabled, dates are parsed with seconds and compared exactly; without it,
		// bounds are widened to whole days further down.
		this.isTimeActive = config.enableTime;
		this.dtFmt = isTimeActive ? DateFmts.YYYY_MM_DD_HH_MM_SS.get() : DateFmts.YYYY_MM_DD.get();
    }

	public JSONObject getjsonObj(){
		return advFilVals;
	}

	/**
	 * Returns a single-row condition for the column, or null when a date operator resolves to no
	 * condition. Operators that do not fit the column's type throw PARAM_NOT_IN_ALLOWED_VALUES.
	 */
	public Condition addCondition(ParamProvider req)throws Exception {
		this.req = req;
		Condition c = null;
		Column col = config.jCol.getColMeta();
		advFilVals.put(FilterEnum.filterColumn.displayName(), config.fltCol);
		advFilVals.put(FilterEnum.filterCond.displayName(), fltCond);
		// The empty and notEmpty operators are checked before the column type, so they need no
		// input parameter at all.
		if(fltCond.equals(FilterOperator.empty.cond)){
			c = config.field.isNull();
			condDisplay = AdvFilCondDisplay.isEmptyValue(config.dispHeader);
		} else if(fltCond.equals(FilterOperator.notEmpty.cond)){
			c = config.field.isNotNull();
			condDisplay = AdvFilCondDisplay.isNotEmptyValue(config.dispHeader);
		} else if (col instanceof EnumColumn) {
			// Every submitted value is converted by the column and then mapped to its enum entry's
			// stored value. The single value below is read separately through req.get.
			List list = getList(req,i);
		    List<Integer> enumList = new ArrayList<Integer>();
		    for (Object str : list) {
				enumList.add(((EnumColumn) col).getEntry(((Integer) str)).getValue());
		    }
			Object val = col.convFromWebClient(getReqParam(FilterEnum.filInput(i)),FilterEnum.filInput(i), false);

			EnumEntry entry  =((EnumColumn) col).getEntry(((Integer) val));
			if(fltCond.equals(FilterOperator.is.cond)){
				c = config.field.in(entry.getValue());
				condDisplay = AdvFilCondDisplay.isValue(config, col.getDispValue(val));
			} else if(fltCond.equals(FilterOperator.isNot.cond)){
				c = config.field.notIn(entry.getValue());
				condDisplay = AdvFilCondDisplay.isNotValue(config, col.getDispValue(val));
			} else if(fltCond.equals(FilterOperator.includes.cond)){
				c = config.field.in(enumList);
				condDisplay = AdvFilCondDisplay.includeValue(config,enumList);
			}else if(fltCond.equals(FilterOperator.doesNotInclude.cond)){
				c = config.field.notIn(enumList);
				condDisplay = AdvFilCondDisplay.doesNotIncludeValue(config,enumList);
			} else {
				throw new CBParamException(fltCond,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
			}
			// An optional hook on the config may replace the built condition; it receives the
			// converted list as well as the condition.
			Condition additionalCond = config.addtionalCondition != null ? config.addtionalCondition.getAdditionalCondition(col, fltCond, c, list) : null;
			c = additionalCond != null ? additionalCond : c;
			// Echoes the list when several values were sent, otherwise the single converted value.
			advFilVals.put(FilterEnum.filInput(1), list.size() > 1 ? list : val);
		} else if (col instanceof BooleanCol) {
			Object val = col.convFromWebClient(getReqParam(FilterEnum.filInput(i)),FilterEnum.filInput(i), false);
			if(fltCond.equals(FilterOperator.is.cond)){
				c = config.field.in(val);
				condDisplay = AdvFilCondDisplay.isValue(config, val);
			} else if(fltCond.equals(FilterOperator.isNot.cond)){
				c = config.field.notIn(val);
				condDisplay = AdvFilCondDisplay.isNotValue(config, val);
			} else {
				throw new CBParamException(fltCond,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
			}
			advFilVals.put(FilterEnum.filInput(1), val);
		} else if (col instanceof TimestampCol || col instanceof DateCol) {

			// Non-null only when fltCond matches the code of one of the config's relative presets;
			// otherwise the explicit between, after or before branches run.
			c= relativeCond(fltCond);
			if(c==null) {
			if(fltCond.equals(FilterOperator.between.cond)) {
				Date start = getDate(FilterEnum.filFrom(i));
				Date end = getDate(FilterEnum.filTo(i));
				advFilVals.put(FilterEnum.filInput(1), dtFmt.format(start));
				advFilVals.put(FilterEnum.filInput(2), dtFmt.format(end));
				// Without time, a range whose from and to are the same day still covers that whole
				// day, because start is moved to start of day and end to end of day.
				if(isTimeActive) {
					c = config.field.between(new Timestamp (start.getTime()), new Timestamp (end.getTime()));
				} else {
					 c = config.field.between(DateUtils.startOfDay(start), DateUtils.endOfDay(end));
				}
				condDisplay = AdvFilCondDisplay.betweenValue(config, dtFmt.format(start), dtFmt.format(end));
			} else {
				Date val = getDate(FilterEnum.filInput(i));
				// Without time, both after and before compare against the start of the given day.
				// So after also matches rows later on that same day.
				Timestamp t = isTimeActive ? new Timestamp(val.getTime()) : DateUtils.startOfDay(val);
				if(fltCond.equals(FilterOperator.after.cond)) {
					c = config.field.greaterThan(t);
					condDisplay = AdvFilCondDisplay.afterValue(config, dtFmt.format(val));
				}else if(fltCond.equals(FilterOperator.before.cond)){
					c = config.field.lessThan(t);
					condDisplay = AdvFilCondDisplay.beforeValue(config, dtFmt.format(val));
				} else {
					throw new CBParamException(fltCond,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
				}
				advFilVals.put(FilterEnum.filInput(1), dtFmt.format(val));
				}
			}
		} else if (col instanceof StringCol || col instanceof EmailColumn || col instanceof TextCol) {
			Object val = col.convFromWebClient(getReqParam(FilterEnum.filInput(i)),FilterEnum.filInput(i), false);
			// Rejected only when the emoji_match_enabled setting is on; see checkEmoji.
			checkEmoji(val);
			advFilVals.put(FilterEnum.filInput(1), val);
			if(fltCond.equals(FilterOperator.equals.cond)){
				c = config.field.equal(val);
				condDisplay = AdvFilCondDisplay.equalValue(config, val);
			}else if(fltCond.equals(FilterOperator.notEquals.cond)){
				// SQL inequality is not true for NULL, so rows with no value would drop out
				// without the isNull alternative. notContains below does the same.
				c = config.field.notEqual(val).or(config.field.isNull());
				condDisplay = AdvFilCondDisplay.notEqualValue(config, val);
			}else if(fltCond.equals(FilterOperator.startsWith.cond)){
				// Pattern operators go through byBassBinaryCollate, which decides whether matching
				// ignores case.
				c = byBassBinaryCollate(config.field, col, FilterOperator.startsWith, val.toString());
				condDisplay = AdvFilCondDisplay.startWithValue(config, val);
			}else if(fltCond.equals(FilterOperator.notContains.cond)){
				c = byBassBinaryCollate(config.field, col, FilterOperator.notContains, val.toString()).or(config.field.isNull());
				condDisplay = AdvFilCondDisplay.notContainValue(config, val);
			}else if(fltCond.equals(FilterOperator.contains.cond)){
				c = byBassBinaryCollate(config.field, col, FilterOperator.contains, val.toString());
				condDisplay = AdvFilCondDisplay.containValue(config, val);
			}else if(fltCond.equals(FilterOperator.is.cond)) {
				c = config.field.equal(val);
				condDisplay = AdvFilCondDisplay.isValue(config, val);
			}else if(fltCond.equals(FilterOperator.isNot.cond)) {
				// Unlike notEquals, isNot adds no isNull alternative, so rows with NULL are not
				// matched.
				c = config.field.notEqual(val);
				condDisplay = AdvFilCondDisplay.isNotValue(config, val);
			} else {
				throw new CBParamException(fltCond,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
			}
		} else if(col instanceof IntegerCol || col instanceof DoubleCol || col instanceof LongCol || col instanceof IdCol ||
				col instanceof FkCol || col instanceof BaseMoneyCol  || col instanceof DecimalCol) {
			List list = null;
			Object val = null;
			// Numeric format errors are re-raised as SHOULD_BE_VALID_INPUT naming this row's
			// input; any other parameter error is rethrown as it is.
			try {
				list = getList(req,i);
				String param = getReqParam(FilterEnum.filInput(i));
	            // When several values are sent, val stays null and only the list is meaningful,
	            // which is what includes and doesNotInclude use.
	            val = list.size() > 1 ? null : col.convFromWebClient(param, FilterEnum.filInput(i), false);
			}catch(CBParamException e) {
				if(e.errCode.equals(ValidateErrorCodes.PARAM_WRONG_FORMAT)) {
					throw new CBParamException(FilterEnum.filInput(i),ValidateErrorCodes.SHOULD_BE_VALID_INPUT);
				}else { throw e; }
			}

			// Money columns are shown in their edit form; the condition itself still uses the
			// converted val.
			Object dispVal = col instanceof BaseMoneyCol? ((BaseMoneyCol)col).getEditVal(val) : val;
			fillVal(list,dispVal);
			if(fltCond.equals(FilterOperator.equals.cond)){
				c = config.field.equal(val);
				condDisplay = AdvFilCondDisplay.equalValue(config,dispVal);
			}else if(fltCond.equals(FilterOperator.greaterThan.cond)){
				c = config.field.greaterThan(val);
				condDisplay = AdvFilCondDisplay.greaterThanValue(config, dispVal);
			}else if(fltCond.equals(FilterOperator.lessThan.cond)){
				c = config.field.lessThan(val);
				condDisplay = AdvFilCondDisplay.lessThanValue(config, dispVal);
			}else if(fltCond.equals(FilterOperator.greaterThanEqual.cond)){
				c = config.field.greaterOrEqual(val);
				condDisplay = AdvFilCondDisplay.greaterThanEqualValue(config, dispVal);
			}else if(fltCond.equals(FilterOperator.lessThanEqual.cond)){
				c = config.field.lessOrEqual(val);
				condDisplay = AdvFilCondDisplay.lessThanEqualValue(config, dispVal);
			}else if(fltCond.equals(FilterOperator.is.cond)) {
				c = config.field.equal(val);
				condDisplay = AdvFilCondDisplay.isValue(config,dispVal);
			}else if(fltCond.equals(FilterOperator.isNot.cond)) {
				c = config.field.notEqual(val);
				condDisplay = AdvFilCondDisplay.isNotValue(config, dispVal);
			}else if(fltCond.equals(FilterOperator.includes.cond)){
				c = config.field.in(list);
				condDisplay = AdvFilCondDisplay.includeValue(config, list);
			}else if(fltCond.equals(FilterOperator.doesNotInclude.cond)){
				c = config.field.notIn(list);
				condDisplay = AdvFilCondDisplay.doesNotIncludeValue(config, list);
			} else {
				throw new CBParamException(fltCond,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
			}
		}
		return c;
	}

	/**
	 * Applies whichever preset is currently in config.selectedFil.
	 */
	public Condition addDefCond()throws Exception {
		return addCondition(config.selectedFil);
	}


	/**
	 * Maps a preset to an inclusive timestamp range through addToJson. For example, LAST_7_DAYS
	 * runs from start of today minus 7 days to end of today, which is eight calendar days counting
	 * today. NO_FILTER yields null, so callers must accept a null condition.
	 */
	public Condition addCondition(Enum val) throws Exception {
		Condition c = null;
		if (TimedFilter.Filter.TODAY.equals(val)) {
			c = addToJson(DateUtils.startOfToday(),
					DateUtils.endOfToday());
		} else if (TimedFilter.Filter.YESTERDAY.equals(val)) {
			c = addToJson(DateUtils.startOfYesterday(),
					DateUtils.endOfYesterday());
		} else if (TimedFilter.Filter.LAST_7_DAYS.equals(val)) {
			c = addToJson(
					DateUtils.addDays(DateUtils.startOfToday(), -7),
					DateUtils.endOfToday());
		} else if (TimedFilter.Filter.LAST_15_DAYS.equals(val)) {
			c = addToJson(
					DateUtils.addDays(DateUtils.startOfToday(), -15),
					DateUtils.endOfToday());
		} else if (TimedFilter.Filter.LAST_30_DAYS.equals(val)) {
			c = addToJson(
					DateUtils.addDays(DateUtils.startOfToday(), -30),
					DateUtils.endOfToday());
		}else if (TimedFilter.Filter.LAST_3_MON.equals(val)) {
			// Three whole months before the current one; the current month is left out.
			c = addToJson(
					DateUtils.addMonths(DateUtils.startOfCurrentMonth(), -3),
					DateUtils.endOfLastMonth());
		}else if (TimedFilter.Filter.LAST_6_MON.equals(val)) {
				c = addToJson(
						DateUtils.addMonths(DateUtils.startOfCurrentMonth(), -6),
						DateUtils.endOfLastMonth());
		}else if (TimedFilter.Filter.LAST_1_YR.equals(val)) {
			// The whole previous calendar year, not the last twelve months.
			c = addToJson(
					DateUtils.startOfPrevYear(),
					DateUtils.endOfPrevYear());
		}
		 else if (TimedFilter.Filter.THIS_MON.equals(val)) {
			c = addToJson(DateUtils.startOfCurrentMonth(),
					DateUtils.endOfCurrentMonth());
		} else if (TimedFilter.Filter.NEXT_MON.equals(val)) {
			c = addToJson(DateUtils.startOfNextMonth(),
					DateUtils.endOfNextMonth());
		} else if (TimedFilter.Filter.LAST_MON.equals(val)) {
			c = addToJson(DateUtils.startOfPrevMonth(),
					DateUtils.endOfLastMonth());
		}else if (TimedFilter.Filter.TOMORROW.equals(val)) {
			c = addToJson(DateUtils.startOfTomorrow(),
					DateUtils.endOfTomorrow());
		} else if (TimedFilter.Filter.NEXT_7_DAYS.equals(val)) {
			// Starts tomorrow and ends at end of today plus 7 days, so today is excluded and
			// exactly seven days are covered.
			c = addToJson(
						DateUtils.startOfTomorrow(),
						DateUtils.addDays(DateUtils.endOfToday(), 7));
		} else if (TimedFilter.Filter.NEXT_15_DAYS.equals(val)) {
				c = addToJson(
						DateUtils.startOfTomorrow(),
						DateUtils.addDays(DateUtils.endOfToday(), 15));
			}
		 else if (TimedFilter.Filter.NEXT_30_DAYS.equals(val)) {
			c = addToJson(
					DateUtils.startOfTomorrow(),
					DateUtils.addDays(DateUtils.endOfToday(), 30));
		}else if (TimedFilter.Filter.NEXT_3_MON.equals(val)) {
			// Ends one millisecond before the start of next month plus three months. That gives
			// three whole months after the current one without touching the following month.
			c = addToJson(
					DateUtils.startOfNextMonth(),
					new Timestamp(DateUtils.addMonths(DateUtils.startOfNextMonth(), 3).getTime() - 1));
		}else if (TimedFilter.Filter.NEXT_6_MON.equals(val)) {
			c = addToJson(
					DateUtils.startOfNextMonth(),
					new Timestamp(DateUtils.addMonths(DateUtils.startOfNextMonth(), 6).getTime() - 1));
		}else if(TimedFilter.Filter.NO_FILTER.equals(val)) {
			c = null;
		} else {
			throw new CBParamException(val.toString(),ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
		}
		return c;
	}

	/**
	 * The "timeFlt" code reads a preset code. The preset replaces config.selectedFil only when it
	 * is in config.filters; otherwise the previously selected preset is applied. The between code
	 * reads explicit from and to dates. Any other code returns null.
	 */
	public Condition addTimeFilCond(String cond ,ParamProvider req)throws Exception {
		this.req = req;
		if(cond.equals("timeFlt")){
			String val = getReqParam(FilterEnum.timeFltVal.displayName());
			try{
				TimedFilter.Filter filter = TimedFilter.Filter.get(val);
				if( ArrayUtils.contains(config.filters,filter))
					config.selectedFil = filter ;
			} catch (Exception ex) {
				// Any failure while looking up the preset is reported as a value outside the
				// allowed set.
				throw new CBParamException(val,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
			}
			return addCondition(config.selectedFil);
		} else if(cond.equals(FilterOperator.between.cond)) {
			Date start = getDate(FilterEnum.timeFltFrom.displayName());
			Date end = getDate(FilterEnum.timeFltTo.displayName());
			// Explicit time-filter bounds are echoed under timeFilInput keys. addToJson may also
			// write them under filInput keys.
			advFilVals.put(FilterEnum.timeFilInput(1),  dtFmt.format(start));
			advFilVals.put(FilterEnum.timeFilInput(2), dtFmt.format(end));
			if(isTimeActive) {
				return addToJson(new Timestamp (start.getTime()), new Timestamp (end.getTime()));
			}  else {
				return addToJson(DateUtils.startOfDay(start),DateUtils.endOfDay(end));
			}
		} else  {
			return null;
		}
	}

	/**
	 * SQL BETWEEN includes both bounds. The JSON echo is skipped when the config has relative
	 * presets, so the preset code written by addCondition stays as the operator instead of being
	 * overwritten with between.
	 */
	public Condition addToJson(Timestamp start, Timestamp end)throws Exception {
		if(config.relativeCond==null) {
		advFilVals.put(FilterEnum.filterColumn.displayName(), config.fltCol);
		advFilVals.put(FilterEnum.filterCond.displayName(), FilterOperator.between.cond);
		advFilVals.put(FilterEnum.filInput(1),dtFmt.format(new Date(start.getTime())));
		advFilVals.put(FilterEnum.filInput(2), dtFmt.format(new Date(end.getTime())));
		}
		return  config.field.between(start, end);
	}

	/**
	 * Trims the value. A missing or whitespace-only parameter fails with PARAM_CANNOT_BE_BLANK
	 * naming the parameter, so callers never see null.
	 */
	protected String getReqParam(String param){
		 String val = req.get(param);
		 val = StringUtils.trimToNull(val);
        if (val == null)
            throw new CBParamException(param, ValidateErrorCodes.PARAM_CANNOT_BE_BLANK);
        else
            return val;
	}

	/**
	 * A blank input fails first in getReqParam. Text dtFmt cannot parse becomes
	 * SHOULD_BE_VALID_DATE, naming the parameter key rather than the text.
	 */
	private Date getDate(String val) {
		Date date = null;
		try {
			date = dtFmt.parse(getReqParam(val));
		} catch (ParseException ex) {
            throw new CBParamException(val,ValidateErrorCodes.SHOULD_BE_VALID_DATE);
		}
		return date;
	}

	/**
	 * Used where a group of rows can hold several values for the column. Each test counts matching
	 * rows with SUM(IF(test, 1, 0)) in HAVING. A count not equal to 0 means at least one row in
	 * the group matches; a count of 0 means none does. Only empty and notEmpty filter single rows
	 * with WHERE.
	 */
	public void addConditionMultipleValue(SelectWhereStep s, ParamProvider req)throws Exception {
		this.req = req;
		Column col = config.jCol.getColMeta();
		advFilVals.put(FilterEnum.filterColumn.displayName(), config.fltCol);
		advFilVals.put(FilterEnum.filterCond.displayName(), fltCond);
		if(fltCond.equals(FilterOperator.empty.cond)){
			s.where(config.field.isNull());
			condDisplay = AdvFilCondDisplay.isEmptyValue(config.dispHeader);
		} else if(fltCond.equals(FilterOperator.notEmpty.cond)){
			s.where(config.field.isNotNull());
			condDisplay = AdvFilCondDisplay.isNotEmptyValue(config.dispHeader);
		} else {
			List list = getList(req,i);
	   	    // With autocomplete, the single value is not converted and val stays null; the echo
	   	    // then comes from autoCompleteValue.
	   	    Object val = config.autoComplete ? null : col.convFromWebClient(getReqParam(FilterEnum.filInput(i)),FilterEnum.filInput(i), false);
			checkEmoji(val);
		    fillVal(list,val);
			if(fltCond.equals(FilterOperator.is.cond)){
				// is and includes produce the same HAVING clause; they differ only in display
				// text. isNot and doesNotInclude are paired the same way.
				s.having((SqlUtils.ifCheck(config.field.in(list),Integer.valueOf(1),Integer.valueOf(0)).sum().notEqual(0)));
				condDisplay = AdvFilCondDisplay.isValue(config, val);
			} else if(fltCond.equals(FilterOperator.isNot.cond)){
				s.having((SqlUtils.ifCheck(config.field.in(list),Integer.valueOf(1),Integer.valueOf(0)).sum().equal(0)));
				condDisplay = AdvFilCondDisplay.isNotValue(config, val);
			} else if(fltCond.equals(FilterOperator.includes.cond)){
				s.having((SqlUtils.ifCheck(config.field.in(list),Integer.valueOf(1),Integer.valueOf(0)).sum().notEqual(0)));
				condDisplay = AdvFilCondDisplay.includeValue(config,  list);
			}else if(fltCond.equals(FilterOperator.doesNotInclude.cond)){
				s.having((SqlUtils.ifCheck(config.field.in(list),Integer.valueOf(1),Integer.valueOf(0)).sum().equal(0)));
				condDisplay = AdvFilCondDisplay.doesNotIncludeValue(config, list);
			}else if(fltCond.equals(FilterOperator.equals.cond)){
				s.having((SqlUtils.ifCheck(config.field.equal(val),Integer.valueOf(1),Integer.valueOf(0)).sum().notEqual(0)));
				condDisplay = AdvFilCondDisplay.equalValue(config,val);
			}else if(fltCond.equals(FilterOperator.notEquals.cond)){
				s.having((SqlUtils.ifCheck(config.field.equal(val),Integer.valueOf(1),Integer.valueOf(0)).sum().equal(0)));
				condDisplay = AdvFilCondDisplay.notEqualValue(config,val);
			}else if(fltCond.equals(FilterOperator.startsWith.cond)){
				s.having((SqlUtils.ifCheck(byBassBinaryCollate(config.field, col, FilterOperator.startsWith, val.toString()),Integer.valueOf(1),Integer.valueOf(0)).sum().notEqual(0)));
				condDisplay = AdvFilCondDisplay.startWithValue(config,val);
			}else if(fltCond.equals(FilterOperator.notContains.cond)){
				// notContains counts rows that do contain the text and requires zero, so a group
				// passes only when none of its rows contain it.
				s.having((SqlUtils.ifCheck(byBassBinaryCollate(config.field, col, FilterOperator.contains, val.toString()),Integer.valueOf(1),Integer.valueOf(0)).sum().equal(0)));
				condDisplay = AdvFilCondDisplay.notContainValue(config,val);
			}else if(fltCond.equals(FilterOperator.contains.cond)){
				s.having((SqlUtils.ifCheck(byBassBinaryCollate(config.field, col, FilterOperator.contains, val.toString()),Integer.valueOf(1),Integer.valueOf(0)).sum().notEqual(0)));
				condDisplay = AdvFilCondDisplay.containValue(config,val);
			}else if(fltCond.equals(FilterOperator.containsOnly.cond)){
				// A group passes only when its values are exactly the submitted set; see
				// getCondition.
				s.having(getCondition(req, i));
				condDisplay = AdvFilCondDisplay.containsOnlyValue(config,list);
			} else {
				throw new CBParamException(fltCond,ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES);
			}

		} 
	}

	/**
	 * Scans the config's relative presets, casting each to TimedFilter.Filter. The first whose
	 * code equals cond builds the range and sets the relative display text. If nothing matches, or
	 * there are no presets, it returns null.
	 */
	private Condition relativeCond(String cond)throws Exception {
		Condition c = null;
		if(config.relativeCond!=null) {
			for(Enum entry:config.relativeCond ) {
				TimedFilter.Filter f = (TimedFilter.Filter)entry;
				if(f.code.equals(cond)) {
					c= addCondition(f);
					condDisplay = AdvFilCondDisplay.relativeCondValue(config.dispHeader, f.dispName);
					return c;
				} 
			}
		}
		return c;
	}

	/**
	 * Reads every value sent under this row's input key, drops null and empty strings, trims the
	 * rest and converts each one by the column. For example, "5", "" and " 7" become the converted
	 * 5 and 7. If no key is sent, or nothing survives, it fails as blank.
	 */
	private List getList(ParamProvider req,int i) {
			String []list = req.getParameterValues(FilterEnum.filInput(i));
			if(list==null) {
				throw new CBParamException(FilterEnum.filInput(i), ValidateErrorCodes.PARAM_CANNOT_BE_BLANK);
			}
			List<String> strList = new ArrayList();
			for(String val:list){
				if (!Strings.isNullOrEmpty(val)){
					strList.add(val.trim());
				}
			}
			if(strList.isEmpty()) {
				throw new CBParamException(FilterEnum.filInput(i), ValidateErrorCodes.PARAM_CANNOT_BE_BLANK);
			}
			Column col = config.jCol.getColMeta();
		    List valList = new ArrayList();
		    for (String str : strList) {
		    	Object obj = col.convFromWebClient(str,FilterEnum.filInput(i), false);
		    	valList.add(obj);
		    }
			return valList;
	}

	/**
	 * The first aggregate requires that no row in the group falls outside the list. Each added
	 * term requires that one listed value appears at least once. With list A, B: a group holding A
	 * and B passes, A alone fails the B term, and A, B, C fails the first test.
	 */
	private Condition getCondition(ParamProvider req,int i) {
		List inputList = getList(req,i);
		Condition condition = SqlUtils.ifCheck(config.field.notIn(inputList),Integer.valueOf(1),Integer.valueOf(0)).sum().equal(0);
		for (Object obj : inputList){
			condition = condition.and((SqlUtils.ifCheck(config.field.equal(obj),Integer.valueOf(1),Integer.valueOf(0)).sum().notEqual(0)));
		}
		return condition;
	}

	/**
	 * For a StringCol with binary collation, both sides are lowercased so matching ignores case.
	 * Other columns use plain LIKE and follow the column's own collation. Operators other than
	 * these three return null.
	 */
	public static Condition byBassBinaryCollate(Field field, Column col, FilterOperator o, String val) {
		Condition c = null;
		boolean collate = ((col instanceof StringCol) && ((StringCol) col).binaryCollation());
		switch (o) {
			case startsWith:
				c = collate ? field.lower().like(val.toLowerCase() + "%") : field.like(val + "%");
				break;
			case contains:
				c = collate ? field.lower().like("%" + val.toLowerCase() + "%") : field.like("%" + val + "%");
				break;
			case notContains:
				c = collate ? field.lower().notLike("%" + val.toLowerCase() + "%") : field.notLike("%" + val + "%");
				break;
		}
		return c;
	}


	/**
	 * Looks up the submitted ids together with the parent table's named-id column and builds id
	 * and text pairs. It also replaces config.listFieldPool with a single map for this table,
	 * keyed by id as a long.
	 */
	public Object autoCompleteValue(List values)throws Exception {
		JQTableColumn tc = (JQTableColumn)config.jCol;
		JQTableColumn namedCol = (JQTableColumn) (((Table) tc.getColMeta().parMeta).getNamedIdCol().asJQCol());
		JSONArray list=new JSONArray();
		config.listFieldPool = new HashMap<>();
	    Map<Long, String> tabledetails = new HashMap<Long, String>();
	    SelectImpl q = (SelectImpl) SqlUtils.Sql().select(tc, namedCol).from((JQTable)tc.getTable()).where(tc.in(values));
		Result<Record> res = q.fetch();
		JSONObject val = null;
		for (Record r : res) {
			val = new JSONObject();
			val.put("id", r.getValue(tc));
			val.put("text", r.getValue(namedCol));
			// The array is filled only for several values; with one value, the single object from
			// the loop is returned, and it is null if no row matched.
			if(values.size()>1){
				list.put(val);
			}
	        tabledetails.put(r.getValueAsLong(tc), r.getValueAsString(namedCol));
        }
	    config.listFieldPool.put((JQTable) tc.getTable(),tabledetails);

		return values.size() > 1 ? list :val;
	}

 	/**
 	 * Fills the JSON echo: autocomplete columns store id and text pairs from the database, while
 	 * others store the list when it has several entries and the single value otherwise.
 	 */
 	public void fillVal(List l ,Object val)throws Exception {
 		if (config.autoComplete){
	        Object value = autoCompleteValue(l);
			advFilVals.put(FilterEnum.filInput(1), value);
        } else {
			advFilVals.put(FilterEnum.filInput(1), l.size() > 1 ? l : val);
        }
    }

	/**
	 * A found emoji is always logged with this row's input key. It is rejected only when the
	 * emoji_match_enabled setting is on, which defaults to off.
	 */
	public void checkEmoji(Object val){
		String emoji = Column.getEmojis(String.valueOf(val));
            if (!Strings.isNullOrEmpty(emoji)){
				KVL.put("emoji_matched_param", FilterEnum.filInput(i));
				KVL.put("emoji_matched_value", emoji);
		    if (Env.bool("emoji_match_enabled", false)) {
			    throw ValidateErrorCodes.PARAM_INVALID.err(FilterEnum.filInput(i), emoji);
		    }
		}
	}
}
