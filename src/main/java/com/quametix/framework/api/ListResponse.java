/*
 * Implements cursor pagination over a jOOQ select. fetch first applies a limit one higher than the
 * page size, then turns the offset cursor into a where clause on at most two sort columns. It can
 * fetch ids in a separate query and limit the main query to them. The caller then adds JSON
 * objects with add, and fillList writes the list and the next cursor. fetch must run before size
 * or fillList, because both read limit and resList.
 */
package com.quametix.framework.api;

import com.quametix.framework.error.CBParamException;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.validation.ValidateErrorCodes;

import java.sql.Timestamp;
import java.util.List;

import org.jooq.Condition;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectWhereStep;
import org.jooq.SortField;
import org.jooq.SortOrder;
import org.jooq.impl.SortFieldImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResponse {
	private ApiModel<?> model;
	private SelectWhereStep s;
	private SortField[] slist;
	public Result<Record> resList;
	public ApiResponseObj resp = new ApiResponseObj();
	public JSONArray arr = new JSONArray();
	private Integer limit;
	public static final String newSrtString = "NEW_SRT";
	
	JQTableColumn simpleFetchId;
	SelectWhereStep simpleFetchSql;
	
	public ListResponse(ApiModel model, SelectWhereStep s, SortField... slist) throws Exception {
		this(model, s, null, null, slist);
	}
	
	public ListResponse(ApiModel model, SelectWhereStep s, JQTableColumn simpleFetchId, SelectWhereStep simpleFetchSql, SortField... slist) throws Exception {
		this.model = model;
		this.s = s;
		this.slist = slist;
		// addOffset builds its cursor condition for at most two sort fields.
		if(slist.length > 2) {
			throw new RuntimeException(" Sort list cannot be greater than 2");
		}
		this.simpleFetchId = simpleFetchId;
		this.simpleFetchSql = simpleFetchSql;
	}

	public void fetch() throws Exception {
		addLimit();
		addOffset();
		// In two-step mode the id query carries the limit and cursor. The main query is then
		// limited to those ids, or to null ids when none came back.
		if(simpleFetchId != null) {
			this.simpleFetchSql.orderBy(slist);
			Result<Record> ids = this.simpleFetchSql.fetch();
			if(!ids.isEmpty()) {
				List values = ids.getValues(0);
				this.s.where(simpleFetchId.in(values));
			} else {
				this.s.where(simpleFetchId.isNull());
			}
		}
		this.s.orderBy(slist);
		this.resList = s.fetch();
	}
	
	private void addNextOffsetInResp() throws JSONException {
		// The extra row fetched beyond the limit shows whether more rows exist. If resList size is
		// at most limit, no cursor is returned.
		if(this.limit >= this.resList.size()) return;
		
		JSONArray offset = new JSONArray();
		// The last row is the extra one, so size-2 is the last row on the page. For example, with
		// limit 10 and 11 rows, that is index 9.
		Record lastRec = this.resList.get(this.resList.size() - 2);
		for(SortField sortField: this.slist) {
			JQColumn col = ((JQColumn)((SortFieldImpl) sortField).field);
			Object value = lastRec.getValue(col);
			if(value == null) {
				// A null sort value cannot take part in the greater/less-than condition that the
				// next request builds.
				throw new RuntimeException("The sorted column " + col.getFullName() + " has null value");
			}
			offset.put(convToOffset(value, col.getColMeta()));
		}
		this.resp.put(FrameworkCols.next_offset_col, offset.toString());		
	}
	
	private String convToOffset(Object value, Column col) throws JSONException {
		// Timestamps become epoch millis. Other values use the column's API conversion, and
		// non-strings are then JSON-stringified. convFromOffset reverses this.
		Object convValue = value instanceof Timestamp ? ((Timestamp) value).getTime() : col.getColMeta().convToAPI(value);			
		if(!(convValue instanceof String)) {
			convValue = JSONObject.valueToString(convValue);
		}
		return (String) convValue;		
	}

	private Object convFromOffset(String value, Column col) throws JSONException {
		if(Timestamp.class.isAssignableFrom(col.getColMeta().getJavaType())) {
			return new Timestamp(Long.parseLong(value));
		} else {
			return col.getColMeta().convFromAPI(value, FrameworkCols.offset_col.getColName());
		}
	}
	
	private void addLimit() {
		this.limit = model.val(FrameworkCols.limit_col);
		this.limit = (this.limit != null) ? this.limit.intValue() : 10;
		
		// One extra row is requested so that the presence of a next page can be detected.
		this.s.limit(this.limit.intValue() + 1);
		if(this.simpleFetchSql != null) {
			this.simpleFetchSql.limit(this.limit.intValue() + 1);
		}
			
	}
	
	private void addOffset() throws JSONException {
		Object[] offsetArr = getOffset();
		if(offsetArr == null) return;

		if(offsetArr.length != this.slist.length) {
			throw new CBParamException(FrameworkCols.offset_col.getColName(), ValidateErrorCodes.PARAM_WRONG_FORMAT);
		}
		
		// The condition is strict, so the last row already returned is skipped. For sort (created
		// DESC, id ASC) and offset [t, 5], this yields created < t OR (created = t AND id > 5).
		Condition c = createCondition(this.slist[0], offsetArr[0], false);
		if(this.slist.length > 1) {
			c = c.or(
					createCondition(this.slist[0], offsetArr[0], true)
						.and(createCondition(this.slist[1], offsetArr[1], false)));
		}
		
		// The cursor goes on whichever query carries the limit.
		if(this.simpleFetchId == null) {
			this.s.where(c);
		} else {
			this.simpleFetchSql.where(c);
		}
	}

	private Condition createCondition(SortField sf, Object val, boolean equals) throws JSONException {
		SortFieldImpl sortField = ((SortFieldImpl) sf);
		JQColumn col = (JQColumn) sortField.field;
		Condition cond;
		if(equals) {
			cond = col.equal(val);
		} else {
			cond = sortField.getOrder() == SortOrder.ASC ? col.greaterThan(val) : col.lessThan(val);
		}
		return cond;
	}

	private Object[] getOffset() {
		String offsetStr = model.val(FrameworkCols.offset_col);
		if(offsetStr == null) return null;
	    
		try {
			JSONArray arr = new JSONArray(offsetStr);
			// A length mismatch is accepted only when the first element is the NEW_SRT marker,
			// which is dropped. An empty array makes get(0) throw, and that is reported as a
			// format error.
			if(arr.length() != this.slist.length) {
				if(!arr.get(0).equals(newSrtString)) {
					throw new RuntimeException("offset arr length (" + arr.length() + ") does not match sort list length (" + this.slist.length + ")");
				} else { // new Sort was applied
					arr.remove(0);
				}
			}

			Object[] offsetArr = new Object[arr.length()];
			for(int i = 0; i < offsetArr.length; i++) {
				JQColumn col = (JQColumn) ((SortFieldImpl) this.slist[i]).field;
				// Each element must be a JSON string. Any cast or parse failure becomes a
				// wrong-format error on the offset param.
				offsetArr[i] = convFromOffset((String) arr.get(i), col.getColMeta());
			}
			return offsetArr;
		} catch(Exception ex) {
			throw new CBParamException(FrameworkCols.offset_col.getColName(), ValidateErrorCodes.PARAM_WRONG_FORMAT, ex);
		}
		
	}
	
	public void add(JSONObject obj) throws JSONException {
		this.arr.put(obj);
	}
	
	public void fillList() throws Exception {
		this.resp.put("list", this.arr);
		this.addNextOffsetInResp();
	}
	
	/**
	 * Counts rows on the page, excluding the extra look-ahead row.
	 */
	public int size() {
		return this.limit < this.resList.size() ? this.limit.intValue() : this.resList.size();
	}
}
