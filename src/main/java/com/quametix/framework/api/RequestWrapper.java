/*
 * Reads the raw request parameters for one API URL configuration, converts them into typed column
 * values and copies them into database records. The ParamProvider supplies raw strings, and
 * urlConfig maps each column to its InputParam definition. On top of that, getParam and
 * convFromAPI add trimming, blank handling, required checks, regex and enum checks and foreign-key
 * lookups, and the fill methods add uniqueness checks before setting record values. Indexed names
 * such as qty[0] are grouped by index through parseIndex for list and bulk input. The instance
 * lookups need both urlConfig and paramProv set through the chained setters, and serialize and
 * deserialize carry the parameters and the config id through JSON.
 */
package com.quametix.framework.api;

import static com.quametix.framework.api.ApiErrorCodes.REFERENCED_RESOURCE_NOT_FOUND;
import static com.quametix.framework.api.ApiVersionConfig.version;
import static com.quametix.framework.util.GlobalUtil.asRtExp;
import static com.quametix.framework.util.GlobalUtil.assert_;
import static com.quametix.framework.util.GlobalUtil.filter;
import static com.quametix.framework.util.GlobalUtil.log;
import static com.quametix.framework.validation.ValidateErrorCodes.PARAM_CANNOT_BE_BLANK;
import static com.quametix.framework.validation.ValidateErrorCodes.PARAM_EXCEEDED_ERROR;
import static com.quametix.framework.validation.ValidateErrorCodes.PARAM_INVALID_MSG;
import static com.quametix.framework.validation.ValidateErrorCodes.PARAM_NOT_UNIQUE;
import static com.quametix.framework.validation.ValidateErrorCodes.PARAM_REQUIRED;
import static com.quametix.framework.validation.ValidateErrorCodes.PARAM_WRONG_FORMAT;

import com.quametix.framework.api.InputParam.BlankOption;
import com.quametix.framework.api.ParamProvider.JSONParamProvider;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.FkCol;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.pojo.PojoList;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.RequestToPojoUtils;
import com.quametix.logging.KVL;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jooq.Field;
import org.jooq.Record;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * U is the concrete wrapper type, so the chained setters and fill methods return it without a cast
 * at the call site.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RequestWrapper<U extends RequestWrapper> {
	// Supplies the input parameter list, the column-to-parameter map used by ip() and the id
	// written by serialize.
	public ApiURLConfig urlConfig;
	// Source of raw strings; a null from get means the parameter was not sent, which every isSent
	// check relies on.
	public ParamProvider paramProv;
	public Map<String, Object> attrs = new HashMap<>();

	public U urlConfig(final ApiURLConfig urlConfig) {
		this.urlConfig = urlConfig;
		return (U) this;
	}

	public U paramProv(final ParamProvider paramProv) {
		this.paramProv = paramProv;
		return (U) this;
	}

	// Fails through assert_ when the table is not part of the current API version, then fills a
	// fresh instance from every matching input parameter.
	public <R extends JQRecord> R fillNew(final JQTable<R> t) {
		assert_(t.getMeta().isCurrentApi(), "table " + t.getName() + " not supported for version " + version());
		final R r = t.createInstance();
		return fill(r);
	}

	// Builds one record per index found in indexed params such as name[0], keyed by that index as
	// an int. Params outside the current API are dropped before listing and skipped by this loop.
	public <R extends JQRecord> Map<Integer, R> fillNewList(final JQTable<R> t, final InputParam[] ips) {
		// toColWrap drops non-current params exactly as the loop below skips them, so the counter
		// i stays aligned with the rowData slots.
		final Map<String, Object[]> m = list(toColWrap(ips));
		final Map<Integer, R> data = new LinkedHashMap<>();
		m.entrySet().forEach(entry -> {
			final String index = entry.getKey();
			final Object[] rowData = entry.getValue();
			final JQRecord r = t.createInstance();
			int i = 0;
			for (final InputParam ip : ips) {
				if (!ip.isCurrentApi()) {
					continue;
				}
				final ColumnWrap col = ip.col;
				// A slot stays null when that column was never sent for this index, so a required
				// column missing only on row 2 fails as name[2].
				final Object val = rowData[i++];
				if (ip.req() && val == null) {
					throw PARAM_REQUIRED.err(getFQName(col, index));
				}
				r.setValue(getField(col), val);
			}
			// Indexes come from parseIndex and may be any bracketed text, so an index like [a]
			// makes parseInt throw NumberFormatException here.
			data.put(Integer.parseInt(index), (R) r);
		});

		return data;
	}

	// Falls back to the jOOQ column of the alias target when the wrapper itself has no jOOQ
	// column.
	private Field getField(final ColumnWrap col) {
		Field f = (Field) col.asJQCol(); // NOSONAR
		if (col.asJQCol() == null) {
			f = (Field) col.getColMeta().aliasFor.asJQCol(); // NOSONAR
		}
		return f;
	}

	public static ColumnWrap[] toColWrap(final InputParam[] iparams) {
		final List<ColumnWrap> l = GlobalUtil.transform(filter(iparams, ip -> ip.isCurrentApi()), ip -> ip.col);
		return l.toArray(new ColumnWrap[l.size()]);
	}

	// Returns null when the table is outside the current API or no parameter of this table was
	// sent. Otherwise a single sent field builds the whole record through fillNew, including
	// required checks on every other field.
	public <R extends JQRecord> R fillIfSent(final JQTable<R> t) {
		if (!t.getMeta().isCurrentApi())
			return null;

		for (final InputParam param : urlConfig.inputParams()) {
			if (param.col.parMeta != t.getMeta() || param.col.asJQCol() == null) {
				continue;
			}
			if (isSent(param)) {
				return fillNew(t);
			}
		}
		return null;
	}

	// Considers only parameters whose column belongs to r's table and maps to a jOOQ column.
	// Required ones go through fillReq and throw when absent, while optional ones leave the column
	// untouched when not sent.
	public <R extends JQRecord> R fill(final R r) {
		for (final InputParam param : urlConfig.inputParams()) {
			if (param.col.parMeta != r.getMeta() || param.col.asJQCol() == null) {
				continue;
			}
			if (param.req()) {
				fillReq(r, (JQTableColumn) param.col.asJQCol());
			} else {
				fill(r, (JQTableColumn) param.col.asJQCol());
			}
		}
		return r;
	}

	// Example: a parameter named qty with index "2" gives "qty[2]"; a null or empty index gives
	// just "qty".
	public String getFQName(final ColumnWrap col, final String index) {
		return ip(col).getParamName() + (index != null && !index.isEmpty() ? "[" + index + "]" : "");
	}

	// Trims the value; a blank value such as "  " becomes null only under BlankOption.as_null and
	// otherwise fails with PARAM_CANNOT_BE_BLANK. Params outside the current API return null
	// without the required check.
	public String getParam(final InputParam ip) {
		if (!ip.isCurrentApi())
			return null;

		final String paramName = ip.getParamName();
		String val = paramProv.get(paramName);
		if (val != null) {
			val = val.trim();
			if (val.isEmpty()) {
				if (ip.blankOpt != BlankOption.as_null) {
					throw PARAM_CANNOT_BE_BLANK.err(paramName);
				}
				val = null;
			}
		}

		if (val == null && ip.req()) {
			throw PARAM_REQUIRED.err(paramName);
		}
		return val;
	}

	// Unlike getParam, the value is returned untrimmed; a missing or whitespace-only value fails
	// with PARAM_REQUIRED.
	public String getUrlParam(final ColumnWrap col) {
		String paramName = InputParam.paramName((JQColumn) col.asJQCol(), true, null);
		String val = paramProv.get(paramName);
		if (val == null || StringUtils.stripToNull(val) == null) {
			throw PARAM_REQUIRED.err(paramName);
		}
		return val;
	}

	// Also fails when the parameter is outside the current API or when it is absent and its
	// default is null.
	public <T> T reqVal(final ColumnWrap<T, ?> col) {
		T val = val(col);
		if (val == null)
			throw PARAM_REQUIRED.err(ip(col).getParamName());
		return val;
	}

	public <T> T val(final ColumnWrap<T, ?> colWrap) {
		if (!colWrap.getColMeta().isCurrentApi()) {
			return null;
		}
		return val(ip(colWrap.getColMeta()));
	}

	public <T> T lockParamVal(final ColumnWrap<T, ?> colWrap) { // like val(), but yields null instead of failing on parameter errors
		try {
			return val(colWrap);
		} catch (CBParamException exp) {
			return null;
		}
	}

	// Absent parameters still reach convFromAPI, which turns null into the parameter's default
	// value.
	public <T> T val(final InputParam ip) {
		if (!ip.isCurrentApi())
			return null;

		final String val = getParam(ip);
		return (T) convFromAPI(ip.getParamName(), ip, val);
	}

	// Returns null for columns that this URL config does not declare as input.
	public InputParam ip(final ColumnWrap col) {
		return urlConfig.paramsAsMap.get(col.getColMeta());
	}

	public String ipname(final ColumnWrap col) {
		return urlConfig.paramName(col);
	}

	// Checks run in this order: null yields the default with no regex check, the regex must match
	// the whole value, and a foreign key returns early with the looked-up column of the referenced
	// row. Enum entries disabled for input are rejected by their API name, and anything left is
	// converted by the column itself.
	private Object convFromAPI(final String paramName, final InputParam ip, final String val) {
		if (val == null) {
			return ip.defaultVal();
		} else if (ip.regex != null && !Pattern.matches(ip.regex, val)) {
			throw PARAM_INVALID_MSG.err(paramName, ip.regexErrMsg);
		}
		final Column col = ip.col;

		if (col instanceof FkCol) {
			final JQRecord r = fetchRelResource(paramName, (FkCol) col, val);
			return r.getValue((JQTableColumn) ((FkCol) col).getLookedupCol().asJQCol());
		} else {
			if (col instanceof EnumColumn && ip.entriesDisabledForInput != null) {
				for (final EnumEntry ent : ip.entriesDisabledForInput) {
					assert_(!ent.apiName().equals(val), PARAM_WRONG_FORMAT, paramName);
				}
			}
		}

		return col.convFromAPI(val, paramName);
	}

	public <R extends JQRecord> U fillReq(final R r, final JQTableColumn<R, ?, ?>... jqCols) {
		for (final JQTableColumn jqCol : jqCols) {
			fillReq(r, jqCol);
		}
		return (U) this;
	}

	// Uniqueness is checked before setValue, so a duplicate value never reaches the record.
	public <R extends JQRecord> U fillReq(final R r, final JQTableColumn<R, ?, ?> jqCol) {
		Object val = reqVal(jqCol);
		validateUnique(r, jqCol, val);
		r.setValue(jqCol, val);
		return (U) this;
	}

	// There are three outcomes: a value is set, a parameter sent blank under as_null clears the
	// column, and a parameter not sent leaves the column unchanged.
	public <R extends JQRecord> U fill(final R r, final JQTableColumn<R, ?, ?> jqCol) {
		Object val = val(jqCol.getColMeta());
		if (val != null) {
			validateUnique(r, jqCol, val);
			r.setValue(jqCol, val);
		} else if (isSent(jqCol)) {
			r.setValue(jqCol, null); // sent without a value, so clear the column
		}
		return (U) this;
	}

	// Maps each index to an array whose slot i holds the value for cols[i]. Example: name[0],
	// qty[0] and qty[1] give "0"→[n0, q0] and "1"→[null, q1]. Unsent slots stay null rather than
	// taking the default, and no required check is made.
	public <R extends JQRecord> Map<String, Object[]> list(final ColumnWrap... cols) {
		final Map<String, Object[]> hm = new LinkedHashMap<>();
		final Collection<String> parameters = paramProv.getParameterNames();
		for (int i = 0; i < cols.length; i++) {
			final ColumnWrap col = cols[i];
			final InputParam ip = ip(col);
			final String paramPrefix = ip.getParamName();
			for (final String paramName : parameters) {
				final String index = parseIndex(paramPrefix, paramName);
				if (index == null) {
					continue;
				}
				Object[] vals = hm.get(index);
				if (vals == null) {
					vals = new Object[cols.length];
					hm.put(index, vals);
				}
				// stripToNull turns blank indexed entries into the default, with no BlankOption
				// check.
				final String paramVal = StringUtils.stripToNull(paramProv.get(paramName));
				final Object val = convFromAPI(paramName, ip, paramVal);
				vals[i] = val;
			}
		}
		return hm;
	}

	// Groups by index like list, but into ApiInputLine objects keyed by column; the HashMap leaves
	// the order of lines undefined.
	public Collection<ApiInputLine> listOfMap(final ColumnWrap... cols) {
		final Map<String, ApiInputLine> lines = new HashMap<>();
		final Collection<String> parameters = paramProv.getParameterNames();
		for (int i = 0; i < cols.length; i++) {
			final InputParam ip = ip(cols[i]);
			final String paramPrefix = ip.getParamName();
			for (final String paramName : parameters) {
				String index = parseIndex(paramPrefix, paramName);
				if (index == null) {
					continue;
				}
				ApiInputLine line = lines.get(index);
				if (line == null) {
					line = new ApiInputLine(index);
					lines.put(index, line);
				}
				final String paramVal = StringUtils.stripToNull(paramProv.get(paramName));
				final Object val = convFromAPI(paramName, ip, paramVal);
				line.put(cols[i], val);
			}
		}
		return lines.values();
	}

	// Returns the stripped raw strings without conversion; blank entries are dropped, so the list
	// can be shorter than the number of indexed names sent.
	public List<Object> listVals(final ColumnWrap col) throws Exception {
		List<Object> paramVals = new ArrayList<>();
		final Collection<String> parameters = paramProv.getParameterNames();
		final InputParam ip = ip(col);
		final String paramPrefix = ip.getParamName();
		for (final String paramName : parameters) {
			final String index = parseIndex(paramPrefix, paramName);
			if (index == null) {
				continue;
			}
			final String paramVal = StringUtils.stripToNull(paramProv.get(paramName));
			if (paramVal != null) {
				paramVals.add(paramVal);
			}
		}
		return paramVals;
	}

	// Handles one specific indexed name and returns null when it carries no index for this
	// parameter. List columns convert with their item type and skip the regex, foreign-key and
	// enum checks.
	public <T> T multiIpVal(final InputParam ip, final String paramName) {
		final String paramPrefix = ip.getParamName();
		final String index = parseIndex(paramPrefix, paramName);
		if (index == null) {
			return null;
		}

		final String paramVal = StringUtils.stripToNull(paramProv.get(paramName));
		if (ip.col instanceof ListCol) {
			if (paramVal == null) {
				return (T) ip.defaultVal();
			}
			return (T) ((ListCol) ip.col).getItemType().getColMeta().convFromAPI(paramVal, paramName);
		}
		return (T) convFromAPI(paramName, ip, paramVal);
	}

	// Collects every indexed name for the parameter, requires each to be non-blank and converts it
	// with col's type. Duplicate values are rejected and the distinct count is capped at maxLimit.
	// All rows are then fetched in one query, and the result maps each parameter name to the
	// record at the same position.
	public <R extends JQRecord> Map<String, Record> bulkList(final ListCol apiCol, final JQTableColumn col, final int maxLimit) throws Exception {
		final Map<String, Record> hm = new HashMap<>();
		final Collection<String> parameters = paramProv.getParameterNames();
		final InputParam ip = ip(apiCol);
		final List<String> paramList = new ArrayList<>();
		final List<String> params = new ArrayList<>();
		final Map<Object, String> recMap = new LinkedHashMap<>();
		final String paramName = ip.getParamName();
		for (final String paramNameWithIndex : parameters) {
			final String index = parseIndex(paramName, paramNameWithIndex);
			if (index == null) {
				continue;
			}
			params.add(paramNameWithIndex);
		}
		if (Env.isDev()) {
			// In dev the names are sorted numerically, so ids[2] comes before ids[10], unlike
			// string order; elsewhere the provider's order is kept.
			Collections.sort(params, new Comparator<String>() {
				@Override
				public int compare(final String first, final String second) {
					return Integer.parseInt(parseIndex(paramName, first)) - Integer.parseInt(parseIndex(paramName, second));
				}
			});
		}
		final Iterator<String> it = params.iterator();
		while (it.hasNext()) {
			final String paramNameWithIndex = it.next();
			final String paramVal = StringUtils.stripToNull(paramProv.get(paramNameWithIndex));
			assert_(paramVal != null, PARAM_REQUIRED, paramNameWithIndex);
			Object val = col.getColMeta().convFromAPI(paramVal, paramNameWithIndex);
			// put returns the earlier name for a repeated value, so ids[0]=5 and ids[3]=5 fail
			// naming both ids[3] and ids[0].
			Object prevVal = recMap.put(val, paramNameWithIndex);
			if (prevVal != null) {
				throw new CBParamException(paramNameWithIndex, ApiErrorCodes.OLD_DUPLICATE_ENTRY, val, paramNameWithIndex, prevVal.toString());
			}
			paramList.add(paramNameWithIndex);
		}
		if (!recMap.isEmpty()) {
			// Duplicates have already thrown, so the distinct count equals the number of names
			// sent.
			assert_(recMap.keySet().size() <= maxLimit, PARAM_EXCEEDED_ERROR, ip.getParamName(), maxLimit);
			final PojoList records = fetchResourceList(recMap, col);
			assert_(paramList.size() == records.size());
			for (int j = 0; j < records.size(); j++) {
				hm.put(paramList.get(j), records.get(j));
			}
		}
		return hm;
	}

	// Accepts any bracketed text, including empty; INDEX_PAT_NEW accepts only digits.
	private static final Pattern INDEX_PAT = Pattern.compile("\\[([^\\]]*)]");
	private static final Pattern INDEX_PAT_NEW = Pattern.compile("\\[(\\d+)]"); // e.g, [1], [0]

	// Example with prefix qty: "qty[3]" gives "3", "qty [x]" trims to "[x]" and gives "x" with the
	// mismatch flag, and "qtyx[1]" or plain "qty" gives null.
	public static String parseIndex(final String paramName, String reqParamName) {
		if (!reqParamName.startsWith(paramName)) {
			return null;
		}

		reqParamName = reqParamName.substring(paramName.length()).trim();
		final Matcher m = INDEX_PAT.matcher(reqParamName);
		if (!m.matches()) {
			return null;
		}

		if (!INDEX_PAT_NEW.matcher(reqParamName).matches()) {
			KVL.put("index_new_pattern_mismatch", "true");
		}
		return m.group(1);
	}

	public JQRecord fetchRelResource(final JQTableColumn c) {
		return fetchRelResource(c, c);
	}

	// Reads the parameter declared for c but resolves the foreign key through tc's metadata,
	// returning the whole referenced record or null when it is optional and absent.
	public JQRecord fetchRelResource(final ColumnWrap c, final JQTableColumn tc) {
		final InputParam ip = ip(c);
		final String val = getParam(ip);

		if (val == null) {
			if (ip.req()) {
				throw PARAM_REQUIRED.err(ip.getParamName());
			}
			return null;
		}
		return fetchRelResource(ip.getParamName(), (FkCol) tc.getColMeta(), val);
	}

	// Converts the value to the external column's type before loading the row by that column.
	private JQRecord fetchRelResource(final String paramName, final FkCol col, final String val) {
		final Column ecol = col.getExternalCol();
		final Object convVal = ecol.convFromAPI(val, paramName);
		final JQRecord r = fetchResource(convVal, (JQTableColumn) ecol.asJQCol(), paramName);
		return r;
	}

	// Throws a CBParamException with REFERENCED_RESOURCE_NOT_FOUND, naming the parameter and the
	// id, when no row matches; SQLException is rethrown through asRtExp.
	protected <R extends JQRecord, T> R fetchResource(final T id, final JQTableColumn<R, T, ?> col, String paramName) {
		try {
			final R r = col.dbFetchOne(id);
			if (r == null) {
				throw new CBParamException(paramName, REFERENCED_RESOURCE_NOT_FOUND, id, paramName);
			}
			return r;
		} catch (SQLException ex) {
			throw asRtExp(ex);
		}
	}
	
	// Loads all ids in one query, then checks each id against the returned column values; the
	// error names the parameter that sent the missing id.
	private static <R extends JQRecord, T> PojoList fetchResourceList(final Map<T, String> idMap, final JQTableColumn<R, T, ?> col) throws Exception {
		try {
			final T[] ids = (T[]) idMap.keySet().toArray();
			PojoList<R> resList = col.dbFetchList(ids);
			final List resIds = resList.get(col);
			for(T id : ids) {
				if (!resIds.contains(id)) {
					throw new CBParamException(idMap.get(id), REFERENCED_RESOURCE_NOT_FOUND, id, idMap.get(id));
				}

			}
			return resList;
		} catch (SQLException ex) {
			throw asRtExp(ex);
		}
	}

	private <R extends JQRecord> void validateUnique(final R r, final JQTableColumn<R, ?, ?> jqCol, final Object val) {
		if (!RequestToPojoUtils.isValueUnique(r, jqCol.getColMeta(), val)) {
			throw PARAM_NOT_UNIQUE.err(ip(jqCol).getParamName(), val);
		}
	}

	// Sent means the provider returned any non-null value, blank included.
	public boolean isSent(final ColumnWrap col) {
		if (!col.getColMeta().isCurrentApi())
			return false;

		return isSent(ip(col));
	}

	public boolean isSent(final InputParam p) {
		return paramProv.get(p.getParamName()) != null;
	}

	public boolean isSentEmpty(final ColumnWrap col) {
		return isSentEmpty(ip(col));
	}

	// Example: "" and "  " give true, a non-blank value gives false, and an absent parameter gives
	// false.
	public boolean isSentEmpty(final InputParam p) {
		final String val = paramProv.get(p.getParamName());
		return val != null && val.trim().equals("");
	}

	public boolean isSentNotNull(final InputParam p) {
		return StringUtils.stripToNull(paramProv.get(p.getParamName())) != null;
	}

	public boolean isSentNotNull(final ColumnWrap col) {
		return isSentNotNull(ip(col));
	}

	public boolean isInputParam(final ColumnWrap col) {
		return urlConfig.isInputParam(col);
	}

	// Goes through getParam, so a disallowed blank throws PARAM_CANNOT_BE_BLANK first, and a
	// parameter outside the current API counts as missing.
	public void validateReq(final ColumnWrap... cols) {
		for (final ColumnWrap col : cols) {
			if (this.getParam(ip(col)) == null) {
				throw PARAM_REQUIRED.err(ip(col).getParamName());
			}
		}
	}

	// Each name maps to an array of all its values, and the config id is stored under
	// URL_CONFIG_KEY so deserialize can find it again.
	public JSONObject serialize() throws Exception {
		final JSONObject obj = new JSONObject();
		for (final String paramName : paramProv.getParameterNames()) {
			final String[] vals = paramProv.getParameterValues(paramName);
			final JSONArray arr = new JSONArray();
			for (final String val : vals) {
				arr.put(val);
			}
			obj.put(paramName, arr);
		}
		obj.put(URL_CONFIG_KEY, urlConfig.id);
		return obj;
	}

	public static final String URL_CONFIG_KEY = "__url_config__";
	// Rebuilds a plain RequestWrapper from serialize output by looking the config up in
	// ApiStore.configs; attrs are not carried over.
	public static RequestWrapper<?> deserialize(final String serialized) throws Exception {
		final JSONObject obj = new JSONObject(serialized);
		final ApiURLConfig config = ApiStore.configs.get(obj.getString(URL_CONFIG_KEY));
		return new RequestWrapper<>().urlConfig(config).paramProv(new JSONParamProvider(obj));
	}

	// The new wrapper shares the same paramProv instance, so the same raw parameters are read
	// under the other config's definitions.
	public static RequestWrapper<?> clone(final RequestWrapper req, final ApiURLConfig config) {
		return new RequestWrapper<>().urlConfig(config).paramProv(req.paramProv);
	}

	// Prints parseIndex("fsfs", "fsfs1[s"), which is null because "1[s" has no full bracket, and
	// then the digit-pattern results for sample strings.
	public static void main(final String[] args) {
		log(parseIndex("fsfs", "fsfs1[s"));
		matchesNew("[]");
		matchesNew("[fsf]");
		matchesNew("[1.0]");
		matchesNew("[1]");
		matchesNew("[1322]");
	}

	// Prints the string, whether INDEX_PAT_NEW matches it, and the captured digits or "-".
	private static void matchesNew(final String paramName) {
		Matcher matcher = INDEX_PAT_NEW.matcher(paramName);
		System.out.print(paramName + " : " + matcher.matches());
		System.out.println(" : " + (matcher.matches() ? matcher.group(1) : "-"));
	}
}
