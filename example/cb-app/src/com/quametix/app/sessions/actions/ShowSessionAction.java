package com.quametix.app.sessions.actions;

import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Forward;
import com.quametix.framework.web.HttpMethod;
import com.quametix.framework.web.WebErrorCodes;

/**
 * GET /home: the signed-in user's page (sessions/show.jsp), with the session's CSRF token in its
 * csrf-token meta; without a session it answers the session time-out error.
 */
public class ShowSessionAction extends ActionModel<ActionMeta, ShowSessionAction> {

    /**
     * Read by sessions/show.jsp; csrf fills its csrf-token meta.
     */
    public String user;
    public String csrf;

    void _defn(ActionMeta m) {
        m.$method(HttpMethod.get);
        m.$path("/home");
    }

    @Override
    public void checkAndLock() throws Exception {
    }

    @Override
    public Forward callLogic() throws Exception {
        // getSession(false) comes first, so a visit without a session creates none and gets the
        // error.
        if (req.getSession(false) == null || req.getSession().getAttribute("user") == null)
            throw WebErrorCodes.SESSION_TIMEOUT.err();
        user = (String) req.getSession().getAttribute("user");
        csrf = (String) req.getSession().getAttribute("csrf");
        return getViewForward();
    }

    public static void main(String[] args) {
        ActionUtil.generateAction();
    }
}
