package com.quametix.framework.web;

import com.quametix.framework.env.Env;
import com.quametix.framework.gen.ActionName;
import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.gen.builders.StringExprBuilder;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.util.ClassUtil;
import com.quametix.framework.util.FinalWrapper;
import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jooq.Record;

/**
 * <p>
 * Models a route: the url pattern of an action together with the
 * path components used to build its paths.
 */
public class RouteImpl implements Comparable<RouteImpl>, Route, Route.SRoute, Route.DRoute, Route.SingleArgRoute, Route.TwoArgRoute, Route.MultiArgRoute {

  Pattern urlPattern;
  String patternStr;
  String fullName;
  FinalWrapper<ActionMeta> m;
  ActionName nm;
  String comment;

  /**
   * The path components in order. Each is either a String or a column.
   */
  public List pathComps;
  /**
   * Holds the JQTableColumn path components in order; rebuilt by extractIds on construction.
   */
  private List<JQTableColumn> idCols = Collections.EMPTY_LIST;
  private boolean isMultiAction = false;

  /**
   * Set when the action model class name differs from the default one, otherwise null.
   */
  private String actionModelClassName;

  /**
   * Constructor creator. 
   *  
   * @param urlPattern The pattern used internally for URL matching
   * @param actionModelClassName The action model class name if the action model class is a different name otherwise null
   * @param isMultiAction true if action is defined for multiple entity actions. otherwise false
   * @param moduleName The module name
   * @param actName The action name
   * @param pathCompsArg The path components
   */
  public RouteImpl(Pattern urlPattern, String actionModelClassName, boolean isMultiAction, String moduleName, String actName, List pathCompsArg) {
    this(urlPattern, isMultiAction, moduleName, actName, pathCompsArg);
    this.actionModelClassName = actionModelClassName;
  }

  /**
   * Constructor creator. 
   *  
   * @param urlPattern The pattern used internally for URL matching
   * @param isMultiAction true if action is defined for multiple entity actions. otherwise false
   * @param moduleName The module name
   * @param actName The action name
   * @param pathCompsArg The path components
   */
  public RouteImpl(Pattern urlPattern, boolean isMultiAction, String moduleName, String actName, List pathCompsArg) {
    this.isMultiAction = isMultiAction;

    this.urlPattern = urlPattern;
    patternStr = urlPattern.pattern();
    fullName = moduleName + "." + actName;
    nm = new ActionName(moduleName, actName);

    // A route with no components falls back to its pattern text as one literal component, so
    // path() returns the pattern string itself.
    if (pathCompsArg.isEmpty()) {
      pathCompsArg = new ArrayList();
      pathCompsArg.add(patternStr);
    }
    pathComps = pathCompsArg;
    extractIds();
  }

  public boolean isMultiAction() {
    return this.isMultiAction;
  }

  public String getMultiActionForFml() {
    return String.valueOf(this.isMultiAction);
  }

  public String getActionModelClassName() {
    return this.actionModelClassName;
  }

  private void extractIds() {
    idCols = new ArrayList<JQTableColumn>();
    for (Object comp : pathComps) {
      if (comp instanceof JQTableColumn)
        idCols.add((JQTableColumn) comp);
    }
  }

  /**
   * Double checked lazy creation: the action is created once under the lock, and the FinalWrapper
   * lets readers that see a non-null field use its value without locking.
   */
  @Override
  public ActionMeta<?> getActionMeta() {
    try {
      FinalWrapper<ActionMeta> wrapper = m;
      if (wrapper == null) {
        synchronized (this) {
          if (m == null)
            m = new FinalWrapper(ActionUtil.createAction(this));
          wrapper = m;
        }
      }

      return wrapper.value;
    } catch (Exception ex) {
      throw GlobalUtil.asRtExp(ex);
    }
  }

  /**
   * Gets the serialized version of the pathComponents
   * for use in generated code
   * 
   * @return
   */
  public String getPathCompSerialized() {
    // Table columns serialize as a table handle field, other columns as an ActionCols field, and
    // everything else as a quoted string literal.
    StringExprBuilder strBuf = new StringExprBuilder(", ");
    for (Object comp : pathComps) {
      if (comp instanceof JQTableColumn) {
        Column c = ((JQTableColumn) comp).getColMeta();
        Table t = (Table) c.parMeta;
        strBuf.varPart(t.getMetaHandleName()).a('.').a(c.getColName());
      } else if (comp instanceof ColumnWrap)
        //fetch the variable if the column is a variable
        strBuf.varPart("ActionCols").a('.').a(((ColumnWrap) comp).getColMeta().getColName());
      else
        strBuf.stringPart(comp.toString());
    }

    String serialized = strBuf.toString();
    //If pattern is string no need for args. Don't print it.
    if (serialized.equals('"' + patternStr + '"'))
      return "";
    else
      return ", " + serialized;
  }

  /**
   * Components that are not JQColumn are cast to String, so only strings and JQColumns may appear
   * here. The provider's value is converted before the non-null assertion runs.
   */
  @Override
  public String _path(PathCompProvider prov) {
    StringBuilder strBuf = new StringBuilder();
    for (Object comp : pathComps) {
      if (comp instanceof JQColumn) {
        Object obj = prov.getPathCompFor(((JQColumn) comp));
        String s = ((JQColumn) comp).getColMeta().convToURL(obj);
        GlobalUtil.assert_(obj != null);
        strBuf.append(JspUtils.escPath(s));
      } else {
        strBuf.append((String) comp);
      }
    }
    return strBuf.toString();
  }

  @Override
  public String path() {
    // Passing a null provider works only when the route holds no JQColumn components; any column
    // would call a method on null.
    return _path((PathCompProvider) null);
  }

  @Override
  public String path(PathCompProvider prov) {
    return _path(prov);
  }

  /**
   * Used to get the final path from the record (usually contains combination of joins)
   * @param r
   * @return
   */
  @Override
  public String path(final Record r) {
    return _path(new PathCompProvider() {
      @Override
      public Object getPathCompFor(JQColumn c) {
        return r.getValue(c);
      }
    });
  }

  public String getFullName() {
    return fullName;
  }

  public Pattern getUrlPattern() {
    return urlPattern;
  }

  /**
   * Ordering and equality both use only "module.action", so two routes for the same action are
   * equal whatever their patterns.
   */
  @Override
  public int compareTo(RouteImpl o) {
    return fullName.compareTo(o.fullName);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final RouteImpl other = (RouteImpl) obj;
    if ((this.fullName == null) ? (other.fullName != null) : !this.fullName.equals(other.fullName))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    return fullName.hashCode();
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getModuleName() {
    return nm.module;
  }

  public String getStaticDeclrName() {
    // "new" is a Java keyword and cannot be a field name, so it is declared as "neww".
    return nm.action.equals("new") ? "neww" : nm.action;
  }

  public String getPatternStr() {
    return patternStr;
  }

  public String getActionName() {
    return nm.action;
  }

  public String getModelClassName() {
    return ActionName.getActModelName(nm.module, nm.action, this.isMultiAction);
  }

  public static RouteImpl r(String actName, boolean isMultiAction, String urlPattern, Object... pathComps) {
    return r(actName, null, isMultiAction, urlPattern, pathComps);
  }

  public static RouteImpl r(String actName, String actionModelClassName, boolean isMultiAction, String urlPattern, Object... pathComps) {
    ActionName n = new ActionName(actName);

    // Building a route also registers it in the action store.
    RouteImpl r = new RouteImpl(Pattern.compile(urlPattern), actionModelClassName, isMultiAction, n.module, n.action, Arrays.asList(pathComps));
    ActionStore._inst.add(r);
    return r;
  }

  /**
   * Loads the routes class of the application.
   */
  public static void loadRoutes() throws Exception {
    ClassUtil.loadDeep(getRoutesPkgName());
  }

  public static String getRoutesPkgName() {
    return Env.inst.APP_PKG + ".configweb.Routes";
  }

  public static String getRoutesJavaFile() {
    String fileName = Env.inst.APP_SRC_DIR + "/" + getRoutesPkgName().replace('.', '/') + ".java";
    return fileName;
  }

  public static void main(String[] args) throws Exception {
    loadRoutes();
    GlobalUtil.log(ActionStore._inst.getModelMap().size());
  }

  public List<JQTableColumn> getIdCols() {
    return this.idCols;
  }

  /**
   * The interface is picked from the number of column components: none gives SRoute, one or two
   * give typed argument routes, and more give MultiArgRoute.
   */
  public String getInterface() {
    String s = RouteImpl.DRoute.class.getSimpleName();
    ArrayList<String> ar = new ArrayList<String>();
    for (Object comp : this.pathComps) {
      if (comp instanceof ColumnWrap) {
        Column c = ((ColumnWrap) comp).getColMeta();
        ar.add(c.getJavaTypeDefn());
      }
    }

    if (ar.isEmpty())
      s = "SRoute";
    else if (ar.size() == 1)
      s = "SingleArgRoute<" + ar.get(0) + ">";
    else if (ar.size() == 2)
      s = "TwoArgRoute<" + ar.get(0) + "," + ar.get(1) + ">";
    else if (ar.size() > 2)
      s = "MultiArgRoute";
    return s;

  }

  /**
   * Arguments are used in the order of the column components; too few arguments throw
   * ArrayIndexOutOfBoundsException.
   */
  private String _path(Object... args) {
    StringBuilder strBuf = new StringBuilder();
    int idx = 0;
    for (Object comp : pathComps) {
      if (comp instanceof ColumnWrap) {
        Object obj = args[idx++];
        String s = ((ColumnWrap) comp).getColMeta().convToURL(obj);
        GlobalUtil.assert_(obj != null);

        strBuf.append(JspUtils.escPath(s));
      } else {
        strBuf.append((String) comp);
      }
    }
    return strBuf.toString();

  }

  @Override
  public String path(Object arg) {
    return _path(arg);
  }

  @Override
  public String path(Object arg1, Object arg2) {
    return _path(arg1, arg2);
  }

  @Override
  public String path(Object... args) {
    return _path(args);
  }

  @Override
  public String toString() {
    return patternStr;
  }

  @Override
  public URLBuilder pathBuilder() {
    return new URLBuilder().path(path());
  }

  @Override
  public URLBuilder pathBuilder(PathCompProvider prov) {
    return new URLBuilder().path(path(prov));
  }

  @Override
  public URLBuilder pathBuilder(Object arg) {
    return new URLBuilder().path(path(arg));
  }

  @Override
  public URLBuilder pathBuilder(Object arg1, Object arg2) {
    return new URLBuilder().path(path(arg1, arg2));
  }

  @Override
  public URLBuilder pathBuilder(Object... args) {
    return new URLBuilder().path(path(args));
  }

  @Override
  public boolean is(ActionMeta m) {
    return this.getActionMeta() == m;
  }

  /**
   * Returns the 1-based position of the column among the column components, e.g. ["/", colA, "/",
   * colB] gives colB index 2; -1 if absent. Matching is by identity.
   */
  public int pathCompIdx(JQTableColumn col) {
    int i = 0;
    for (Object comp : this.pathComps) {
      if (comp instanceof ColumnWrap) {
        //The index starts at 1 
        i++;
        if (comp == col)
          return i;
      }
    }
    return -1;
  }
}
