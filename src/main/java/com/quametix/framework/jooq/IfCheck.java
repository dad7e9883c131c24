/*
 * jOOQ field rendering if(condition,result1,result2), a three-argument conditional function.
 * Binding and attachables follow the same order as rendering: condition, result1, result2.
 */
package com.quametix.framework.jooq;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jooq.Attachable;
import org.jooq.BindContext;
import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.RenderContext;
import org.jooq.impl.AbstractField;

public class IfCheck<T> extends AbstractField<T> {

  private final Condition condition; 
  private final Field<T> result1;
  private final Field<T> result2;

  public IfCheck(Condition condition, Field<T> result1, Field<T> result2) {
    // The type comes from result1 unless result1 equals SqlUtils.fldConst(null); in that case
    // result2's type is used, so a null first branch does not decide the type.
    super("if", !result1.equals(SqlUtils.fldConst(null)) ? result1.getDataType() : result2.getDataType());
    this.condition = condition;
    this.result1 = result1;
    this.result2 = result2;
  }

  @Override
  public void toSQL(RenderContext context) {
    context.sql("if(");
    context.sql(condition);
    context.sql(",");
    context.sql(result1);
    context.sql(",");
    context.sql(result2);
    context.sql(")");
  }
  
  @Override
  public void bind(BindContext bc) throws SQLException {
    // Bind order must match the order rendered in toSQL so each placeholder gets its own value.
    bc.bind(condition);
    bc.bind(result1);
    bc.bind(result2);
  }
  
  @Override
  public boolean isNullLiteral() {
    return false;
  }
  
  @Override
  public List<Attachable> getAttachables() {  
    List<Attachable> result = new ArrayList<Attachable>();
    result.addAll(getAttachables(condition));
    result.addAll(getAttachables(result1));
    result.addAll(getAttachables(result2));
    return result;
  }

}
