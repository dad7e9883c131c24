/*
 * Base for API resource handlers. Subclasses supply the select, the sort order and the JSON node
 * for one resource, and this class turns external ids into records and records into responses.
 * Retrieval runs getRecord, then fillResources, where each resource-valued return attribute is
 * rendered from the same row by a new handler for that resource. Listing builds a filtered select,
 * lets ListResponse fetch it, then fills one response per row. The field r must be set before any
 * lookup, because the table metadata and the return config are read from it.
 */
package com.quametix.framework.api;

import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQFactory;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.HttpMethod;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.logging.KVL;

import java.util.List;

import org.jooq.Condition;
import org.jooq.Record;
import org.jooq.Select;
import org.jooq.SelectWhereStep;
import org.jooq.SortField;
import org.json.JSONObject;

public abstract class AbstractApiImpl {
  /**
   * Resource this handler serves. Its table meta gives the external id column, and its
   * retrieveConfig gives the attributes that retrieve returns.
   */
  public Resource r;

  /**
   * Returns the exception rather than throwing it, so callers write throw methodNotSupported(m).
   */
  protected static CBException methodNotSupported(HttpMethod method) {
    return new CBException(CoreErrorCodes.HTTP_METHOD_NOT_SUPPORTED, method.name());
  }

  protected static InputParam $p(JQColumn column) {
    return new InputParam(column);
  }

  public ApiResponseObj retrieve(ApiModel<?> model) throws Exception {
    return retrieve(model.getResourceHandle());
  }

  public ApiResponseObj retrieve(String idVal) throws Exception {
    Record rec = getRecord(idVal);
    return fillResources(r.retrieveConfig.retAttrs(), rec);
  }

  public abstract ApiResponseObj retrieveInternalId(Object internalId) throws Exception;

  public final ApiResponseObj createApiResponse(Record rec) throws Exception {
    return fillResources(r.retrieveConfig.retAttrs(), rec);
  }

  protected ApiResponseObj fillResources(List<ReturnedAttr> retList, Record rec)
      throws Exception {
    ApiResponseObj obj = new ApiResponseObj();
    for (ReturnedAttr retAttr : retList) {
      // Only attributes typed as a Resource are rendered here; every other attribute is skipped.
      if (!(retAttr.attrValType instanceof Resource)) {
        continue;
      }
      GlobalUtil.assert_(!retAttr.multi, "list ret attr not handled here - " + retAttr.name);
      Resource res = (Resource) retAttr.attrValType;
      JQColumn col = (JQColumn) res.t.getMeta().getExternalIdCol().asJQCol();
      // An optional nested resource whose external id column is null in this row is left out of
      // the response rather than rendered.
      if (retAttr.optional && rec.getValue(col) == null) {
        continue;
      }
      // The nested node is built from this same row, not from a separate query.
      JSONObject resObj = res.newApiInstance().createResourceNode(rec);
      obj._put(retAttr.name, resObj);
    }
    return obj;
  }
  
  public abstract void addAdditionalAttrToRetRes(Resource r, JSONObject resObj, Record rec)throws Exception;

  protected ApiResponseObj list(ApiModel<?> model, SelectWhereStep sql, SortField... cols) throws Exception {
    ListResponse resp = new ListResponse(model, sql, cols);
    // fetch runs first; the loop then reads resp.resList and adds one filled response per row
    // before fillList builds resp.resp.
    resp.fetch();
    for (int i = 0; i < resp.size(); i++) {
      Record rec = (Record) resp.resList.get(i);
      resp.add(fillResources(model.urlConfig.retAttrs(), rec));
    }
    resp.fillList();
    return resp.resp;
  }

  /**
   * The subclass builds the node, then the hook adds extra attributes. this.r is needed because
   * the parameter r, a record, hides the Resource field.
   */
  public final JSONObject createResourceNode(Record r) throws Exception {
    JSONObject resObj = _createResourceNode(r);
    addAdditionalAttrToRetRes(this.r, resObj, r);
    return resObj;
  }

  protected abstract JSONObject _createResourceNode(Record r) throws Exception;

  public ApiResponseObj list(ApiModel<?> model) throws Exception {
    return list(model, null);
  }

  public ApiResponseObj list(ApiModel<?> model, Condition cond) throws Exception {
    SelectWhereStep sql = getSelect(cond);
    return list(model, sql, getSortFields());
  }

  public abstract SortField[] getSortFields();

  public abstract Select getSelect();

  public SelectWhereStep getSelect(Condition cond) {
    // Throws ClassCastException if the subclass's select is not a SelectWhereStep. A null cond
    // adds no WHERE, which is how list(model) gets every row.
    SelectWhereStep sql = (SelectWhereStep) getSelect();

    if (cond != null) {
      sql.where(cond);
    }
    return sql;
  }

  protected Record getRecord(String externalId) throws Exception {
    Column col = r.t.getMeta().getExternalIdCol().getExternalCol();
    JQTableColumn externalIdCol = (JQTableColumn) col.asJQCol();

    // Null and whitespace-only ids both fail as a blank parameter, named after the external id
    // column.
    if (externalId == null) {
      throw new CBParamException(externalIdCol.getName(), ValidateErrorCodes.PARAM_CANNOT_BE_BLANK);
    }
    
    if(externalId.trim().isEmpty()){
        KVL.put("api_error", "empty value passed for param "+externalIdCol.getName());
        throw new CBParamException(externalIdCol.getName(), ValidateErrorCodes.PARAM_CANNOT_BE_BLANK);
    }
 
	// Surrounding whitespace is only logged. For example, " abc" records an api_error but is still
	// converted and looked up untrimmed.
	if(!externalId.trim().equals(externalId)){
        KVL.put("api_error", " The trimmed value is not equal for param "+externalIdCol.getName());
    }
    Object value = externalIdCol.getColMeta().convFromAPI(externalId, "IN URL");
    Select invSelect = getSelect(externalIdCol.equal(value));
    // fetchAny yields one matching row or null; null becomes a not-found error carrying the id
    // exactly as given.
    return checkResource404(invSelect.fetchAny(), externalId);
  }

  public Record getRecordInternalId(Object internalId) throws Exception {
    // Same lookup by the internal database id, with no blank check and no conversion.
    Select invSelect = getSelect(r.internalDbIdCol(true).equal(internalId));
    return checkResource404(invSelect.fetchAny(), internalId);
  }

  protected JQFactory sql() {
    return SqlUtils.Sql();
  }

  protected Record checkResource404(Record rec, Object id) {
    if (rec == null) {
      throw new CBException(WebErrorCodes.RESOURCE_NOT_FOUND, id);
    }
    return rec;
  }

  public abstract void checkAndLock(ApiModel e) throws Exception;
  
  public abstract CurrencyType getCurrency(ApiModel e) throws Exception;

}
