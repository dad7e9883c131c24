/*
 * _defn declares the lead model and its form params. callLogic takes the lead filled from those
 * params, gives it an external id, inserts it and redirects with a flash notice.
 */
package com.quametix.app.leads.actions;

import com.quametix.app.configweb.Routes;
import com.quametix.app.models.Lead;
import com.quametix.app.models.Tables;
import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.util.IdGen;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.FlashManager;
import com.quametix.framework.web.Forward;

/**
 * POST /leads/create: saves the lead of the form and goes back to the form with a notice.
 */
public class CreateLeadAction extends ActionModel<ActionMeta, CreateLeadAction> {

    void _defn(ActionMeta m) {
        m.$create(m.$model(Tables.qleads));
        // Name and country are required; the country requirement matches the leads table's
        // not-null column.
        m.$param(Tables.qleads.name).$req(true);
        m.$param(Tables.qleads.email);
        m.$param(Tables.qleads.country).$req(true);
        m.$param(Tables.qleads.followUpOn);
        m.$param(Tables.qleads.budget);
        m.$param(Tables.qleads.status);
    }

    @Override
    public void checkAndLock() throws Exception {
    }

    @Override
    public Forward callLogic() throws Exception {
        Lead lead = get(Tables.qleads);
        lead.externalId("lead_" + IdGen.nextId_());
        lead.dbInsert();
        // The lead's name fills the %s, giving for example "Lead Acme is saved".
        flash(FlashManager.FlashType.NOTICE, "Lead %s is saved", lead.name());
        // Redirects rather than rendering a view, so reloading the form page does not post the
        // lead again.
        return new Forward(Routes.leads.neww.path(), Forward.Option.REDIRECT);
    }

    public static void main(String[] args) {
        ActionUtil.generateAction();
    }
}
