/*
 * Adapts the generic pojo helper to action models, which keep column values in their values map
 * keyed by column name instead of through setter methods. The model class name is built from the
 * app package, the module name and an actions subpackage; for example, package p, module m and
 * model X give p.m.actions.X.
 */
package com.quametix.framework.web;

import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.pojo.PojoHelper;

public class ActionHelper extends PojoHelper<ActionModel, ActionMeta, ActionHelper> {
  public ActionHelper(ActionMeta meta) throws Exception {
    super(meta);
  }

  @Override
  protected String getFullBaseModelClassName() {
    return getFullModelClassName();
  }

  @Override
  protected String getFullModelClassName() {
    return Env.inst.APP_PKG + "." + this.meta.getModuleName() + ".actions." + this.meta.getModelClassName();
  }

  @Override
  protected boolean isSetMethodBased() {
    return false;
  }

  @Override
  protected void initMethods() throws Exception {

  }

  @Override
  public void set(ActionModel p, Column c, Object value) throws Exception {
    p.values.put(c.getColName(), value);
  }

  @Override
  public Object get(ActionModel p, Column c) throws Exception {
    return p.values.get(c.getColName());
  }
}
