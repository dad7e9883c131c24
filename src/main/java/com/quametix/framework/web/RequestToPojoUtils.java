package com.quametix.framework.web;

import com.quametix.framework.error.CBException;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.ORMHelper;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.pojo.BasePojo;
import com.quametix.framework.pojo.PojoPropUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ActionError;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.google.common.base.Strings;

import java.util.List;

import org.jooq.Record;

public class RequestToPojoUtils
{

	/**
	 * Both checks run, so with min greater than max one list could report both errors.
	 */
	public static void validateSizes(ActionError err, String aliasPrefix, int minCount, int maxCount, List l) throws Exception
	{
		if (l.size() < minCount)
		{
			err.handleError(ValidateErrorCodes.PARAM_SIZE_LESSER_ERROR.err(aliasPrefix, minCount));
		}

		if (l.size() > maxCount)
		{
			err.handleError(ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR.err(aliasPrefix, maxCount));
		}
	}

	/**
	 * This sentinel is compared by identity, so callers can tell "skip" apart from a converted
	 * value that is null.
	 */
	public static final Object NULL_OBJ = new Object();//Returned when either param is not sent in the request or an err occured.

	/**
	 * Order matters: required and dependency checks run before the not-sent return, so a missing
	 * required param still records an error.
	 */
	public static Object get(ActionModel act, String paramName, Param p) throws Exception
	{
		String val = act.req.getParameter(paramName);
		boolean isNotSent = val == null;

		// blank values are treated as null
		if (val != null) {
			val = val.trim();
			if (val.isEmpty()) {
				val = null;
			}
		}

		// A value that is blank after trimming counts as missing here, but unlike an absent param
		// it still gets converted to null.
		if (!validateReq(act, p, val == null)) return NULL_OBJ;
		if (!validateDep(act, p, val == null)) return NULL_OBJ;

		// If the param isn't sent in the request return the sentinel value
		if (isNotSent) return NULL_OBJ;  //Optional param not sent

		Object convVal = null;
		try {
			// A conversion error is recorded and null is returned, not NULL_OBJ, so set() will
			// still assign null to the field.
			convVal = (val != null) ? p.convFromWebClient(val, paramName) : null;
		} catch (CBException ex) {
			act.getErr().handleError(ex);
		}
		return convVal;
	}

	public static boolean isParamSent(ActionModel act, Param p) throws Exception
	{
		String val = act.req.getParameter(p.getName());
		// Unlike get(), this does not trim, so a whitespace-only value counts as sent.
		return (!Strings.isNullOrEmpty(val));
	}

	public static void set(ActionModel act, BasePojo inst, Param p) throws Exception
	{
		String paramName;
		// With skipAutoFill the raw param name is used and the value goes to the action model
		// instead of the pojo.
		if (p.skipAutoFill)
		{
			if (p.getCol().asJQCol() != null)
			{
				paramName = ((JQColumn) p.getCol().asJQCol()).getParamName(null);
			} else
			{
				paramName = p.getCol().getColName();
			}
		} else
		{
			paramName = PojoPropUtil.inst.getAliased(inst, p.getCol().getColName());
		}
		Object convVal = get(act, paramName, p);

		if (convVal == NULL_OBJ) return; //optional param not sent in the request

		// The uniqueness check is skipped for null values and for pojos that are not JQRecords.
		if (convVal != null && inst instanceof JQRecord && !p.disableUniqueCheck)
		{
			if (!validateUnique(act, (JQRecord) inst, p, convVal)) return;//if we got an err, do nothing.
		}

		if (!p.skipAutoFill)
			inst.getMeta().getHelper().set(inst, p.getCol(), convVal);
		else
			act.set(paramName, convVal);
	}

	private static boolean validateReq(ActionModel act, Param p, boolean isValNull) throws Exception
	{
		if (act.isRequired(p) && isValNull) {
			if (!Strings.isNullOrEmpty(p.commonErrorMessage())) {
				act.getErr().addParamError(p.getName(), p.commonErrorMessage());
			} else {
				act.getErr().handleError(ValidateErrorCodes.PARAM_REQUIRED.err(p.getName()));
			}
			return false;
		}
		return true;
	}

	private static boolean validateDep(ActionModel m, Param p, boolean isValNull) throws Exception
	{
		boolean isRequired;
		String dependsOnParam = p.getDependsOn();
		if(dependsOnParam == null) return true;
		// The dependency value is read from the action model by name, so the target param must
		// have been filled before this one.
		Object _dependsOnVal = PojoPropUtil.inst.getVal(m, dependsOnParam);
		if (_dependsOnVal == null) {
			m.getErr().handleError(ValidateErrorCodes.PARAM_REQUIRED.err(dependsOnParam));
			return false;
		}
		else if (_dependsOnVal instanceof Boolean) {
			isRequired = (Boolean) _dependsOnVal;
		}
		else if (_dependsOnVal instanceof Integer) {
			Integer _dependsOnIntVal = (Integer) _dependsOnVal;
			isRequired = _dependsOnIntVal.equals(p.getDependsOnVal());
		} else {
			throw new IllegalArgumentException("DependsOn Param [" + dependsOnParam + "] is not boolean or Enum");
		}
		// A required dependent must be present, and a non-required one must be blank; both
		// mismatches are errors.
		if (isRequired && isValNull) {
			m.getErr().handleError(ValidateErrorCodes.PARAM_REQUIRED.err(p.getName()));
			return false;
		}
		else if (!isRequired && !isValNull) {
			m.getErr().handleError(ValidateErrorCodes.PARAM_SHOULD_BE_BLANK.err(p.getName()));
			return false;
		}
		return true;
	}

	/**
	 * For a ListCol every value of the repeated param is converted. Blank or failed items are
	 * added as null, so positions keep matching the request.
	 */
	public static void createList(ActionModel act, List l, Param p) throws Exception {
		//if the param is a ListCol, get the whole list of values for this paramName in this request
		if (p.getCol() instanceof ListCol) {
			ListCol lc = (ListCol) p.getCol();
			Column itemCol = lc.getItemType();
			String params[] = act.req.getParameterValues(p.getName());
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					String param = params[i].trim();
					Object obj = null;
					param = param.isEmpty() ? null : param;
					if (param != null)
					{
						try {
							obj = itemCol.convFromWebClient(param, p.getName());
						} catch (CBException ex) {
							act.getErr().handleError(ex);
						}
					}
					l.add(obj);
				}
				// An empty array is treated like an absent param for the required and dependency
				// checks below.
				if (params.length == 0) params = null;
			}
			validateListSize(act, lc, p.getName(), (params == null ? 0 : params.length));
			if (!validateReq(act, p, params == null)) return;//if we got an err, do nothing.
			if (!validateDep(act, p, params == null)) return;//if we got an err, do nothing.
		}
		else {
			//iterate through the list object and fill each of the pojos in it
			for (int i = 0; i < l.size(); i++ ) {
				BasePojo inst = (BasePojo) l.get(i);
				set(act, inst, p);
			}
		}
	}

	private static void validateListSize(ActionModel act, ListCol lc, String paramName, int size) {
		Integer min = lc.getMinSize();
		if (min != null && size < min) {
			act.err.addParamError(paramName, getListSizeErrMsg(lc));
			return;
		}

		Integer max = lc.getMaxSize();
		if (max != null && size > max) {
			act.err.addParamError(paramName, getListSizeErrMsg(lc));
			return;
		}
	}
	private static String getListSizeErrMsg(ListCol lc) {
		Integer max = lc.getMaxSize();
		Integer min = lc.getMinSize();
		if (min != null && max != null) {
			return "List size should be in the range [" + min + "," + max + "]";
		}
		else if (min != null) {
			return "List size should be >= " + min;
		}
		else if (max != null) {
			return "List size should be <= " + max;
		}
		// Only reached when neither bound is set, which validateListSize never allows.
		throw new RuntimeException();
	}

/**
	 *
	 * This function is useful when we have to create an Object and BasePojo for each entry in the list(@ids) and add it to the list @l.
	 *
	 * @param l		   : list of objects to be filled based on the list of ids @ids
	 * @param ids		 : list of ids from the request
	 * @param varName	 : variable from which we should access the values and fill
	 */
	public static void fillModelBasedOn(List l, JQTable jqTbl, List<Integer> ids, String varName) throws Exception {
		if(ids.isEmpty()) return;

		ORMHelper orm = jqTbl.getMeta().getORM();

		for (Integer id : ids) {
			BasePojo bp = orm.createNewInstance();
			bp.alias(varName + "." + id);
			l.add(bp);
		}
	}

	public static String getAliasPrefix(BasePojo p) {
		String alias = p.getAlias();
		return alias == null ? "" : (alias + '.');
	}

	public static <T>T parseInURL(ActionModel m, ColumnWrap<T, ? extends Column> jqc, int index) {
		try {
			return (T) jqc.getColMeta().convFromURL(m.pathMatcher.group(index), "url");
		} catch (CBException ex) {
			throw WebErrorCodes.RESOURCE_NOT_FOUND.err().cause(ex);
		}
	}

	private static boolean validateUnique(ActionModel m, JQRecord jqRec, Param p, Object val) {
		if (!isValueUnique(jqRec, p.getCol(), val)) {
			m.getErr().addParamError(p.getName(), "already exists");
			return false;
		}

		return true;
	}

	public static boolean isValueUnique(JQRecord jqRec, Column c, Object val) {
		try {
			if (c.uniqueType() == Column.UniqueType.NOT_UNIQUE) {
				return true;
			}

			JQTableColumn col = (JQTableColumn) c.asJQCol();
			// Looks up a row by this value. It is unique only if no row exists or the row found is
			// the record itself (same primary key).
			JQRecord rec = col.dbFetchOne(val);
			if (rec == null) {
				return true;
			} else {
				return rec.arePKValsSame(jqRec);
			}
		} catch (Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
	}

	public static <R extends Record> R check404(R rec) {
		if (rec == null)
			throw new CBException(WebErrorCodes.RESOURCE_NOT_FOUND);
		else
			return rec;
	}
}
