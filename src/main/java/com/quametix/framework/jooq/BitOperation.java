/*
 * jOOQ field for a bitwise AND or OR of two fields, rendered as (a & b) or (a | b). Binding
 * follows render order, operand1 then operand2, so bind values line up with their positions in the
 * SQL.
 */
package com.quametix.framework.jooq;

import java.sql.SQLException;
import java.util.List;

import org.jooq.Attachable;
import org.jooq.BindContext;
import org.jooq.DataType;
import org.jooq.Field;
import org.jooq.RenderContext;
import org.jooq.impl.AbstractField;

public class BitOperation<T> extends AbstractField<T> {

  public enum Action {AND, OR};
  
  private final Field<T> operand1; 
  private final Field<T> operand2;
  private final Action action;
  
  public BitOperation(DataType<T> type, Field<T> operand1, Field<T> operand2, Action action) {
    // Always named "bitoper" and typed by the caller's type rather than by either operand.
    super("bitoper", type);
    this.operand1 = operand1;
    this.operand2 = operand2;
    this.action = action;
  }

  @Override
  public void toSQL(RenderContext context) {
    context.sql("(");
    context.sql(operand1);
    context.sql(" ");
    // Any action other than AND, which can only be OR, renders as |.
    if (action == Action.AND) {
      context.sql("&");
    }
    else {
      context.sql("|");
    }
    context.sql(" ");
    context.sql(operand2);
    context.sql(")");
  }
  
  @Override
  public void bind(BindContext bc) throws SQLException {
    bc.bind(operand1);
    bc.bind(operand2);
  }

  @Override
  public boolean isNullLiteral() {
    return false;
  }

  @Override
  public List<Attachable> getAttachables() {
    // Combines the attachables of both operands through AbstractField's helper.
    return getAttachables(operand1, operand2);
  }

}
