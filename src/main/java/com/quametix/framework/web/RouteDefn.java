package com.quametix.framework.web;

import com.quametix.framework.gen.ActionName;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.ModelCol;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <p> Builds the route of an action: the path components used to create paths
 * and the regex pattern used to match incoming urls.
 */
public class RouteDefn {

  /**
   * List of path components. Each url route consists of a series of components.
   * Path Component is either a String or a value that comes from a Table
   */
  private List<Object> pathComps = new ArrayList<Object>(5);
  /**
   * The regex pattern being built
   */
  private StringBuilder patternBuf = new StringBuilder();
  private ActionMeta actMeta;

  /**
   * Count of parameter groups appended so far; it is stored as "idx" in init code so each
   * generated fetch or parse reads the matching regex capture group, starting at 1.
   */
  int curIndex = 0;

  public RouteDefn(ActionMeta actMeta) {
    this.actMeta = actMeta;
  }

  /**
   * For "index" the path is just "/module" while the pattern also accepts an optional trailing
   * slash; any other action gets "/module/action" for both path and pattern.
   */
  public void setToDefaultPath() {
    boolean indexAction = actMeta.getName().equals("index");

    String prefix = "/" + actMeta.getModuleName();
    if (!indexAction)
      $c(prefix + "/" + actMeta.getName());
    else
      add(prefix, prefix + "/?");
  }

  /**
   * Empties both the path components and the pattern so the definition can be rebuilt; curIndex is
   * left as it is.
   */
  public void clear() {
    pathComps.clear();
    patternBuf.delete(0, patternBuf.length());
  }

  /**
   * The string pattern matched is the same as the path returned in
   * this case.
   *
   * @param pathComp
   * @return
   */
  public RouteDefn $c(String pathComp) {
    return add(pathComp, pathComp);
  }

  /**
   * Keeps path and pattern in step: every call adds one path component and one pattern fragment,
   * which may differ, as with the optional slash of the index route.
   */
  RouteDefn add(String pathComp, String patternComp) {
    pathComps.add(pathComp);
    patternBuf.append(patternComp);
    return this;
  }

  /**
   * Appends a numeric id component used to fetch the table row by its primary key
   *
   * @return
   */
  public RouteDefn $fetchOnId(JQTable jqTbl) {
    // Adds "/([0-9]+)" to the pattern and the table's primary key column as a path component; a
    // table whose key has more than one column is rejected with an exception.
    Table t = jqTbl.getMeta();

    //The pattern is always numeric
    appendLongParam();

    try {
      // Create model col that can be used as a local variable when compiling
      // and set the method call statement
      //TODO: Allow choosing if two pks or only unique.
      String colName = JavaGenUtil.getTableNameAsColName(t.getName());
      ModelCol m = new ModelCol(colName, t).meta(actMeta);

      List<Column> cols = t.getPk().getCols();
      if (cols.size() > 1)
        throw new RuntimeException("Currently multiple pk not supported. Add support");
      Column pkCol = cols.get(0);

      // Init code and path comps are only registered for code generation; at runtime only the
      // pattern and path components are built.
      if (!actMeta.getCodeHelper().isRuntime()) {
        Map hm = new HashMap(3);
        hm.put("type", "fetchModelFrmPath");
        hm.put("meta", t);
        hm.put("col", m);
        // curIndex has already been raised by appendLongParam, so this is the capture group that
        // holds the id.
        hm.put("idx", curIndex);
        hm.put("pkCol", pkCol);
        actMeta.getCodeHelper().addInitCode(hm);
        JQTableColumn jqPkCol = (JQTableColumn) pkCol.asJQCol();
        actMeta.getCodeHelper().addPathComp(jqPkCol, jqPkCol);
      }

      //Get the handle to the model column being fetched
      JQTableColumn jtc = (JQTableColumn) jqTbl.getField(pkCol.getColName());
      pathComps.add(jtc);
      return this;
    } catch (Exception ex) {
      throw GlobalUtil.asRtExp(ex);
    }
  }

  /**
   * Select a column to be put in the path at hand 
   *
   * @param c
   * @return
   */
  public RouteDefn $id(JQTableColumn<?, Long, ?> c) {
    return $col(c);
  }

  /**
   * Parses the column based on the parser given for the column
   *
   * @param c - The column that may be present in the path component
   * @return - The route defintion to allow method chaining
   */
  public RouteDefn $col(ColumnWrap<?, ?> c) {
    // Long columns match digits only; String and enum columns match any run without a slash. Other
    // types add no pattern group, no slash and do not raise curIndex, yet the column is still
    // added as a path component.
    try {
      //set the proper pattern
      if (c.getColMeta().getJavaType() == Long.class)
        appendLongParam();
      else if (c.getColMeta().getJavaType() == String.class)
        appendStringParam();
      else if (c.getColMeta() instanceof EnumColumn)
        appendStringParam();
      //Create model col that can be used as a local variable when compiling
      //and set the method call statement
      String colName = JavaGenUtil.getFullNameAsColName(c.getColMeta());
      Column newC = c.getColMeta().createBasedOnCol(colName).meta(actMeta);

      if (!actMeta.getCodeHelper().isRuntime()) {
        Map hm = new HashMap(3);
        hm.put("type", "parseInPath");
        hm.put("varName", newC.getVarName());
        hm.put("qcol", c.getColMeta());
        hm.put("idx", curIndex);
        actMeta.getCodeHelper().addInitCode(hm);
        actMeta.getCodeHelper().addPathComp(c, newC);
      }

      pathComps.add(c);
      return this;
    } catch (Exception ex) {
      throw GlobalUtil.asRtExp(ex);
    }
  }

  public RouteDefn $str(Column<String, ?> c) {

    return this;
  }

  /**
   * Puts a long value as path component found.
   *
   * @param c
   * @return
   */
  public RouteDefn $parId(JQTableColumn<?, Long, ?> c) {
    // Unlike $id, no init code is registered here; only the numeric group and the column are
    // added.
    appendLongParam();
    pathComps.add(c);
    return this;
  }

  /**
   * With current path url. Appends self action name
   */
  public RouteDefn $self() {
    return $c("/").$c(actMeta.getName());
  }

  public RouteDefn $module() {
    return $c("/").$c(actMeta.getModuleName());
  }

  /**
   * The "/" is added as its own path component, so a path with one column has the shape ["/",
   * col].
   */
  private void appendLongParam() {
    $c("/");
    curIndex++;
    patternBuf.append("([0-9]+)");
  }

  private void appendStringParam() {
    $c("/");
    curIndex++;
    patternBuf.append("([^/]+)");
  }

  Pattern getURLPattern() {
    return Pattern.compile(patternBuf.toString());
  }

  /**
   * Used for showing route of a table based on the id that is found as the last path component
   *
   * @param t
   */
  public static void $path_fetch(JQTable t, ActionMeta curMeta) {
    // Produces "/module/([0-9]+)/action"; the fetched id is capture group 1.
    $path(curMeta).$module().$fetchOnId(t).$self();
  }

  public static void $path_id(JQTableColumn c, ActionMeta curMeta) {
    $path(curMeta).$module().$id(c).$self();
  }

  /**
   * Creates a new route definition and sets it as the path of the given action
   *
   * @param curMeta
   */
  public static RouteDefn $path(ActionMeta curMeta) {
    // The new definition is attached to the action before any component is added, so the chained
    // calls build the action's path in place.
    RouteDefn p = new RouteDefn(curMeta);
    curMeta.setPath(p);
    return p;
  }

  /**
   * Builds the route entry for this definition
   *
   * @return
   */
  public RouteImpl getEntry() {
    String modelClassName = ActionName.getActModelName(actMeta.getModuleName(), actMeta.getName(), actMeta.isMultiAction);

    // The model class name is passed on only when it differs from the default derived name; null
    // means use the default.
    if (actMeta.getModelClassName().equals(modelClassName))
      modelClassName = null;
    else
      modelClassName = actMeta.getModelClassName();

    RouteImpl r = new RouteImpl(getURLPattern(), modelClassName, actMeta.isMultiAction, actMeta.getModuleName(), actMeta.getName(), pathComps);
    return r;
  }
}
