package com.quametix.app.sessions.actions;

import com.quametix.app.configweb.Routes;
import com.quametix.framework.env.Env;
import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.util.CBCookieUtil;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Forward;
import com.quametix.framework.web.WebErrorCodes;

import java.util.UUID;

/**
 * POST /login: a plain stand-in for the sign-in service of a real application. It signs in the one
 * user of the settings login.email and login.password into the servlet session, and gives the
 * session its CSRF token. The login_token form value must match the login_token cookie; the form is
 * posted by Ajax.
 */
public class CreateSessionAction extends ActionModel<ActionMeta, CreateSessionAction> {

    void _defn(ActionMeta m) {
        m.$path("/login");
        m.$ajaxPrecheck(true);
    }

    @Override
    public void checkAndLock() throws Exception {
    }

    @Override
    public Forward callLogic() throws Exception {
        String token = req.getParameter("login_token");
        // The token is checked before the credentials. A missing form value or cookie fails the
        // same way as a mismatch.
        if (token == null || !token.equals(CBCookieUtil.getCookie("login_token", req)))
            throw WebErrorCodes.LOGIN_CSRF_INVALID.err();
        // Wrong credentials answer the session time-out error.
        if (!Env.reqStrProp("login.email").equals(req.getParameter("email"))
                || !Env.reqStrProp("login.password").equals(req.getParameter("password")))
            throw WebErrorCodes.SESSION_TIMEOUT.err();
        // Any earlier session is dropped, so the signed-in user gets a new session with a fresh
        // CSRF token.
        if (req.getSession(false) != null)
            req.getSession(false).invalidate();
        req.getSession().setAttribute("user", req.getParameter("email"));
        req.getSession().setAttribute("csrf", UUID.randomUUID().toString());
        return sendAjaxRedirectTo(Routes.sessions.show);
    }

    public static void main(String[] args) {
        ActionUtil.generateAction();
    }
}
