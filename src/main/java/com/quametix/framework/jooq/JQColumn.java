/*
 * Column contract that joins a jOOQ Field with a ColumnWrap holding metadata of type C, adding
 * naming helpers and access to the owning table.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;

import org.jooq.Field;

public interface JQColumn<T, C extends Column<T, ? extends Column>> extends Field<T>, ColumnWrap<T, C> {

  public String getFullName();
  public String getParamName(Integer index);
  public String getAPIParamName(boolean includeTable, Integer index);
  public String tpl();
  public JQTable getParTable();
  
}
