/*
 * Describes one per-row action link in a table: its main link, display text and title, an optional
 * alternate link with its own text and title, a hash, a URL prefix, extra attributes and extra
 * parameter columns. Fluent $-methods set these values and return this for chaining. Role checks
 * decide visibility. isUserAllowed uses the roles set by $role. linkRoleAllowed and
 * alternateLinkRoleAllowed use the roles of the route behind a RouteLink.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Role;
import com.quametix.framework.web.Route;
import com.quametix.framework.web.RouteImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableRowAction {
    public TableLinkConfig linkConf;
    public String actionDisp;
    public String title;
    public boolean isDetailDrillDown;
    public TableLinkConfig alternateLink;
    public String alternateDisp, altenateTitle;
    public String hash;
    /**
     * Zero means no role restriction; $role replaces it with the single long value from
     * Role.allowedRoles, which isUserInRoles receives as is.
     */
    private long allowedRoles = 0;
    public String urlPrefix;
    public Map<String, String> extraAttr = new HashMap();
    public List<JQColumn> extraParam = new ArrayList();

    public TableRowAction(TableLinkConfig linkConfig) {
        linkConf = linkConfig;
    }

    public TableRowAction $actDisp(String disp) {
        this.actionDisp = disp;
        return this;
    }

    public TableRowAction $linkTitle(String title) {
        this.title = title;
        return this;
    }

    public TableRowAction $isDrillDown() {
        this.isDetailDrillDown = true;
        return this;
    }

    public TableRowAction $alternateLink(Route r) {
        // Casts the route to RouteImpl and uses its id columns as the link's key columns, so a
        // Route of another implementation throws ClassCastException here.
        this.alternateLink =  new RouteLink((RouteImpl) r, ((RouteImpl)r).getIdCols().toArray(new JQTableColumn[0]));
        return this;
    }

    public TableRowAction $alternateLink(TableLinkConfig alternateLink){
        this.alternateLink = alternateLink;
        return this;
    }

    public TableRowAction $alternateDisp(String disp) {
        this.alternateDisp = disp;
        return this;
    }

    public TableRowAction $alternateTitle(String title) {
        this.altenateTitle = title;
        return this;
    }

    public TableRowAction $hash(String hash) {
        this.hash = hash;
        return this;
    }
    public TableRowAction $role(Role role) {
        this.allowedRoles = Role.allowedRoles(role);
        return this;
    }

    public boolean isUserAllowed(ActionModel model) {
        if (this.allowedRoles == 0) {
            return true;
        }
        return model.isUserInRoles(allowedRoles);
    }

    public boolean linkRoleAllowed(ActionModel model) {
        // Only a RouteLink carries roles, taken from its route's action metadata; any other link
        // configuration is allowed.
        if(this.linkConf instanceof RouteLink) {
            return model.isUserInRoles(((RouteLink)this.linkConf).route.getActionMeta().getAllowedRoles());
        }
        return Boolean.TRUE;
    }

    public boolean alternateLinkRoleAllowed(ActionModel model) {
        if(this.alternateLink instanceof RouteLink){
            return model.isUserInRoles(((RouteLink)this.alternateLink).route.getActionMeta().getAllowedRoles());
        }
        return Boolean.TRUE;
    }

    public TableRowAction $extraAttribute(String key,String value){
        extraAttr.put(key,value);
        return this;
    }

    public TableRowAction $extraParam(JQColumn col){
        extraParam.add(col);
        return this;
    }

    public TableRowAction $urlPrefix( String prefix){
        this.urlPrefix = prefix;
        return this;
    }

    /**
     * Callback that decides for each row whether an action is enabled, given the action and that
     * row.
     */
    public interface TableRowActionPredicate {
        boolean enableAction(TableRowAction action, TempTVRow tempTVRow);
    }
}
