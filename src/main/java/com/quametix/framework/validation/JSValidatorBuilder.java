/*
 * Builds a JavaScript statement that declares a variable, named after the form, holding a JSON
 * model of client-side validation rules. generateFor resets the model with init, records the
 * provider's strategy and empty-parameter setting, then calls nextParam for each Param to make
 * that parameter's rule map current. The helper methods, addFn and getFn, and each Column's
 * addValidation write into that current map. getAsString then serialises the whole model, giving
 * text such as var f = {"validators":{...},"strategy":...};.
 */
package com.quametix.framework.validation;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.Param;
import com.google.common.base.Strings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSValidatorBuilder {

    /**
     * Root model; its "validators" entry is the same map as validators, so entries added later
     * still appear in the output.
     */
    private Map vmodel;
    private Map validators;
    /**
     * Stays null until nextParam runs, so addFn and getFn throw NullPointerException if called
     * before any parameter is started.
     */
    private Map curParam;
    private String formName;

    private static enum State {
        NONE, FORM, FIELD
    }

    ;

    public JSValidatorBuilder form(String formName) {
        this.formName = formName;
        return this;
    }

    /**
     * Adds an empty rule under name in the current parameter, replacing any rule already stored
     * there, and returns it for the caller to fill; LinkedHashMap keeps insertion order in the
     * JSON.
     */
    public final Map addFn(String name) {
        Map fn = new LinkedHashMap();
        curParam.put(name, fn);
        return fn;
    }

    public final Map getFn(String name) {
        return (Map) curParam.get(name);
    }

    private void init() {
        vmodel = new LinkedHashMap();
        validators = new LinkedHashMap();
        vmodel.put("validators", validators);
    }

    private void nextParam(String paramName) {
        curParam = new LinkedHashMap();
        validators.put(paramName, curParam);
    }

    /**
     * Example: an optional parameter with default validation and no dependency yields
     * {"allow_blank":true} plus whatever rules its column adds.
     */
    public String generateFor(ParamProvider provider) throws Exception {
        init();
        vmodel.put("strategy", provider.getStrategy().name());
        vmodel.put("stripEmptyParams", provider.getStripEmptyParams());
        form(provider.getFormName());
        List<Param> paramsList = provider.getParamsList();
        for (Param p : paramsList) {
            nextParam(p.getName());
            // Without default validation, only the parameter's own JS function, if any, is
            // emitted.
            if (p.defaultValidation) {
                addDepends(p);
                addPresence(p, provider);
                addCommonErrorMessage(p);
                Column c = p.getCol();
                c.addValidation(this);
            }
            addCustomValidation(p);
        }
        return getAsString();
    }

    private void addPresence(Param p, ParamProvider provider) throws Exception {
        if (provider.isRequired(p)) {
            Map obj = addFn("presence");
            obj.put("message", "cannot be blank");
        } else{
            curParam.put("allow_blank", true);
        }
    }

    private void addDepends(Param p) {
        if (p.getDependsOn() != null) {
            curParam.put("depends_on", p.getDependsOn());
            // A dependency with no value given defaults to the string "true".
            curParam.put("depends_val",
                    (p.getDependsOnVal() == null ? "true" : p.getDependsOnVal()));
        }
    }

    private void addCommonErrorMessage(Param p) {
        if (!Strings.isNullOrEmpty(p.commonErrorMessage())) {
            curParam.put("common_message", p.commonErrorMessage());
        }
    }

    private void addCustomValidation(Param p) {
        if (p.jsFunction() == null) {
            return;
        }
        Map obj = addFn(p.jsFunction());
        if (p.jsOptions() != null) {
            obj.putAll(p.jsOptions());
        }
    }

    private String getAsString() {
        try {
            // JSONException is rethrown unchecked so callers need not declare it.
            return "var " + formName + " = " + JSONObject.valueToString(vmodel) + ";";
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void main(String[] args) {
        JSValidatorBuilder jsb = new JSValidatorBuilder();
        jsb.init();
        jsb.nextParam("first_name");
        Map params = jsb.addFn("money");
        params.put("message", "should be a currency format");
        params = jsb.addFn("numeric");
        params.put("message", "should be a number format");
        params = jsb.addFn("presence");
        params.put("message", "can't be blank");
        params = jsb.addFn("length");
        params.put("message", "can't be blank");
        params.put("min", "3");
        params.put("max", "30");
        GlobalUtil.log(jsb.getAsString());
    }
}
