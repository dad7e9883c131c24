/*
 * Adapts an ActionMeta and an optional ActionModel to ParamProvider. Form name, strategy and
 * stripping come from the meta. The model, when present, can mark more params required and
 * contribute additional params.
 */
package com.quametix.framework.validation;

import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Param;

import java.util.ArrayList;
import java.util.List;

public class MetaBasedParamProvider implements ParamProvider {

  ActionMeta meta;
  ActionModel model;

  public MetaBasedParamProvider(ActionMeta<?> meta, ActionModel model) {
    this.meta = meta;
    this.model = model;
  }

  @Override
  public String getFormName() {
    // For module "user" and action "login" this gives "user_login".
    return meta.getModuleName() + "_" + meta.getName();
  }

  @Override
  public boolean isRequired(Param p) throws Exception {
    // A param is required if either the model or the param itself says so.
    return (model != null && model.isRequired(p)) || p.isReq();
  }

  @Override
  public ValidationStrategy getStrategy() {
    return meta.getValidationStrategy();
  }

  @Override
  public boolean getStripEmptyParams() throws Exception {
    return meta.getStripEmptyParams();
  }

  @Override
  public List<Param> getParamsList() throws Exception {
    List<Param> paramsList = meta.getParamsList();
    List<Param> additionalParams = model != null ? model.getAdditionalParams() : null;
    if (additionalParams != null) {
      // Copies first, so addAll leaves the meta's own list untouched.
      List l = new ArrayList(paramsList);
      l.addAll(additionalParams);
      return l;
    } else {
      return paramsList;
    }
  }
}
