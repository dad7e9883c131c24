/*
 * Builds ActionMeta objects by creating action model classes through reflection and calling their
 * definition methods, then feeds the results into the routes file. createAction resolves one route
 * to its class and method. generateAction handles every definition method of the class the JVM was
 * launched with. regenerateAll rebuilds all stored routes. Each path goes through createMeta,
 * which checks the method signature, creates the meta, switches its code helper to generation mode
 * and then calls the definition method on it.
 */
package com.quametix.framework.gen;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.ClassUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.ActionStore;
import com.quametix.framework.web.MultiActionModel;
import com.quametix.framework.web.RouteImpl;
import com.quametix.framework.web.RoutesParserGenerator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ActionUtil {


  public static ActionMeta createAction(RouteImpl r) {
    String moduleName = r.getModuleName();
    String actionName = r.getActionName();
    boolean isMultiAction = r.isMultiAction();
	  
	  String actionModelClassName = r.getActionModelClassName();

    // An explicit model class name on the route wins. Otherwise the class name is derived from the
    // module, the action and the multi-action flag.
    String defnClassName = actionModelClassName == null ?
        ActionName.getActionNameWithPkg(moduleName, actionName, isMultiAction) :
        ActionName.getActionNameWithPkg(moduleName, actionModelClassName);
    Class defnClaz;
    try {
      defnClaz = ClassUtil.forName(defnClassName);
    } catch(Exception exp) {
       throw new RuntimeException("No Action Defn class available for ["+moduleName+","+actionName+","+isMultiAction+"]", exp);
    }
    ActionModel inst = createInst(defnClaz);
    String methodName = inst.getDefnMethodName(actionName);
    // Only the first method in array order whose name matches is used. If none matches, the loop
    // falls through to the error below.
    Method[] methods = inst.useInheritedDefnMethods() ? defnClaz.getMethods() : defnClaz.getDeclaredMethods();
    for(Method meth : methods) {
      if(!meth.getName().equals(methodName)) continue;
      try {
        return createMeta(inst, meth,isMultiAction);
      }catch(Exception ex) {
        throw new RuntimeException("Exception occurred when trying to create meta for "+meth.getName()+" in "+defnClaz.getName(), ex);
      }
    }
    throw GlobalUtil.rtExp("No such method "+methodName+" in "+defnClaz.getName());
}

  public static List<ActionMeta> generateAction() {
    try {
      // Runs only in dev mode and calls Env.appTables before generating. The new metas are then
      // merged into the routes.
      GlobalUtil.assert_is_devmode();
      Env.appTables();
      List<ActionMeta> l = generateAction(getDefnClassFromStackTrace());
      RoutesParserGenerator.updateRoutes(l);
      return l;
    } catch(Exception exp) {
      throw GlobalUtil.asRtExp(exp);
    }

  }

  // the defn class is the main class the JVM was launched with
  private static Class<? extends ActionModel> getDefnClassFromStackTrace() {
	  // The first space-separated token of sun.java.command is taken as the class name, and that
	  // class must extend ActionModel.
	  String mainClass = System.getProperty("sun.java.command").split(" ")[0];
	  Class claz = ClassUtil.forName(mainClass);
	  if(ActionModel.class.isAssignableFrom(claz)) {
		  return claz;
	  }
	  throw new RuntimeException("not invoked from ActionModel");
  }

  private static List<ActionMeta> generateAction(Class<? extends ActionModel> defnClaz) throws Exception {
    ActionModel inst = createInst(defnClaz);
    return createAllMeta(inst);
  }

  private static ActionModel createInst(Class defnClaz) {
     try {
     // Needs a no-argument constructor. setAccessible lets a non-public one be used, and any
     // failure is rethrown as a runtime exception.
     Constructor c = defnClaz.getDeclaredConstructor();
    c.setAccessible(true);
    Object inst = c.newInstance();
    return (ActionModel) inst;
     } catch(Exception exp) {
       throw GlobalUtil.asRtExp(exp);
     }
  }

  public static List<ActionMeta> createAllMeta(ActionModel defn) throws Exception {

    List<Method> defnMethods = new ArrayList<Method>();
    List<ActionMeta> metas = new ArrayList<ActionMeta>();
    boolean isMulti = defn instanceof MultiActionModel;

    Class c = defn.getClass();
    Method[] methods = defn.useInheritedDefnMethods() ? c.getMethods() : c.getDeclaredMethods();

    for(Method meth : methods) {
      // A bare "_defn" also matches, and it is the only name checkDefnArgs accepts for non-multi
      // models.
      if(meth.getName().startsWith("_") && meth.getName().endsWith("_defn")) {
        defnMethods.add(meth);
      }
    }

    for(Method defnM : defnMethods) {
      metas.add(createMeta(defn, defnM, isMulti));
    }
    return metas;
  }

  private static ActionMeta createMeta(ActionModel defn, Method defnM, boolean isMulti) throws Exception {
    checkDefnArgs(defn, defnM, isMulti);
    ActionName actionName = defn.getActionName(defnM);
    ActionMeta meta = defn.createMeta(actionName.module, actionName.action, isMulti);
    // Defaults are set before the definition method runs, so the method can override them.
    // initForCodeGen must come before the invoke because the method may add init code or path
    // components, and those need the helper's collections.
    meta.setDefaults();
    defnM.setAccessible(true);
    meta.getCodeHelper().initForCodeGen();
    defnM.invoke(defn, meta);
    // Runs last, after the definition method has filled in the meta.
    meta.configured();
    
    
    return meta;
  }

  private static void checkDefnArgs(Object defn, Method meth, boolean isMulti) {
    // The method must take exactly one parameter assignable to ActionMeta, since createMeta passes
    // the meta as its only argument.
    GlobalUtil.assert_(meth.getParameterTypes().length == 1 &&
            ActionMeta.class.isAssignableFrom(meth.getParameterTypes()[0]),
           "Arguments are not proper for "+meth.getName()+" in "+defn.getClass().getSimpleName());

    GlobalUtil.assert_(isMulti || meth.getName().equals("_defn"), "Method name should be _defn for non multi actions");
  }


  public static void regenerateAll   (boolean skipClassNotFound) throws Exception {
    GlobalUtil.assert_is_devmode();
    Env.appTables();
    RouteImpl.loadRoutes();

    // Rebuilds every stored route from its definition class. The new list is written back in full.
    Map<String, RouteImpl> routes =  ActionStore._inst.getModelMap();
    StringBuilder skipped = new StringBuilder();
    List<RouteImpl> newRoutes  = new ArrayList<RouteImpl>(routes.size());
    for(Map.Entry<String, RouteImpl> e : routes.entrySet()) {
      String actionFullName = e.getKey();
      RouteImpl oldRoute = e.getValue();
      try {
        ActionMeta m = createAction(oldRoute);
        newRoutes.add(m.getRoute());
      }catch (Exception ex) {
        if(skipClassNotFound) {
          // createAction wraps lookup failures, so the root cause is inspected. Only a
          // ClassNotFoundException is skipped: the old route is kept with the error as its
          // comment, so it survives the rewrite.
          Throwable th = ExceptionUtils.getRootCause(ex);
          if(th instanceof ClassNotFoundException) {
            String comment = th.getClass().getSimpleName()+" - "+th.getMessage();
            skipped.append("\n").append(actionFullName).append(" - ").append(comment);
            oldRoute.setComment(comment);
            newRoutes.add(oldRoute);
            continue;
          }
        }
        // Any other failure, or any failure when skipping is off, stops the run before the routes
        // are written.
        throw ex;
      }
    }
    if(skipped.length() > 0) {
      GlobalUtil.log("\n\n\n*******************************************************");
      GlobalUtil.log("\n\nSkipping below actions as there were ClassNotFoundExceptions ");
      GlobalUtil.log(skipped.toString());
      GlobalUtil.log("\n\n*******************************************************");
    }
    RoutesParserGenerator.writeRoutes(newRoutes);
  }

  public static void main(String[] args) throws Exception {
    regenerateAll(true);
  }


}
