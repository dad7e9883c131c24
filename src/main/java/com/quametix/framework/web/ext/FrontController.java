package com.quametix.framework.web.ext;

import com.quametix.framework.api.ApiCaller;
import com.quametix.framework.api.ApiVersionConfig;
import com.quametix.framework.i18n.CbLocale;
import com.quametix.framework.i18n.Localizer;
import com.quametix.framework.microservice.MicroServiceProvider;
import com.quametix.framework.scheduler.RequestDetails;
import com.quametix.framework.util.LogProp;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.ActionStore;
import com.quametix.framework.web.Forward;
import com.quametix.logging.KVL;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives every request but the JSPs: API and micro service paths go to their layers, other
 * paths to the action whose route matches, run with the request's details (RequestDetails), whose
 * Forward is then carried out. A path that is
 * neither goes to the container's default servlet (static files, else 404). An exception goes
 * on to the error page (ErrorServlet).
 */
public class FrontController extends HttpServlet {

    public static final String VIEW_ATTR = "__view";

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The path is relative to the context: "/app/leads/new" under "/app" gives "/leads/new".
        // getRequestURI is not URL-decoded.
        String path = req.getRequestURI().substring(req.getContextPath().length());
        // Each request has one access record. The finally block closes it with the response status
        // at that point.
        KVL.start("access", true);
        KVL.put(LogProp.http_method, req.getMethod());
        KVL.put(LogProp.url, path);
        // Every request gets an English localizer.
        req.setAttribute("__localizer", new Localizer().forText(CbLocale.en));
        try {
            // API prefixes are checked first, then micro service paths, then action routes. A path
            // caught by an earlier layer never reaches the routes.
            if (ApiVersionConfig.getMatchingPrefix(path) != null) {
                ApiCaller.call(path, req, resp);
                return;
            }
            if (MicroServiceProvider.isMicroServicePath(path)) {
                MicroServiceProvider.handle(path, req, resp);
                return;
            }
            ActionModel m = ActionStore._inst.findMatchedModel(path);
            if (m == null) {
                getServletContext().getNamedDispatcher("default").forward(req, resp);
                return;
            }
            m.setDetails(req, resp);
            ActionModel.setModel(req, m);
            Forward f = RequestDetails.wrap(m::exec, m.getMeta().source, req, m.getMeta().defaultReqSourceUser).call();
            // When the Forward is null or has no path, the response is left as the action made it.
            if (f != null && f.path() != null) {
                forward(f, m, req, resp);
            }
        } catch (ServletException | IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ServletException(ex);
        } finally {
            KVL.put("status", resp.getStatus());
            KVL.end();
        }
    }

    /** JSP_LAYOUT renders the action's layout JSP with the view's path in the request ("__view"). */
    private void forward(Forward f, ActionModel m, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        if (f.opt() == Forward.Option.REDIRECT) {
            // A path starting with "/" gets the context path put in front; any other path, such as
            // a full URL, is used as is.
            resp.sendRedirect(f.path().startsWith("/") ? req.getContextPath() + f.path() : f.path());
        } else if (f.opt() == Forward.Option.JSP_LAYOUT && m.getMeta().layout != null) {
            req.setAttribute(VIEW_ATTR, f.path());
            req.getRequestDispatcher(m.getMeta().layout).forward(req, resp);
        } else {
            req.getRequestDispatcher(f.path()).forward(req, resp);
        }
    }
}
