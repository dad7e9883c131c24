/*
 * Builds the filter state for one table query from request parameters and applies it to a jOOQ
 * select. createState stores the config and select, wraps the servlet request, then createReqState
 * generates the filter JSON, checks the time-filter condition, applies the numbered advanced
 * filters and then the time filter to the same select. Each applied filter adds a where or having
 * condition, or for multi-value filters lets its condition state add its own. Its JSON goes into
 * filArr or timeFil, and its date bounds go into advStartDt, advEndDt and timeStartDt. The select
 * must be set before createReqState runs. fetch and fetchRec then run the filtered query.
 */
package com.quametix.components.table;

import com.quametix.components.table.filter.FilterEnum;
import com.quametix.components.table.filter.FilterOperator;
import com.quametix.framework.api.ParamProvider;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.util.DateFmts;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.WebErrorCodes;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.Select;
import org.jooq.SelectWhereStep;
import org.json.JSONArray;

public class AdvFilterState {

	public AdvFilConfig config;

	public List<AdvConditionState> curFilters = new ArrayList<>();
	protected ParamProvider req;
	/**
	 * Defaults to "timeFlt"; setTimeFltCond replaces it only with "timeFlt" or "between".
	 */
	private String timeFltCond = "timeFlt";
	public Timestamp advStartDt;
	public Timestamp advEndDt;
	public Timestamp timeStartDt;

	public String dateCond;
	public JSONArray filArr = new JSONArray();
	public JSONArray timeFil = new JSONArray();

	public StringBuilder advFilDispValue = new StringBuilder();
	private boolean filtered;

	/**
	 * Query that every filter step changes in place; set through select or createState.
	 */
	Select q;

	public AdvFilterState select(Select select) {
		q = select;
		return this;
	}

	/**
	 * req must be assigned before the later steps, since they all read parameters from it; the
	 * time condition is checked before any filter touches the select.
	 */
	public void createReqState(ParamProvider request) throws Exception {
		this.config.genFilterJson(); //gen filter json
		this.req = request;
		setTimeFltCond();
		addAdvFil();
		addTimeFil();
	}

	private void setTimeFltCond() {
		// Read untrimmed, so a value such as " between" is rejected.
		String param = this.req.get("time_flt[cond]");
		if (param != null) {
			if (!param.equals("timeFlt") && !param.equals("between")) {
				throw new CBParamException("time_flt[cond]", ValidateErrorCodes.PARAM_WRONG_FORMAT);
			}
			this.timeFltCond = param;
		}
	}

		/*
		Reads the filter values passed from the UI.
		Filters without a column are skipped; the column must be
		available in the config, otherwise it is rejected (when validation is on) or skipped.
		*/

	public void addAdvFil() throws Exception {
		// The cast runs before the max_id check, so a select that is not a SelectWhereStep fails
		// even when no filters were sent.
		final SelectWhereStep select = (SelectWhereStep) q;
		// Without max_id no filter is read, filtered stays false and no group by is added.
		if (req.get("max_id") == null) return;
		String filCol;
		int maxValue = 0;
		try {
			maxValue = req.reqInt("max_id");
		} catch (NumberFormatException e) {
			throw new CBException(WebErrorCodes.BAD_REQUEST_NEED_REFRESH);
		}
		String and = " ";
		// Indexes run from 1 to max_id inclusive and gaps are allowed; with max_id 0 the loop is
		// skipped but filtered becomes true and group by still applies.
		for (int i = 1; i <= maxValue; i++) {
			filCol = getParam("filter[column][" + i + "]", null);
			if (filCol == null) continue; //validate and continue
			// Once a column is given, its condition is required; blank throws PARAM_REQUIRED.
			String filCond = getReqParam("filter[cond][" + i + "]");
			AdvFilterCondition cond = config.advFil.get(filCol);
			if(cond == null){
				if(this.config.validateReq){
					throw new CBParamException(filCol, ValidateErrorCodes.PARAM_WRONG_FORMAT);
				}
				continue;
			}
			final AdvConditionState f = new AdvConditionState(cond, filCond, i);
			// A having condition wins over the multi-value path when both flags are set.
			if (f.config.getIsHavingCond()) {
				select.having(f.addCondition(req));
			} else if (f.config.getIsMultiCond()) {
				f.addConditionMultipleValue(select, req);
			} else {
				select.where(f.addCondition(req));
			}
			
			// With several date filters, the last one's condition and bounds overwrite the earlier
			// ones.
			if (f.config.isDateReq) {
				SimpleDateFormat dtFmt = cond.enableTime ? DateFmts.YYYY_MM_DD_HH_MM_SS.get() : DateFmts.YYYY_MM_DD.get();
				dateCond = filCond;
				if (f.getjsonObj().has(FilterEnum.filInput(1))) {
					advStartDt = new Timestamp(dtFmt.parse((String) f.getjsonObj().get(FilterEnum.filInput(1))).getTime());
				}
				if (f.getjsonObj().has(FilterEnum.filInput(2))) {
					advEndDt = new Timestamp(dtFmt.parse((String) f.getjsonObj().get(FilterEnum.filInput(2))).getTime());
				}
			}
			// The first entry is preceded by a space and later ones by " & ", e.g. " A & B".
			advFilDispValue.append(and).append(f.condDisplay);
			and = " & ";

			curFilters.add(f);
			filArr.put(f.getjsonObj());
		}
		//Based on configuration adding group by condition here
		if (config.addGroupBy) {
			select.groupBy(config.groupBy);
		}
		filtered = true;
	}

	/** Applies the time filter and records its start and end date based on the selected filter condition.
	<pre>
	timeStartDt = time filter start date
	advEndDt = time filter end date (between only)
	dateCond = selected filter condition
	</pre>*/
	private void addTimeFil() throws Exception {
		// No time filter configured: nothing is applied and timeFil stays empty.
		if (this.config.timeFilter == null) return;
		AdvConditionState f = new AdvConditionState(this.config.timeFilter);
		Condition c = null;
		SelectWhereStep select = (SelectWhereStep) q;
		AdvFilConfig config = this.config;
		// Trimmed here, so a blank condition takes the default path.
		String cond = getParam("time_flt[cond]", null);

		// The default condition does not mark the state as filtered.
		if (cond == null) {
			select.where(f.addDefCond());
		} else {
			// When no condition comes back, no where clause is added and no dates are parsed, yet
			// the state is still marked filtered.
			c = f.addTimeFilCond(cond, req);
			if (c != null)
				select.where(c);
			this.filtered = true;
		}
		if (f != null && (cond == null || c != null)) {
			SimpleDateFormat dtFmt = this.config.timeFilter.enableTime ? DateFmts.YYYY_MM_DD_HH_MM_SS.get() : DateFmts.YYYY_MM_DD.get();
			// Overwrites dateCond from any advanced filter; it is null on the default path.
			timeStartDt = new Timestamp(dtFmt.parse((String) f.getjsonObj().get(FilterEnum.filInput(1))).getTime());
			dateCond = cond;
			// Only "between" sets an end date, overwriting one from an advanced filter.
			if (dateCond != null && dateCond.equals(FilterOperator.between.cond)) {
				advEndDt = new Timestamp(dtFmt.parse((String) f.getjsonObj().get(FilterEnum.filInput(2))).getTime());
			}

		}
		timeFil.put(f.getjsonObj());
	}

	/**
	 * Whitespace-only values count as missing and yield defaultVal.
	 */
	protected String getParam(String paramName, String defaultVal) {
		String val = req.get(paramName);
		val = StringUtils.trimToNull(val);
		if (val == null) {
			val = defaultVal;
		}
		return val;
	}

	protected String getReqParam(String paramName) {
		String val = getParam(paramName, null);
		if (val == null) {
			throw new CBParamException(paramName, ValidateErrorCodes.PARAM_REQUIRED);
		}
		return val;
	}

	/**
	 * @return the timeFltCond
	 */
	public String getTimeFltCond() {
		return timeFltCond;
	}

	/**
	 * Config and select are set before createReqState because that call reads both.
	 */
	public static AdvFilterState createState(Select sel, AdvFilConfig tc, HttpServletRequest req) throws Exception {
		AdvFilterState state = new AdvFilterState();
		state.config = tc;
		state.select(sel);
		state.createReqState(new ParamProvider.HttpReqParamProvider(req));
		return state;
	}

	public Result<Record> fetch() throws Exception {
		return q.fetch();
	}

	public Record fetchRec() throws Exception {
		return q.fetchOne();
	}

	public boolean isAdvFiltered() {
		return this.filtered;
	}


}
