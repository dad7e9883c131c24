/*
 * Builds one Param per applicable column of a Table, for either a create or an update form. It
 * acts as a ParamList for lookup by full column name and as a ParamProvider with a fixed form
 * name, submit-time validation and no stripping. getJSValidation hands itself to
 * JSValidatorBuilder to generate client-side checks.
 */
package com.quametix.framework.validation;

import com.quametix.framework.error.CBException;
import com.quametix.framework.metamodel.AutoIdCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.util.DateFmts;
import com.quametix.framework.web.Param;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableBasedParamProvider implements Param.ParamList, ParamProvider {

  HashMap<String, Param> paramMap = new HashMap<String, Param>();
  ArrayList<Param> parameterList = new ArrayList<Param>();
  JSValidatorBuilder validator = new JSValidatorBuilder();

  /**
   * isUpdate is unboxed, so it must not be null.
   */
  public TableBasedParamProvider(Table table, Boolean isUpdate) {
    // On create, auto-id and non-creatable columns are skipped. On update, non-updatable columns
    // are skipped unless they belong to the primary key. In both modes, timestamps set
    // automatically at init or at init and update are skipped.
    for (Column col : table.getCols()) {
      if (!isUpdate && (col instanceof AutoIdCol)
          || (!isUpdate && !col.isCreateable())
          || (isUpdate && (!col.isUpdateable()) && (!table.getPk().getCols().contains(col)))
          || (col instanceof TimestampCol
              && (((TimestampCol) col).is(TimestampCol.Auto.APP_INIT_ONLY)
                  || ((TimestampCol) col).is(TimestampCol.Auto.INIT_AND_UPDATE)))) {
        continue;
      }
      // Timestamp columns get TimeColParam, which parses date text itself.
      Param param =
          col instanceof TimestampCol
              ? new TimeColParam(col, this, col.getFullName())
              : new Param(col, this, col.getFullName());
      // Non-nullable columns become required params.
      param = col.isNullable() ? param : param.$req(true);
      parameterList.add(param);
      // The list keeps column order for rendering, while the map serves getParam. Two columns with
      // the same full name would leave only the later one in the map.
      paramMap.put(col.getFullName(), param);
    }
  }

  public String getJSValidation() throws Exception {
    return validator.generateFor(this);
  }

  @Override
  public Param getParam(String paramName) {
    return paramMap.get(paramName);
  }

  @Override
  public String getFormName() throws Exception {
    return "admin_table_update";
  }

  @Override
  public boolean isRequired(Param p) throws Exception {
    return p.isReq();
  }

  @Override
  public ValidationStrategy getStrategy() throws Exception {
    return ValidationStrategy.onsubmit;
  }

  @Override
  public boolean getStripEmptyParams() throws Exception {
    return false;
  }

  @Override
  public List<Param> getParamsList() throws Exception {
    return parameterList;
  }

  private static class TimeColParam extends Param {
    public TimeColParam(Column c, ParamList meta, String name) {
      super(c, meta, name);
      // Default validation is turned off because convFromWebClient parses the value and validates
      // it against the column itself.
      $defaultValidation(false);
    }

    /**
     * Parses text in YYYY_MM_DD_HH_MM_SS format. A CBException passes through unchanged; any other
     * failure becomes PARAM_WRONG_FORMAT for the parameter, with the original exception as its
     * cause.
     */
    protected Timestamp convFromWebClient(String val, String paramName) {
      Timestamp convVal = null;
      try {
        convVal = TimestampCol.conv(DateFmts.YYYY_MM_DD_HH_MM_SS.get(), val, paramName);
      } catch (CBException ex) {
        throw ex;
      } catch (Exception ex) {
        throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(ex);
      }
      // Column rules run only on a value that parsed successfully.
      getCol().validate(convVal, paramName);
      return convVal;
    }
  }
}
