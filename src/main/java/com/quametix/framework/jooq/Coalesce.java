/*
 * jOOQ field rendering coalesce(v1,v2,...) over any number of fields, typed by the first one.
 * Rendering, binding and attachables all walk the array in the same order.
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

public class Coalesce<T> extends AbstractField<T> {

  private final Field<T>[] values; 

  
  public Coalesce(Field<T>... values) {
    // At least one field is required, because an empty argument list makes values[0] throw.
    super("coalesce", values[0].getDataType());
    this.values = values;
  }

  @Override
  public void toSQL(RenderContext context) {
    context.sql("coalesce(");
    // The first flag puts commas only between items, so three fields give coalesce(a,b,c).
    boolean first = true;
    for (Field<T> field : values) {
      if (!first) {
        context.sql(",");
      }
      context.sql(field);
      first = false;
    }
    context.sql(")");
  }
  
  @Override
  public void bind(BindContext bc) throws SQLException {
    for (Field<T> field : values) {
      bc.bind(field);
    }
  }
  
  @Override
  public boolean isNullLiteral() {
    return false;
  }

  @Override
  public List<Attachable> getAttachables() {
    List<Attachable> result = new ArrayList<Attachable>();
    for (Field<T> field : values) {
      result.addAll(getAttachables(field));
    }
    return result;
  }
}
