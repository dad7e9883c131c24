/*
 * Fluent builder for a table toolbar button: each $ method sets one public field and returns the
 * object for chaining. A button is either simple, carrying a route path or a JS handler, or a
 * dropdown holding DropDown entries built the same way. An optional role value limits use of the
 * button, checked by isUserAllowed against the action model.
 */
package com.quametix.components.table;

import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Role;
import com.quametix.framework.web.Route;
import com.quametix.framework.web.RouteImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableButton {
    
    public String label;
    public String title;
    public Type type;
    public String iconClass;
    public String jsHandler;
    public String simpleAction;
    public List<DropDown> dropdownActions = new ArrayList<>();
    /**
     * Value from Role.allowedRoles; 0, the default, means no role restriction.
     */
    private long allowedRoles = 0;
    public Map<String, String> extraAttr = new HashMap<>();
    
    public interface IconClass {
        // put custom icon class here.
        String email =  "cb-icon-new-btn-mail";
        String delete =  "cb-icon-new-btn-trash";
        String export =  "cb-icon-new-btn-export";
    }
    
    public enum Type {
        simple,
        dropdown
    }
    
    public TableButton $label(String label) {
        this.label = label;
        return this;
    }
    
    public TableButton $title(String title) {
        this.title = title;
        return this;
    }
    
    public TableButton $type(Type type) {
        this.type = type;
        return this;
    }
    
    public TableButton $jsHandler(String jsHandler) {
        this.jsHandler = jsHandler;
        return this;
    }
    
    public TableButton $action(Route action) { 
        // Only RouteImpl routes are accepted, and only the route's path is stored.
        this.simpleAction = ((RouteImpl) action).path();
        return this;
    }
    
    public TableButton $dropdownActions(DropDown btn) {
        // Appends, so repeated calls list dropdown entries in call order.
        this.dropdownActions.add(btn);
        return this;
    }
    
    public static DropDown $dropDown() {
        return new DropDown();
    }
    
    public TableButton $iconClass(String iconClass) {
        this.iconClass = iconClass;
        return this;
    }
    
    public TableButton $role(Role role) {
        // Replaces any role set earlier instead of combining with it.
        this.allowedRoles  = Role.allowedRoles(role);
        return this;
    }
    
    public boolean isUserAllowed(ActionModel model) {
            if (allowedRoles == 0) {
                return true;
            }
            return model.isUserInRoles(allowedRoles);
    }
    
    public TableButton $extraAtt(String attrName, String attrVal) {
        // A repeated attribute name overwrites the earlier value.
        extraAttr.put(attrName, attrVal);
        return this;
    }
    
    /**
     * One dropdown entry, configured like the button with a label, an action path, a JS handler
     * and extra attributes.
     */
    public static class DropDown {
        public String label;
        public String jsHandler;
        public String actionPath;
        public Map<String, String> extraAttr = new HashMap<>();
        
        public DropDown $label(String label) {
            this.label = label;
            return this;
        }
        
        public DropDown $actionPath(String actionPath) {
            this.actionPath = actionPath;
            return this;
        }
        
        public DropDown $jsHandler(String jsHandler) {
            this.jsHandler = jsHandler;
            return this;
        }
        
        public DropDown $extraAtt(String attrName, String attrVal) {
            extraAttr.put(attrName, attrVal);
            return this;
        }
    }
}
