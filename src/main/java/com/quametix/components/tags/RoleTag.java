/*
 * Shows or skips the JSP body depending on the current user's roles, read from the request's
 * ActionModel. Exactly one mode must be set: a role mask through setRole or setAllowedRoles, or an
 * excluded role through setNotInRole; doStartTag includes the body when isAllowed returns true.
 */
package com.quametix.components.tags;

import com.quametix.components.tldgen.TLDProvider;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Role;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RoleTag extends TagSupport implements TLDProvider {
    private long allowedRoles = 0;
    private Role notInRole = null;

    /**
     * Overwrites any mask from setAllowedRoles; the last setter called wins.
     */
    public void setRole(Role role) {
        allowedRoles = Role.allowedRoles(role);
    }

    public void setAllowedRoles(int allowedRoles) {
        this.allowedRoles = allowedRoles;
    }

    public void setNotInRole(Role role) {
        this.notInRole = role;
    }

    private boolean isAllowed() {
        // A zero mask counts as unset, so configuring neither mode or both modes throws.
        if ((allowedRoles == 0 && notInRole == null) || (allowedRoles != 0 && notInRole != null)) {
            throw new RuntimeException("Not properly configured");
        }
        ActionModel action = ActionModel.getModel(pageContext.getRequest());
        if (notInRole != null) {
            long notInRoles = Role.allowedRoles(notInRole);
            return !action.isUserInRoles(notInRoles);
        }
        return action.isUserInRoles(allowedRoles);
    }

    public int doStartTag() throws JspException {
        if (isAllowed()) {
            return EVAL_BODY_INCLUDE;
        } else {
            return SKIP_BODY;
        }
    }

    /**
     * Describes the tag named "role" with a JSP body and three attributes for TLD generation.
     */
    @Override
    public TLDTag tldTag(TLDTag T) {
        return T.name("role")
                .body("JSP")
                .a("role", "allowedRoles", "notInRole");
    }
}
