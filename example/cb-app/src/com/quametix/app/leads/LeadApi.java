/*
 * AppEnv.getTables calls define once, after the table models exist, to register the resource.
 * ApiCaller then routes matching requests to the URL configs set up here, and the handlers below
 * answer them. _createResourceNode turns a record into the resource's JSON. Locking is off and the
 * currency is the configured one for every call.
 */
package com.quametix.app.leads;

import static com.quametix.framework.api.ApiDefnUtils.$add;
import static com.quametix.framework.api.ApiDefnUtils.$create;
import static com.quametix.framework.api.ApiDefnUtils.$list;
import static com.quametix.framework.api.ApiDefnUtils.$p;
import static com.quametix.framework.api.ApiDefnUtils.$res;
import static com.quametix.framework.api.ApiDefnUtils.$retrieve;

import com.quametix.app.models.Lead;
import com.quametix.app.models.Tables;
import com.quametix.framework.api.AbstractApiImpl;
import com.quametix.framework.api.ApiModel;
import com.quametix.framework.api.ApiResponseObj;
import com.quametix.framework.api.ApiURLConfig;
import com.quametix.framework.api.Resource;
import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.CurrencyConfig;
import com.quametix.framework.util.IdGen;

import org.jooq.Record;
import org.jooq.Select;
import org.jooq.SortField;
import org.json.JSONObject;

/**
 * The leads resource of the API: /api/v1/leads (list, create) and /api/v1/leads/{id} (retrieve).
 */
public class LeadApi extends AbstractApiImpl {

    /** Registers the resource and its URLs, as the application starts. */
    public static Resource define() {
        // the example locks no records for its API calls
        ApiURLConfig.enableLockingPredicate = c -> false;
        Resource r = $add($res(Tables.qleads).implCls(LeadApi.class));
        $retrieve(r).returns(Tables.qleads).end();
        // These three params become filters such as name[is]=Acme, or country[in] with a JSON
        // array, through ApiModel.filterCondition. That method only considers the URL's input
        // params that are table columns.
        $list(r).addParams($p(Tables.qleads.name), $p(Tables.qleads.status), $p(Tables.qleads.country))
                .returns(Tables.qleads).end();
        // Name and country are required, and country must also fit the two-character column.
        $create(r).addParams($p(Tables.qleads.name).req(true), $p(Tables.qleads.email),
                $p(Tables.qleads.country).req(true), $p(Tables.qleads.status)).returns(Tables.qleads).end();
        return r;
    }

    @Override
    public ApiResponseObj list(ApiModel<?> m) throws Exception {
        // With no filter params, filterCondition gives null. With sort_by[desc]=name, rows sort by
        // name descending and then by id; otherwise they sort by id alone.
        return list(m, getSelect(m.filterCondition()), m.sortFields(getSortFields()));
    }

    public ApiResponseObj create(ApiModel<?> m) throws Exception {
        Lead lead = m.fillNew(Tables.qleads);
        // Set before the insert, for example lead_ followed by the next generated id.
        // CreateLeadAction uses the same form.
        lead.externalId("lead_" + IdGen.nextId_());
        lead.dbInsert();
        return createApiResponse(lead);
    }

    @Override
    public ApiResponseObj retrieveInternalId(Object internalId) throws Exception {
        return createApiResponse(getRecordInternalId(internalId));
    }

    @Override
    protected JSONObject _createResourceNode(Record rec) throws Exception {
        JSONObject obj = new JSONObject();
        // Null values are skipped, so a lead without an email has no email key. The remaining
        // values go through each column's API conversion under its API name.
        for (Column c : r.exposedCols) {
            Object val = rec.getValue((JQColumn) c.asJQCol());
            if (val != null) {
                obj.put(c.getApiName(), c.convToAPI(val));
            }
        }
        return obj;
    }

    @Override
    public void addAdditionalAttrToRetRes(Resource r, JSONObject resObj, Record rec) throws Exception {
    }

    @Override
    public SortField[] getSortFields() {
        return new SortField[] {Tables.qleads.id.asc()};
    }

    @Override
    public Select getSelect() {
        return sql().select().from(Tables.qleads);
    }

    @Override
    public void checkAndLock(ApiModel e) throws Exception {
    }

    @Override
    public CurrencyType getCurrency(ApiModel e) throws Exception {
        // Every call uses the configured currency; the lead's own currency column plays no part
        // here.
        return CurrencyConfig.currency();
    }
}
