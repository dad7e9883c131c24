/*
 * Wraps any jOOQ field as an aliased column that carries column metadata, so computed expressions
 * can be used like table columns. The metadata is either passed in or built from the field's SQL
 * type, and jqCol links it back to this column. A money flag is set when the metadata is a money
 * column or the wrapped field is a money-typed column. In the second case the source table is kept
 * for getParTable.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.api.InputParam;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.BooleanCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.DateCol;
import com.quametix.framework.metamodel.DoubleCol;
import com.quametix.framework.metamodel.IntegerCol;
import com.quametix.framework.metamodel.LongCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.metamodel.TimestampCol;

import java.sql.Types;

import org.jooq.Field;
import org.jooq.impl.FieldAlias;

public class JQDerivedColumn<T, C extends Column<T, C>> extends FieldAlias<T> implements JQColumn<T, C> {
  

  private C colMeta;
  /**
   * Source table of the value; null unless set by the constructor for a wrapped money column or by
   * $derivedFrom.
   */
  public JQTable derivedFromTbl;     
  private boolean isMoneyCol = false;
    
  
  /**
   * The alias becomes the column name of metadata chosen from the field's SQL type; unsupported
   * types throw.
   */
  public JQDerivedColumn(Field<T> field, String alias) {
    this(field, (C) getColType(field, alias));
  }
  
  public JQDerivedColumn(Field<T> field, C colMeta) {
    // The metadata's column name becomes the alias, so getName returns it.
    super(field, colMeta.getColName());
    this.colMeta = colMeta;
    
    colMeta.jqCol(this);
    // Money metadata takes priority; the wrapped field is inspected only otherwise, and only that
    // path sets derivedFromTbl.
    if (colMeta instanceof BaseMoneyCol) {
      isMoneyCol = true;
    }
    else if (field instanceof JQColumn && ((JQColumn) field).getColMeta() instanceof BaseMoneyCol) {
      isMoneyCol = true;
      derivedFromTbl = ((JQColumn) field).getParTable();
    }
  }


  @Override
  public C getColMeta() {
    return this.colMeta;
  }

  @Override
  public String getFullName() {
    return getName();
  }

  @Override
  public String getParamName(Integer index) {
    // A non-null index is appended after a dot, so name total with index 2 gives total.2; null
    // gives the bare name.
    if(index != null) {
      return getName() + "." + index;
    }
    return getName();
  }
  
  @Override
  public String getAPIParamName(boolean includeTable, Integer index) {
    return InputParam.paramName(this, includeTable, index);
  }
  
  /**
   * Fluent setter that edits the metadata object this column holds, then returns this column for
   * chaining.
   */
  public JQDerivedColumn<T, C> $desc(String desc) {
    getColMeta().$desc(desc);
    return this;
  }

  public JQDerivedColumn<T, C> $derivedFrom(JQTable derivedFromTbl) {
    this.derivedFromTbl = derivedFromTbl;
    return this;
  }

  private static Column getColType(Field field, String colName) {
    // SQL types not listed here, such as CHAR or NUMERIC, throw with both the Java type and the
    // SQL type in the message.
    int sqlType = field.getDataType().getSQLType();
    switch (sqlType) {
      case Types.VARCHAR: return new StringCol(colName);
      case Types.BIGINT: return new LongCol(colName);
      case Types.TIMESTAMP: return new TimestampCol(colName);
      case Types.DATE: return new DateCol(colName);
      case Types.INTEGER: return new IntegerCol(colName);
      case Types.DECIMAL: return new IntegerCol(colName);
      case Types.DOUBLE: return new DoubleCol(colName);
      case Types.BOOLEAN: return new BooleanCol(colName);      
      default: throw new RuntimeException("Add here for type " 
          + field.getType().getName() 
          + " and sql type " 
          + field.getDataType().getSQLType());
    }
  }
  
  @Override
  public JQDerivedColumn asJQCol() {
    return this;
  }

  @Override
  public String tpl() {
    // Template key is "d" plus the name with dots replaced by underscores, so a.b gives da_b.
    return "d" + getName().replace('.', '_');
  }
 
  @Override
  public JQTable getParTable() {
    // Resolves the stored table through asJQTable; null when no source table is set.
    return (this.derivedFromTbl != null) ? this.derivedFromTbl.asJQTable() : null;
  }
  
  /**
   * Sets only the money flag; the metadata and source table are left unchanged.
   */
  public JQDerivedColumn $moneyCol() {
    isMoneyCol = true;
    return this;
  }

  public boolean isMoneyCol() {
    return isMoneyCol;
  }
  
}
