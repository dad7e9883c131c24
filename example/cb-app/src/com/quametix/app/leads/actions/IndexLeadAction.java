/*
 * callLogic builds a fresh TableViewConfig for each request and stores it, along with its result,
 * in the public fields the view reads. The configuration must be complete before createReqState
 * takes the request's search, sort and page state. Only after that is the table exported or
 * queried.
 */
package com.quametix.app.leads.actions;

import com.quametix.app.models.Tables;
import com.quametix.components.table.TableViewConfig;
import com.quametix.components.table.TableViewResult;
import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Forward;
import com.quametix.framework.web.HttpMethod;

import org.jooq.SortOrder;
import org.jooq.impl.SelectImpl;

/**
 * GET /leads: the leads as a table view (leads/index.jsp) with search, a status filter, sorting,
 * pages of 2 rows, and the same rows as CSV with tbl_export_as=CSV.
 */
public class IndexLeadAction extends ActionModel<ActionMeta, IndexLeadAction> {

    public TableViewConfig tv;
    public TableViewResult result;

    void _defn(ActionMeta m) {
        m.$method(HttpMethod.get);
    }

    @Override
    public void checkAndLock() throws Exception {
    }

    @Override
    public Forward callLogic() throws Exception {
        tv = new TableViewConfig("leads");
        tv.select((SelectImpl) SqlUtils.Sql().select().from(Tables.qleads));
        tv.$c(Tables.qleads.name);
        tv.$c(Tables.qleads.country);
        tv.$c(Tables.qleads.status);
        tv.$searcheable(Tables.qleads.name);
        // Name is the only column the user can sort by; the default order is id ascending.
        tv.$sortby(Tables.qleads.name);
        tv.$defaultsort(Tables.qleads.id, SortOrder.ASC);
        tv.advFilConfig.$f(Tables.qleads.status);
        tv.$limit(2);
        tv.createReqState(req);
        if ("CSV".equals(req.getParameter("tbl_export_as"))) {
            // The CSV goes straight to the response, so the null Forward means no view is
            // rendered.
            tv.export(resp);
            return null;
        }
        result = TableViewResult.getResult(tv);
        return getViewForward();
    }

    public static void main(String[] args) {
        ActionUtil.generateAction();
    }
}
