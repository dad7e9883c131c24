/*
 * callLogic ends the session when one exists and always redirects to the leads index.
 */
package com.quametix.app.sessions.actions;

import com.quametix.app.configweb.Routes;
import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Forward;
import com.quametix.framework.web.HttpMethod;

/**
 * GET /logout: ends the servlet session of the sign-in stand-in and goes to the leads.
 */
public class DeleteSessionAction extends ActionModel<ActionMeta, DeleteSessionAction> {

    void _defn(ActionMeta m) {
        m.$method(HttpMethod.get);
        m.$path("/logout");
    }

    @Override
    public void checkAndLock() throws Exception {
    }

    @Override
    public Forward callLogic() throws Exception {
        // getSession(false) avoids creating a session just to end it. Without a session, nothing
        // is invalidated and the redirect still follows.
        if (req.getSession(false) != null)
            req.getSession().invalidate();
        return redirectTo(Routes.leads.index);
    }

    public static void main(String[] args) {
        ActionUtil.generateAction();
    }
}
