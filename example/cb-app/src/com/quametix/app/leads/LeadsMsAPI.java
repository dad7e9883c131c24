/*
 * Its one handler, _get_count, reads the request's country and answers from the leads table.
 */
package com.quametix.app.leads;

import com.quametix.app.models.Tables;
import com.quametix.framework.microservice.MicroServiceAPI;

import org.json.JSONObject;

/**
 * The leads micro service: GET /micro_service/leads/count?country=US answers {"count": n}.
 */
public class LeadsMsAPI extends MicroServiceAPI {

    public JSONObject _get_count() throws Exception {
        String country = req.getParameter("country");
        // Counts by fetching every matching lead into a list; the answer also echoes back the
        // country that was asked for.
        int count = Tables.qleads.dbFetchList(Tables.qleads.country.equal(country)).size();
        return new JSONObject().put("country", country).put("count", count);
    }
}
