/*
 * Turns the request parameters for one table view into changes on the config's jOOQ select, and
 * into URLs and JSON that reproduce that state. The constructor takes the config's query and
 * builds an advanced-filter state. updateState must run next, because it stores the parameter
 * provider that every URL builder and isParamPresent reads. It applies search, limit, offset and
 * sort to the shared query in place, and may swap the provider for one built from a saved view's
 * filter JSON. After the query runs, getNavDetails, getJsonData and getGridConfig read the result
 * to build paging links, escaped cell HTML and grid column settings.
 */
package com.quametix.components.table;

import com.quametix.components.table.filter.FilterEnum;
import com.quametix.components.table.filter.FilterOperator;
import com.quametix.framework.api.ParamProvider;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.JspUtils;
import com.quametix.framework.web.Route;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.framework.web.ext.JSONHttpRequestWrapper;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Select;
import org.jooq.SelectLimitStep;
import org.jooq.SelectOffsetStep;
import org.jooq.SelectOrderByStep;
import org.jooq.SelectWhereStep;
import org.jooq.SortField;
import org.jooq.SortOrder;
import org.jooq.impl.FieldAlias;
import org.json.JSONArray;
import org.json.JSONObject;

public class TVRequestState {
	
	/**
	 * Direction passed to getNavURL: prev moves the offset back by one page and next moves it
	 * forward.
	 */
	public static enum NavAction {
		prev,
		next
	}
	
	final private TableViewConfig config;
	/**
	 * Row offset parsed from the prefixed offset parameter; stays 0 when updateState runs with
	 * keySubQueryFetch, because addOffset is skipped.
	 */
	int offset;
	
	private String search;
	private TVSortColConfig sortCol;
	private TableFilter filter;
	/**
	 * Source of every parameter read; addViewCriteria replaces it with a JSON-backed provider when
	 * a saved view's filter applies.
	 */
	private ParamProvider req;
	private String filterName;
	/**
	 * Set once the search adds conditions for at least one column.
	 */
	private boolean filtered = false;
	private boolean filteredByView = false;
	public AdvFilterState advFilState;
	
	/**
	 * The config's query, cast to the jOOQ step interfaces and changed in place by the add*
	 * methods.
	 */
	Select q;
	
	public static final String NO_FILTER_VALUE = "";
	int tempColSize = 0; // this is using for column size calculation
	/**
	 * Written by setColumnSize and then read by getGridConfig for the same column, so each width
	 * is used straight after it is computed.
	 */
	int colSize = 0; // hold the final  width for columns

	
	
	
	/**
	 * The query is taken from the config here, so updateState must follow construction; the
	 * advanced-filter state shares the config's advanced-filter settings.
	 */
	public TVRequestState(TableViewConfig config) {
		this.config = config;
		q = config.getQuery();
		
		advFilState = new AdvFilterState();
		advFilState.config = config.advFilConfig;
		
	}
	
	public void updateState(ParamProvider req) throws Exception{
		updateState(req, false);
	}
	
	/**
	 * skipFilters only stops advFilState.createReqState; search, paging, sort and view handling
	 * still run.
	 */
	public void updateState(ParamProvider req, boolean skipFilters) throws Exception {
		updateState(req, skipFilters, false);
	}

	/**
	 * Stores the provider and applies only the sort; search, paging, view and advanced filters are
	 * left untouched.
	 */
	public void _updateState(ParamProvider req) throws Exception {
		this.req = req;	
		addSort();
	}

	/**
	 * When keySubQueryFetch is true, limit, offset and sort are not applied.
	 * */
	public void updateState(ParamProvider req, boolean skipFilters, boolean keySubQueryFetch) throws Exception {
		this.req = req;		
		// Search, limit, offset and sort read the provider passed in here, because addViewCriteria
		// only swaps req afterwards; the advanced filter state then sees the view's parameters if
		// a view applies.
		addSearchCriteria();
		if (! keySubQueryFetch) {
			addLimit();
			addOffset();
			addSort();
		}
		addViewCriteria();
		if(!skipFilters) {
			advFilState.createReqState(this.req);
		}
		
	}
	
	/**
	 * A view's filter content takes over only when the request lacks time_flt[cond] or the maxId
	 * parameter; a request carrying both keeps its own filters and filteredByView stays false.
	 */
	private void addViewCriteria() throws Exception {
		if (config.view == null) {
			return;
		}
		String jsonContent = config.view.filterContent;
		if (jsonContent != null && !isAdvanceFilterReq()) {
			// the view's filter content replaces the request params
			filteredByView = true;
			req = new ParamProvider.HttpReqParamProvider(new JSONHttpRequestWrapper(jsonContent));
		}
	}

	/**
	 * Page size comes from getRealLimit, not the plain limit field that getNavURL uses to step
	 * pages.
	 */
	private void addLimit() {
		int limit = config.getRealLimit();
				
		((SelectLimitStep) q).limit(limit);
	}
	
	/**
	 * A missing or blank offset means 0. A non-numeric value such as "abc" becomes a
	 * BAD_REQUEST_NEED_REFRESH error instead of a NumberFormatException. Negative numbers parse
	 * and pass through unchanged.
	 */
	private void addOffset() {
		try {
			offset = Integer.parseInt(getConfigParam("offset", "0"));
		}catch(NumberFormatException e) { throw new CBException(WebErrorCodes.BAD_REQUEST_NEED_REFRESH); }
		((SelectOffsetStep)q).offset(offset);
	}
	
	/**
	 * With no sort parameter the config's default column is used; if that is null, addOrderBy adds
	 * nothing. Otherwise the value must equal some configured column's getFullName, the column
	 * full name followed by "_ASC" or "_DESC", or the assert rejects it.
	 */
	private void addSort() {
		String sortStr = getConfigParam("sort", null);
		if(sortStr == null) {
			sortCol = config.getDefaultSortCol();
			addOrderBy();
			return;
		}
		
		// get back he actual sort col using name 
		List<TVSortColConfig> sortCols = config.getSortCols();
		// A sort request on a table with no sort columns fails here, with a message naming the
		// requested value.
		GlobalUtil.assert_(sortCols!=null, "There are no sort fields. But sort request has been sent "+ sortStr);
		
		sortCol = null;
		for (TVSortColConfig s : sortCols) {
			if (sortStr.equals(s.getFullName())) {
				sortCol = s;
				break;
			}
		}
		GlobalUtil.assert_(sortCol != null, WebErrorCodes.BAD_REQUEST_NEED_REFRESH);
		addOrderBy();
	}
	
	/**
	 * Builds a single sort field from the chosen column; any order other than ASC sorts
	 * descending.
	 */
	private void addOrderBy() {
		if (sortCol == null) {
			return;
		}
		
		SelectOrderByStep oStep =((SelectOrderByStep) q);
		SortField sField = null;
		
		if(sortCol.getOrder() == SortOrder.ASC) {
			sField = sortCol.getField().asc();
		} else{
			sField = sortCol.getField().desc();
		}
		
		oStep.orderBy(new SortField[]{sField});
	}
	
	/**
	 * Builds one condition per searchable column and ORs them into the WHERE clause, so a row
	 * matches when any column matches. Enum columns test the search text against each visible
	 * entry's apiName with contains (search "act" matches "active"), then filter on those entries'
	 * integer values. Other columns use a contains condition from AdvConditionState.
	 */
	private void addSearchCriteria() {
		search = getConfigParam("search", null);
		if (getSearch() == null) {
			return;
		}
        SelectWhereStep cStep = (SelectWhereStep) q;
        boolean atleastOne = false;
        List<Condition> searchCond = new ArrayList<Condition>();
        
        for(JQColumn t : config.tableOpt.searcheableCol) {

            Field f = t;
            // Unwraps an aliased field so the enum check below sees the underlying table column.
            if (f instanceof FieldAlias) {
                f = (Field) ((FieldAlias) f).aliasProvider.getAliasProvider();
            }
            boolean nonEnum = true;
            if (f instanceof JQTableColumn
                    && (((JQTableColumn) f).getColMeta() instanceof EnumColumn)) {
                nonEnum = false;
                List<Integer> l = new ArrayList<Integer>(); 
                for (EnumEntry ee : ((EnumColumn) ((JQTableColumn) f).getColMeta())
                        .visibleEntries()) {
                    if (ee.apiName().contains(search)) {
                        l.add(ee.getValue());
                    }
                }

                // When no entry matches, the IN list is empty and this column contributes no
                // matching rows.
                searchCond.add(f.in(l));
            }
        
        // add basic search Condition, using byBass check
        if (nonEnum) {
        	// Uses the original column t, not the unwrapped f, together with its column metadata.
        	searchCond.add(AdvConditionState.byBassBinaryCollate(t, (Column)t.getColMeta(), FilterOperator.contains, getSearch()));
        }

        atleastOne = true;
        filtered = true;
        }
        // atleastOne is true exactly when the searchable list has a column, so a search on a table
        // with none is rejected.
        GlobalUtil.assert_(atleastOne, WebErrorCodes.BAD_REQUEST_NEED_REFRESH);
        if(!searchCond.isEmpty()) {
            cStep.where(orify(searchCond));
        }

	}
	
	/**
	 * Folds left to right into c1 OR c2 OR ...; an empty list yields null, which the caller avoids
	 * by checking emptiness first.
	 */
	private Condition orify(List<Condition> conds) {
        Condition orc = null;

        for(Condition c : conds) {
            orc =  orc == null ? c : orc.or(c);
        }

        return orc;

    }
	
	/**
	 * Reads the parameter prefixed with the table name: name "orders" and "sort" reads
	 * "orders.sort". If Column.getEmojis finds anything, the parameter name and the match are
	 * logged. The request is rejected only when the emoji_match_enabled env flag is on; otherwise
	 * the value carries on to the default check.
	 */
	private String getConfigParam(String paramName, String defaultVal) {
	    String val = req.get(config.name + "."+ paramName);
	    String emoji = Column.getEmojis(val);
        if(!Strings.isNullOrEmpty(emoji) ) {
            KVL.put("emoji_matched_param", paramName);
            KVL.put("emoji_matched_value", emoji);
            if(Env.bool("emoji_match_enabled", false)) {
                throw new CBException(ValidateErrorCodes.PARAM_INVALID, emoji);
            }
        }
	    return getParamValue(val, defaultVal);
	}
	
	/**
	 * Whitespace-only values count as absent: "  " gives the default, while " 5 " gives "5".
	 */
	private String getParamValue(String val , String defaultVal) {
		val = StringUtils.trimToNull(val);
		if (val == null) {
			val = defaultVal;
		}
		return val;
	}
	
	/**
	 * Unprefixed, required read: a missing or blank value raises a format error naming the
	 * parameter.
	 */
	private String getReqParam(String paramName) {
		String val = StringUtils.trimToNull(req.get(paramName));
		if(val == null) {throw new CBParamException(paramName, ValidateErrorCodes.PARAM_WRONG_FORMAT); }
		return val;
	}

	public String getSearch() { return search; }

	public TVSortColConfig getSortCol() { return sortCol; }

	public TableFilter getFilter() { return filter; }
	
	public int getOffset() { return offset; }
	
	/**
	 * Returns null for prev on the first page, and for next when the result reports no more rows.
	 * Steps by config.limit and clamps at zero: offset 10 with limit 25 going prev gives -15, then
	 * 0. The URL carries the current path, the action model's extra inputs, this state's query
	 * params and the new offset.
	 */
	public String getNavURL(NavAction act, ActionModel actModel, boolean hasMoreInDB) {
		int size = config.limit;
		if(offset == 0 && act == NavAction.prev) {
			return null;
		}
        if(!hasMoreInDB && act == NavAction.next) {
            return null;
        }

		int newOffset = offset + (act == NavAction.next ? size : -size);
		if (newOffset < 0) {
			newOffset = 0;
		}
		StringBuilder buf = url(actModel.getCurrentPath());
		actModel.genAdditionalInputs(buf);
		appendParam(buf, "offset", String.valueOf(newOffset), true);
		return buf.toString();
	}
	
	/**
	 * Adds & when a ? appears after the first character of the path, otherwise ?; a path that
	 * starts with ? therefore gets a second ?.
	 */
	public StringBuilder url(String path) {
		StringBuilder buf = new StringBuilder(250);
		buf.append(path);
		if(path.indexOf('?')>0) {
			buf.append('&');
		} else {
			buf.append('?');
		}
		queryParam(buf);
		return buf;
	}
	
	/**
	 * Always adds ? after the route path, whether or not the path already holds one.
	 */
	public String actUrl(Route.SRoute r) {
		StringBuilder buf = new StringBuilder(250).append(r.path()).append('?');
		queryParam( buf);
		return buf.toString();
	}
	
	
	/**
	 * appendParam skips null values, so only state that is set appears. A view-filtered state
	 * carries only an unprefixed view_code, so the next request reapplies the view's filters
	 * instead of copying the advanced-filter params.
	 */
	public void queryParam(StringBuilder buf) {
		appendParam(buf, "search", search, true);
		appendParam(buf, "sort", sortCol != null ? sortCol.getFullName() : null, true);
		appendParam(buf, "filter", filterName, true);
		if(filteredByView) {
			appendParam(buf, "view_code", config.view.code, false);
		} else {
			appendAdvFilterParams(buf);
		}
	}
	
    /**
     * Appends all advance filter params except 
     * both offset(table.offset) and view_code param to the StringBuilder.
     */
    private void appendAdvFilterParams(StringBuilder buf) {
        if(req.get(FilterEnum.maxId.displayName()) != null){
            JspUtils.appendQueryParam(buf, FilterEnum.maxId.displayName() , req.get(FilterEnum.maxId.displayName()));
        }
        if(req.get(FilterEnum.timeFltCond.displayName()) != null){
            appendAdvFilterConditions(buf);
        }
        // Appending navigate url for default time filter as Nav Url appender is based on request params.
        else if(config.advFilConfig.isTimeFltDefault()){
            JspUtils.appendQueryParam(buf, FilterEnum.timeFltCond.displayName(), advFilState.getTimeFltCond());
            // The default time filter's selected entry is mapped to TimedFilter.Filter by name; a
            // name with no matching constant makes valueOf throw.
            JspUtils.appendQueryParam(buf, FilterEnum.timeFltVal.displayName(), TimedFilter.Filter.valueOf(config.advFilConfig.getTimeFilter().selectedFil.name()).code);
        }
        if(req.get("cb_report_currency") != null){
            JspUtils.appendQueryParam(buf, "cb_report_currency", req.get("cb_report_currency"));
        }
    }
	
    /**
     * Append all time and filter[*] params to StringBuilder
     * @param buf StringBuilder instance to append adv filter params
     */
    private void appendAdvFilterConditions(StringBuilder buf) {
        for (Map.Entry<String, String[]> e : req.asMap().entrySet()) {
            String paramName = e.getKey();
            // Only names starting with time_ or filter[ are copied, and each value of a
            // multi-valued parameter becomes its own pair.
            if(!paramName.startsWith("time_") && !paramName.startsWith("filter[")){
                continue;
            }
            String[] paramValue = e.getValue();
            if (paramValue.length == 0) {
                continue; 
            }
            for (String value : paramValue) {
                JspUtils.appendQueryParam(buf, paramName, value);
            }
        }
    }
	/**
	 * A null value adds nothing; prefixParamName puts the table name and a dot in front, matching
	 * what getConfigParam reads.
	 */
	private void appendParam(StringBuilder buf, String paramName, String paramValue, boolean prefixParamName) {
		if(paramValue == null) {return;}
		if(prefixParamName) {
			paramName = config.name + "." + paramName;
		}
		JspUtils.appendQueryParam(buf, paramName, paramValue);
	}

	public boolean isFiltered() { return filtered; }
	
	public boolean isFilteredByView() {return filteredByView;}
	
	
	/**
	 * Produces one JSON array per rendered data row, with one HTML string per configured column.
	 * The do-while checks isHeaderRow first because a fresh TVRow sits at index -1 with no data;
	 * row.next then skips rows the action model leaves unrendered. Cell text is escaped before it
	 * is wrapped, and link hrefs and span classes are escaped too; a null value stays null.
	 */
	public JSONArray getJsonData(ActionModel actModel, TableViewResult result) throws Exception {
		JSONArray dataArr = new JSONArray();
		TVRow row = new TVRow();
		row.setTableResult(result);
		
		{ 
			do {
				if( !row.isHeaderRow() ) {
					JSONArray jRow = new JSONArray();
					for (TVColConfig col : config.getCols()) {
						TVCell cell = new TVCell();
						cell.config = col;
						cell.setRow(row);
						cell.updateValue();
						actModel.renderCell(cell);
				        String val = JspUtils.eh(cell.getValue());

		                if (val != null && cell.getLink() != null) {
		                    String title = col.getLinkTitle() != null ? "title='" + col.getLinkTitle() + "'" : "";	 
		                    
		                    // Link style is picked in order: post links first, then popup links
		                    // carrying the column's div id and optional ajax event, then plain
		                    // links.
		                    if (col.isPost()) {
		                    	
		                    	val = "<a post='true' " + title + " href='" + JspUtils.eh(cell.getLink()) + "'>" + val + "</a>";
		                        
		                    } else if (col.isPopup()) {                     
		                        String ajaxEvent = col.getAjaxEvent() != null ? "ajaxevent='" + col.getAjaxEvent() + "'" : "";
		                        val = "<a " + title + ajaxEvent + " dl-message-id='" + col.getDivId() + "'  popup='client' href='" + JspUtils.eh(cell.getLink()) + "'>" + val + "</a>";
		                    } else {         
		                        val = "<a " + title + " href='" + JspUtils.eh(cell.getLink()) + "'>" + val + "</a>";
		                    }
		                }
	                    String spanClass = cell.getTdSpanClass();
		                // The column's class name wins over the cell's span class when both exist.
		                if(val != null && (spanClass != null || col.getClassName() != null)) {
		                    spanClass = JspUtils.eh(col.getClassName() != null ? col.getClassName() : spanClass); 
		                    val = "<span class=\"" + spanClass + "\">" + val + "</span>"; 
		                }
		                
		                jRow.put(val);                
					}
					dataArr.put(jRow);
				}
			} while(row.next(actModel));
		}
		return dataArr;
	}
	
	/**
	 * Offset is read from the request state held by the result's config. nav_from is one-based:
	 * offset 20 with 10 rows gives 21 to 30, and an empty page gives 20 to 20. With lazyLoadCount
	 * the total is left out and only a lazy_load_Count flag of true is written.
	 */
	public JSONObject getNavDetails(ActionModel actModel, TableViewResult result, boolean lazyLoadCount)throws Exception{
		
			JSONObject navigationDetails = new JSONObject();
			
			TVRequestState reqState = result.getConfig().getReqState();
			
			navigationDetails.put(TableNavEnum.nav_from.name(), reqState.getOffset()+ (result.size() > 0 ?1:0));
			navigationDetails.put(TableNavEnum.nav_to.name(), reqState.getOffset()+ result.size());
			
			if(lazyLoadCount) {
				navigationDetails.put(TableNavEnum.lazy_load_Count.name(),lazyLoadCount);
			} else {
				navigationDetails.put(TableNavEnum.nav_total.name(), result.getTotalCount());
			}
			
			String prev = reqState.getNavURL(NavAction.prev, actModel, result.hasMoreInDB());
			String next = reqState.getNavURL(NavAction.next, actModel, result.hasMoreInDB());
			
			navigationDetails.put(TableNavEnum.nav_prev_url.name(), prev); 
			navigationDetails.put(TableNavEnum.nav_next_url.name(), next);
			
			return navigationDetails;
		
		
	}
	 
	/**
	 * Builds parallel column and field arrays keyed by each column's display header. When the
	 * config's size-type flag is on, setColumnSize recomputes colSize for each column before use;
	 * otherwise colSize keeps its earlier value, which is 0 on a fresh instance.
	 */
	public JSONObject getGridConfig(ActionModel act, TableViewResult result) throws Exception{
		JSONObject gridConfig = new JSONObject();
		JSONArray column= new JSONArray();
		JSONArray field = new JSONArray();
				
		for(TVColConfig col : result.getConfig().getCols()){
			JSONObject jobj = new JSONObject();
					
			if(result.getConfig().getColSizeType()){
				setColumnSize(act,result,col);				
			}
			column.put(getColGridConfig(col,colSize));		
			jobj.put("name",col.getDispHeader());
			field.put(jobj);
		}
		
		gridConfig.put("column", column);
		gridConfig.put("field", field);
		return gridConfig;
	}
	
	
	
	
	/**
	 * Width comes from an explicit grid width first, then a nonzero colSize, then header length
	 * times 7 plus 30, so a 6-character header gives 72. Numeric and int-prefixed types that are
	 * not enums align right.
	 */
	private JSONObject getColGridConfig(TVColConfig col, int colSize) throws Exception{
	
		JSONObject colJson = new JSONObject();
	
		colJson.put("text",col.getDispHeader());
		colJson.put("dataIndex",col.getDispHeader());
		colJson.put("sortable",false);
		
		if(col.isLocked()) {
			colJson.put("locked", true);
		}
		
		if(col.getGridColWidth()!=-1){
			colJson.put("width", col.getGridColWidth());
		}else if(colSize !=0){
			colJson.put("width", colSize);
		}else {
			colJson.put("width", col.getDispHeader().length() * 7 + 30);
		}

 		if(col.getField().getDataType().getTypeName().equals("numeric") 
 				|| (col.getField().getDataType().getTypeName().startsWith("int") && !(col.getField().getColMeta() instanceof EnumColumn))) {
 			colJson.put("align", "right");
 		}
		
		return colJson;
	}


	
	
	/**
	 * calculate column size based on table column value length.
	 * Get the maximum length from the column.If its height 
	 * then the maximum length will be taken as column size 
	 * For lower values the column width will be set based
	 * on column header 
	 * 
	 * @param act
	 * @param tblResult
	 * @param col
	 */
	
	private void setColumnSize(ActionModel act,TableViewResult tblResult,TVColConfig col){
		TVRow r = new TVRow();
		r.setTableResult(tblResult);
		
		tempColSize=0;
		colSize=200; //Maximum col size

		
		// Walks every rendered row with a new TVRow, scoring each non-null display value at 20 per
		// character.
		while (r.next(act)) {
			Object v = r.v(col.getField());
			String value = col.getDispValue(v, r.row());
			if(value != null){
				int curValueLength = value.length()*20;
				if(curValueLength > tempColSize){
					tempColSize = curValueLength;
					}
				}
			}
		// With no non-null values, the header sets the width at 5 per character.
		if (tempColSize == 0){
			tempColSize = col.getDispHeader().length() * 5;
		}

		// The result is clamped to 60..200. A 4-character longest value gives 80; a 12-character
		// one gives 240, then 200; a 3-character header with no values gives 15, then 60.
		if(colSize > tempColSize){
			colSize = tempColSize;
		}
		if(colSize < 60){
			colSize = 60;
		}		
	}
	
	
	/**
	 * True when the table's prefixed offset parameter is present and non-blank, even when it is
	 * "0".
	 */
	public boolean isNav() {
		return isParamPresent(config.name +".offset");
	}

	public boolean isParamPresent(String paramName) {
		
		String param= req.get(paramName);
		if (StringUtils.trimToNull(param) == null) {
			return false;
		}
		return true;
	}

	public boolean isTimeFilter() {
		return isParamPresent("time_flt[cond]");
	}
	 /**
	  * Needs both time_flt[cond] and the maxId parameter, where isTimeFilter needs only the first.
	  */
	 public boolean isAdvanceFilterReq(){
		 	return isParamPresent("time_flt[cond]") && isParamPresent(FilterEnum.maxId.displayName());
	 }

}
