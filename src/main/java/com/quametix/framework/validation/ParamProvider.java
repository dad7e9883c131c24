/*
 * Supplies validation code with a form's name, its parameters, a per-parameter required check, the
 * validation strategy and whether empty parameters are stripped.
 */
package com.quametix.framework.validation;

import com.quametix.framework.web.Param;

import java.util.List;

public interface ParamProvider {

  public String getFormName() throws Exception;

  public boolean isRequired(Param p) throws Exception;

  public ValidationStrategy getStrategy() throws Exception;

  public boolean getStripEmptyParams() throws Exception;

  public List<Param> getParamsList() throws Exception;
}
