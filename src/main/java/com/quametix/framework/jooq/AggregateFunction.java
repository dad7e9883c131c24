/*
 * jOOQ field that renders a named function over one field, so funcName "max" gives max(<field
 * SQL>), and takes its data type from that field. Binding and attachables both delegate to the
 * wrapped field.
 */
package com.quametix.framework.jooq;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jooq.Attachable;
import org.jooq.BindContext;
import org.jooq.Field;
import org.jooq.RenderContext;
import org.jooq.impl.AbstractField;

/*
 * A sample aggregate function 
 */
public class AggregateFunction<T> extends AbstractField<T> {

  private final Field field; 
  private final String funcName;
  
  public AggregateFunction(String funcName, Field field) {
    super(funcName, field.getDataType());
    this.field = field;
    this.funcName = funcName;
  }

  @Override
  public void toSQL(RenderContext context) {    
    // funcName is written into the SQL as given, with the field's own rendering inside the
    // parentheses.
    context.sql(funcName).sql("(").sql(field).sql(")");
  }
  
  @Override
  public void bind(BindContext bc) throws SQLException {
    // Binds only the wrapped field, matching the single field rendered by toSQL.
    bc.bind(field);   
  }

  // Currently jooq renders a field object which has 
  // this return true as null instead of bind variable
  @Override
  public boolean isNullLiteral() {
    return false;
  }

  @Override
  public List<Attachable> getAttachables() {
    // The wrapped field is the only entry, added through a raw List cast.
    List<Attachable> result = new ArrayList<Attachable>();
    ((List) result).add(field);
    return result;
  }

}
