/*
 * Supplies a jOOQ join that attaches the extension table to the base table wherever their email
 * columns hold equal values.
 */
package com.quametix.framework.sql;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTable;

import org.jooq.Condition;
import org.jooq.JoinProvider;
import org.jooq.TableLike;

public class SspUserEmailJoinProvider implements   JoinProvider {

  final JQTable baseTable;
  final JQTable extensionTable;
  final JQColumn baseEmailCol;
  final JQColumn extensionEmailCol;


  public SspUserEmailJoinProvider(JQTable baseTable, JQTable extensionTable) {
    this.baseTable = baseTable;
    this.extensionTable = extensionTable;
    // Both tables must define a column named email. The lookups happen once here, and the columns
    // are reused for every join condition.
    this.baseEmailCol = (JQColumn)  baseTable.getMeta().getColumn("email").asJQCol();
    this.extensionEmailCol = (JQColumn)  extensionTable.getMeta().getColumn("email").asJQCol();
  }

  @Override public TableLike<?> getTable() {
    return extensionTable;
  }

  @Override public Condition getJoinCondition() {
    return baseEmailCol.equal(extensionEmailCol);
  }



}
