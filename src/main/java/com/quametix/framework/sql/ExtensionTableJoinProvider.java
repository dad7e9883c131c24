/*
 * Supplies a jOOQ join that attaches an extension table to a base table through a generic
 * entity_type and entity_id pair rather than a direct foreign key.
 */
package com.quametix.framework.sql;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTable;

import org.jooq.Condition;
import org.jooq.JoinProvider;
import org.jooq.TableLike;

public class ExtensionTableJoinProvider implements   JoinProvider {

  final JQTable baseTable;
  final JQColumn basePKCol;
  final JQTable extensionTable;
  final JQColumn entityTypeCol;
  final JQColumn entityIdCol;
  final int type;
  
  
  public ExtensionTableJoinProvider(JQTable baseTable, JQTable extensionTable, int type) {
    this.baseTable = baseTable;
    this.extensionTable = extensionTable;
    this.entityTypeCol = (JQColumn)  extensionTable.getMeta().getColumn("entity_type").asJQCol();
    this.entityIdCol = (JQColumn)  extensionTable.getMeta().getColumn("entity_id").asJQCol();
    // The base table's single primary-key column is the value matched against entity_id.
    this.basePKCol = baseTable.getSinglePKCol();
    this.type= type;
  }

  @Override public TableLike<?> getTable() {
    return extensionTable;
  }

  @Override public Condition getJoinCondition() {
    // Matches rows whose entity_type equals the configured type and whose entity_id equals the
    // base key. With type 3, a base row with key 42 joins extension rows holding (3, 42).
    return entityTypeCol.equal(type).and(basePKCol.equal(entityIdCol));
  }
  
 

}
