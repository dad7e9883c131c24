package com.quametix.framework.web;

import com.quametix.framework.env.Env;
import com.quametix.framework.gen.FreeMarkerUtil;
import com.quametix.framework.gen.JavaGenUtil;

import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Generates the routes java file from the registered routes and writes it to the disk.
 */
public class RoutesParserGenerator {

  /**
   * Created on first write and then reused; the lazy check is not synchronized.
   */
  private static Template configTpl = null;

  /**
   * Updates the routes and writes the route file. 
   * @param l
   * @throws Exception 
   */
  public static void updateRoutes(List<ActionMeta> l) throws Exception {
    // The existing routes are loaded first so routes of actions not in the list are kept; each
    // given action's route then replaces its entry by action name.
    RouteImpl.loadRoutes();


    for (ActionMeta meta : l) {
      ActionStore._inst.replace(meta.getRoute());
    }

    List<RouteImpl> routes = new ArrayList<RouteImpl>(ActionStore._inst.getModelMap().values());
    writeRoutes(routes);
  }

  /**
   * Gets the routes grouped in modules. Note that the map returned by the method is a tree map 
   * hence the ordering will remain same.
   * 
   * @return - The routes sorted by module name
   */
  public static Map getRoutesGroupedInModules() {
    List<RouteImpl> routes = new ArrayList<RouteImpl>(ActionStore._inst.getModelMap().values());
    return groupRoutesIntoModules(routes);
  }

  /**
   * Writes the routes java file for the given routes
   * @param routes
   * @throws IOException 
   */
  public static void writeRoutes(List<RouteImpl> routes) throws IOException {
    Map hm = groupRoutesIntoModules(routes);
    Map root = new HashMap();
    root.put("moduleMap", hm);
    root.put("appPkg", Env.inst.APP_PKG);
    if (configTpl == null)
      configTpl = FreeMarkerUtil.createTemplate("routes.fml");

    String content = FreeMarkerUtil.genTemplate(root, configTpl);
    JavaGenUtil.write(new File(RouteImpl.getRoutesJavaFile()), content);
  }

  /**
   * Groups routes into module
   * @param routes
   * @return
   */
  private static Map groupRoutesIntoModules(List<RouteImpl> routes) {
    // Sorts the caller's list in place by "module.action", which brings each module's routes
    // together so one pass can group them.
    Collections.sort(routes);
    Map hm = new TreeMap();

    String curModule = null;
    List curList = null;
    for (RouteImpl r : routes) {
      // A module seen again would replace its earlier list; the sort above prevents that.
      if (!r.getModuleName().equals(curModule)) {
        curModule = r.getModuleName();
        curList = new ArrayList();
        hm.put(curModule, curList);
      }
      curList.add(r);
    }
    return hm;
  }
}
