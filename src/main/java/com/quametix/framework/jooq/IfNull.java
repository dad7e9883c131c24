/*
 * jOOQ field rendering ifnull(result1,result2). Its type is result1's, unless result1 equals
 * SqlUtils.fldConst(null), in which case result2's type is used.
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

/**
 * Both result1 and result2 cannot be null.
 */
public class IfNull<T> extends AbstractField<T> {
  
  private final Field<T> result1;
  private final Field<T> result2;

  public IfNull(Field<T> result1, Field<T> result2) {
    super("ifnull", !result1.equals(SqlUtils.fldConst(null)) ? result1.getDataType() : result2.getDataType());
    this.result1 = result1;
    this.result2 = result2;
  }

  @Override
  public void toSQL(RenderContext context) {
    context.sql("ifnull(");
    context.sql(result1);
    context.sql(",");
    context.sql(result2);
    context.sql(")");
  }
  
  @Override
  public void bind(BindContext bc) throws SQLException {
    // Binds in rendered order, result1 then result2.
    bc.bind(result1);
    bc.bind(result2);
  }
  
  @Override
  public boolean isNullLiteral() {
    return false;
  }

  @Override
  public List<Attachable> getAttachables() {  
    // Combines the attachables of both arguments in argument order.
    List<Attachable> result = new ArrayList<Attachable>();
    result.addAll(getAttachables(result1));
    result.addAll(getAttachables(result2));
    return result;
  }

}
