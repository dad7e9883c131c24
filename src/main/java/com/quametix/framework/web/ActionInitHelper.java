/*
 * Fills an action model's values map during initialization. First every column default is stored,
 * then each init-code entry from the meta's code helper runs in list order, chosen by its "type":
 * parse URL path segments, fetch records by primary or foreign key, create empty lists or model
 * instances, bind request params, or fetch a table page. Each result is stored under the
 * underscore form of its variable name. Later entries read values stored by earlier ones (param
 * reads "var", fillListModel reads the ids variable, dbFetchUsingFK reads "otherVarName"), so
 * entry order matters. getPathCompFor maps a path-component column back to a value stored here.
 */
package com.quametix.framework.web;

import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQFkInfo;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.BasePersistable;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.metamodel.ModelCol;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TableWrap;
import com.quametix.framework.pojo.BasePojo;
import com.quametix.framework.pojo.PojoList;
import com.quametix.framework.pojo.PrimitiveList;
import com.quametix.framework.util.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * Helps in initialization
 */
public class ActionInitHelper {

  private final ActionModel<?, ?> m;

  public ActionInitHelper(ActionModel m) {
    this.m = m;
  }

  void init() throws Exception {
    // Defaults are stored before the init code runs, so any init entry that fills the same
    // variable replaces its default.
    List<Column> cols = m.getMeta().getCols();
    for (Column col : cols) {
      if (col.getDefaultValue() != null) {
        fillField(col.getColName(), col.getDefaultValue());
      }
    }

    @SuppressWarnings("unchecked")
    List<Map> ic = m.getMeta().getCodeHelper().getInitCode();
    // An entry whose type matches none of the branches below is skipped without error.
    for (Map code : ic) {
      String t = (String) code.get("type");
      if ("fetchModelFrmPath".equals(t)) {
        fetchModelFrmPath(code);
      } else if ("parseInPath".equals(t)) {
        parseInPath(code);
      } else if ("param".equals(t)) {
        param(code);
      } else if ("create".equals(t)) {
        create(code);
      } else if ("fillListModel".equals(t)) {
        fillListModel(code);
      } else if ("dbFetchUsingFK".equals(t)) {
        dbFetchUsingFK(code);
      } else if ("dbFetchList".equals(t)) {
        dbFetchList(code);
      }
    }
  }


  void fetchModelFrmPath(Map code) throws Exception {
    Table t = (Table) code.get("meta");
    Column pkCol = ((Column) code.get("pkCol"));
    Object val = RequestToPojoUtils.parseInURL(m, pkCol, (Integer) code.get("idx"));
    JQRecord rec = ((JQTableColumn) pkCol.asJQCol()).dbFetchOne(val);
    // check404 runs before the record is aliased or stored, so a missing row never reaches the
    // values map.
    RequestToPojoUtils.check404(rec);
    // The record is aliased with the column name but stored under the column's variable name.
    rec.alias(((Column) code.get("col")).getColName());
    fillField(((Column) code.get("col")).getVarName(), rec);
  }

  void parseInPath(Map code) throws Exception {
    Object val = RequestToPojoUtils.parseInURL(m, (ColumnWrap) code.get("qcol"), (Integer) code.get("idx"));
    fillField((String) code.get("varName"), val);
  }

  void param(Map code) throws Exception {
    String instVar = (String) code.get("var");
    // If "var" is absent or names nothing stored yet, and the param has skipAutoFill set, request
    // values are bound onto the model itself.
    Object inst = instVar != null ? getField(instVar) : null;
    if (inst == null && ((Param) code.get("param")).skipAutoFill) {
      inst = m;
    }
    // Anything that is not a BasePojo, including null, goes down the list path.
    if (inst instanceof BasePojo) {
      RequestToPojoUtils.set(m, (BasePojo) inst, (Param) code.get("param"));
    } else {
      RequestToPojoUtils.createList(m, (List) inst, (Param) code.get("param"));
    }
  }

  @SuppressWarnings("unchecked")
  private void create(Map code) throws Exception {
    Column c = (Column) code.get("col");
    String alias = c.getColName();
    Object inst;
    // A list column gets a PojoList when its items are models and a PrimitiveList otherwise; both
    // carry the column name as alias.
    if (c instanceof ListCol) {
      inst = ((ListCol) c).getItemType() instanceof ModelCol ? new PojoList<>().alias(alias) :
        new PrimitiveList<>().alias(alias);
    } else if (c instanceof ModelCol) {
      inst = ((BasePersistable) ((ModelCol) c).getVarMeta().getORM().createNewInstance()).alias(alias);
    } else {
      throw GlobalUtil.rtExp("Unhandled type for " + c.getFullName());
    }
    fillField(c.getVarName(), inst);
  }

  @SuppressWarnings("unchecked")
  private void fillListModel(Map code) throws Exception {
    ListCol col = (ListCol) code.get("listCol");
    ModelCol mc = (ModelCol) col.getItemType();
    JQTable t = (JQTable) mc.getVarMeta().asJQTable();
    RequestToPojoUtils.fillModelBasedOn((List) getField(col.getVarName()), t,
      (List) getField((String) code.get("idsVarName"))
      , (String) code.get("paramPrefix"));
  }

  private Object getField(String fieldName) throws Exception {
    // The name "this" refers to the model itself, not to an entry in its values map.
    if (fieldName.equals("this")) {
      return m;
    }
    return m.values.get(JavaGenUtil.toUnderScores(fieldName));
  }

  private void fillField(String fieldName, Object value) throws Exception {
    // Names are converted to underscores both here and in getField, so a value stored under a
    // camel-case name is found again by the same name.
    m.values.put(JavaGenUtil.toUnderScores(fieldName), value);
  }

  @SuppressWarnings("unchecked")
  private void dbFetchUsingFK(Map code) throws Exception {
    JQFkInfo fkInfo = (JQFkInfo) code.get("fkInfo");
    String method = (String) code.get("method");
    String alias = (String) code.get("paramPrefix");
    JQRecord otherVar = (JQRecord) getField((String) code.get("otherVarName"));
    Object res;
    // The method name decides which side of the foreign key is used: dbFetchOne casts to the one
    // side, while dbFetchFirst and dbFetchList cast to the many side.
    if (method.equals("dbFetchOne")) {
      res = ((JQFkInfo.JQFkOneSide) fkInfo).dbFetchOne(otherVar).alias(alias);
    } else if (method.equals("dbFetchFirst")) {
      res = ((JQFkInfo.JQFkManySide) fkInfo).dbFetchFirst(otherVar).alias(alias);
    } else if (method.equals("dbFetchList")) {
      res = ((JQFkInfo.JQFkManySide) fkInfo).dbFetchList(otherVar).alias(alias);
    } else {
      throw new RuntimeException("Unhandled method " + method + " for " + code.get("varName"));
    }
    fillField((String) code.get("varName"), res);
  }

  private void dbFetchList(Map code) throws Exception {
    JQTable t = (JQTable) ((TableWrap) code.get("table")).asJQTable();
    // Fetches from offset 0, taking at most "size" rows.
    Object res = t.dbFetchList(0, ((Integer) code.get("size")).intValue());
    fillField((String) code.get("varName"), res);
  }

  Object getPathCompFor(JQColumn c) throws Exception {
    Column valCol = m.getMeta().getCodeHelper().pathComps.get(c.getColMeta());
    if (valCol == null) {
      throw new ActionModel.UnmappedPathCompException(c, m);
    }
    // A column with no jOOQ column is a plain variable, so its stored value is returned directly.
    // Otherwise the value is read from the stored record of the column's table.
    if (valCol.asJQCol() == null) {
      return getField(valCol.getVarName());
    }
    JQColumn jtc = (JQColumn) valCol.asJQCol();
    JQRecord rec = (JQRecord) getField(JavaGenUtil.getTableNameAsVarName(valCol));
    return rec.getValue(jtc);
  }
}
