package com.quametix.app.leads.actions;

import com.quametix.app.models.Tables;
import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.HttpMethod;

/**
 * GET /leads/new: the form of a new lead (leads/new.jsp).
 */
public class NewLeadAction extends ActionModel<ActionMeta, NewLeadAction> {

    void _defn(ActionMeta m) {
        m.$method(HttpMethod.get);
        // the new lead whose (default) values the form shows
        m.$create(m.$model(Tables.qleads));
    }

    /**
     * Nothing is checked or locked before the form is shown.
     */
    @Override
    public void checkAndLock() throws Exception {
    }

    public static void main(String[] args) {
        ActionUtil.generateAction();
    }
}
