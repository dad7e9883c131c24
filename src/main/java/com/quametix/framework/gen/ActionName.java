/*
 * Maps between action identities (a module plus an action) and the class names, packages,
 * definition names and JSP paths built from them. getActionName and getMultiActionName parse a
 * fully qualified action class name, check it against a regex and the expected module suffix, and
 * derive the action part. The static builders go the other way, composing names from a module and
 * an action. Instances just hold the two parts.
 */
package com.quametix.framework.gen;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionName {
  public String module;
  public String action;
  
  public ActionName(String module, String action) {
    this.module = module;
    this.action = action;
    
  }
  
  /**
   * Splits at the first dot: "orders.list.all" gives module "orders" and action "list.all". A name
   * with no dot makes substring throw.
   */
  public ActionName(String fullName) {
    int dotIdx = fullName.indexOf('.');
    this.module = fullName.substring(0, fullName.indexOf('.'));
    this.action = fullName.substring(dotIdx+1);

  }
  
  private  static final String block = "([A-Z][a-z0-9]+)";

  /**
   * Needs at least two capitalised words before the trailing Action, one for the action and one
   * for the module suffix.
   */
  private static final Pattern p = Pattern.compile("com\\..+actions\\.([A-Z][a-z0-9]+)([A-Z][a-z0-9]+)+Action");
  public static ActionName getActionName(String clazName) {
    Matcher m = p.matcher(clazName);
    if(!m.matches()) {
      throw new RuntimeException("Class ["+clazName+"] has incorrect format."
      + "Expected format is com...<module in underscores>.actions.<actionname><module in camelcase>Action.java");
    }

    String[] parts = clazName.split("\\.");
    // The module is the package segment just before "actions", e.g. "abc_nbc" in
    // com.abc_nbc.actions.HijDefAbcNbcAction.
    String moduleName = parts[parts.length-3];

    String actClazName = parts[parts.length-1];
    String suffix = JavaGenUtil.toCamelCase(JavaGenUtil.singularize(moduleName)) +"Action";
    // The suffix must start after at least one character, so a class name made of the suffix alone
    // fails here.
    GlobalUtil.assert_(actClazName.indexOf(suffix) > 0, "The action defn name "+clazName+" does not end with "+suffix);

    // The action is whatever precedes the suffix, converted to underscores.
    String actName = JavaGenUtil.toUnderScores(actClazName.substring(0, actClazName.length() - suffix.length())) ;
    return new ActionName(moduleName, actName);
  }
  
  private static final Pattern multiActionPattern = Pattern.compile("com\\..+actions\\.([A-Z][a-z0-9]+)+Action");

  public static ActionName getMultiActionName(String clazName, String defnMethodName) {
    Matcher m = multiActionPattern.matcher(clazName);
    if(!m.matches()) {
      throw new RuntimeException("Class ["+clazName+"] has incorrect format."
      + "Expected format is com...<module in underscores>.actions.<actionname><module in camelcase>Action.java");
    }

    String[] parts = clazName.split("\\.");
    String moduleName = parts[parts.length-3];

	String actClazName = parts[parts.length-1];
	String suffix = JavaGenUtil.toCamelCase(JavaGenUtil.singularize(moduleName)) +"Action";
	// Unlike getActionName, the class name may consist of the suffix alone, because multi-action
	// class names carry no action prefix.
	GlobalUtil.assert_(actClazName.indexOf(suffix) != -1, "The action defn name "+clazName+" does not end with "+suffix);

    // action name comes from the method name: _<action>_defn
    String actName = JavaGenUtil.toUnderScores(defnMethodName.substring(1, defnMethodName.lastIndexOf("_defn")));
    return new ActionName(moduleName, actName);
  }
  
  public static String getActModelName(String moduleName, String actName, boolean isMultiAction) {
    // Multi-action names omit the action prefix, so every action of a module maps to the same
    // class name.
    return (!isMultiAction ? JavaGenUtil.toCamelCase(actName) : "")+JavaGenUtil.toCamelCase(JavaGenUtil.singularize(moduleName))+"Action";
  }
  
  public static String getPackageForAction(String moduleName) {
    return Env.inst.APP_PKG+"."+moduleName+".actions";
  }

  public static String getActionNameWithPkg(String moduleName, String actionName, boolean isMultiAction) {
    String clazName = getActModelName(moduleName, actionName, isMultiAction);
    String fullClazName = getPackageForAction(moduleName)+"."+clazName;
    return fullClazName;
  }

  public static String getActionNameWithPkg(String moduleName, String actionModelClassName) {
    String fullClazName = getPackageForAction(moduleName)+"."+actionModelClassName;
    return fullClazName;
  }

  public static String getDefnName(String actionModelName) {
    return actionModelName+"Defn";
  }

  public static String getActClassNameFromDefnName(String defnClazName) {
    // For example, "ListOrderActionDefn" becomes "ListOrderAction". A name without "Defn" makes
    // substring throw.
    return defnClazName.substring(0, defnClazName.lastIndexOf("Defn"));
  }
  
  public static String getDefaultJspFilePath(String moduleName, String actionName) {
    return "/"+moduleName+"/"+actionName+".jsp";
  }
  
  public String getFullName() {
    return this.module+"."+this.action;
  }

 /**
  * Logs the module and action parsed from sample class names.
  */
 public static void main(String[] args) {
    String test = "com.abcs.actions.DefAbcAction";
    ActionName nm = getActionName(test);
    GlobalUtil.log(nm.module+" "+nm.action);

    test = "com.abcs.actions.HijDefAbcAction";
    nm = getActionName(test);
    GlobalUtil.log(nm.module+" "+nm.action);

    test = "com.abc_nbc.actions.HijDefAbcNbcAction";
    nm = getActionName(test);
    GlobalUtil.log(nm.module+" "+nm.action);

  }

  
}
