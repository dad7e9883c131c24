/*
 * Builds SQL text for one Table by appending fragments to strBuf through chained calls, and
 * toString returns the result. Assignments and criteria use '=?' placeholders, so callers must
 * bind parameters in the order the columns were appended. A filter string names a boolean Column
 * method, which is called reflectively to choose the columns for inserts and updates.
 */
package com.quametix.framework.gen;

import com.quametix.framework.metamodel.AutoIdCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.Table;

import java.lang.reflect.Method;
import java.util.List;

public class SqlGen {

  StringBuilder strBuf  = new StringBuilder(500);
  Table tbl;

  public SqlGen(Table tbl) {
    this.tbl = tbl;
  }

  private void appendSegmentCol() throws Exception {
    if (tbl.getSegmentCol() == null) {
      return;
    }
    a(" and ");
    criteria(tbl.getSegmentCol());
  }

  private void appendDelFlagCol() throws Exception {
    if (tbl.getDelFlagCol() == null) {
      return;
    }
    // Adds two placeholders. Binding 0 to the second makes '0=?' true, so rows match whatever the
    // flag holds; any other value keeps only rows whose flag is null or equal to the first
    // parameter.
    a(" and (").c(tbl.getDelFlagCol()).a(" is null or ").c(tbl.getDelFlagCol()).a("=?").a(" or 0=?) ");
  }

  /**
   * Yields criteria such as t.id=? and t.seg=? and then the delete-flag group; the segment and
   * flag parts appear only when the table has those columns.
   */
  public SqlGen pkCriteria() throws Exception {
    boolean first = true;
    for(Column c: tbl.getPk().getCols()) {
      if (!first) {
        a(" and ");
      }
      first = false;
      criteria(c);
    }
    appendSegmentCol();
    appendDelFlagCol();
    return this;
  }

  public SqlGen update(List<Column> cols, String filterStr) throws Exception {
    Method filterM = getColMethod(filterStr);
    boolean first = true;
    for(Column c: cols) {
      if (!filter(c, filterM)) {
        continue;
      }
      if (!first) {
        a(",");
      }
      first = false;
      update(c);
    }
    return this;
  }

  /**
   * Assigns every column except AutoIdCol ones.
   */
  public SqlGen update(List<Column> cols) throws Exception {
    boolean first = true;
    for(Column c: cols) {
      if (c instanceof AutoIdCol) {
        continue;
      }
      if (!first) {
        a(",");
      }
      first = false;
      update(c);
    }
    return this;
  }

  // appends the column qualified by its table name
  public SqlGen c(Column c) throws Exception {
    strBuf.append(" ").append(c.parMeta.getName()).append(".").append(c.getColName());
    return this;
  }

  public SqlGen criteria(Column c) throws Exception {
    c(c).a("=?");
    return this;
  }

  public SqlGen update(Column c) throws Exception {
    c(c).a("=?");
    return this;
  }

  /**
   * A null or empty filter means no filtering. Otherwise the name returned by
   * JavaGenUtil.getBoolMethod must match a public no-argument Column method, or
   * NoSuchMethodException is thrown.
   */
  private static Method getColMethod(String filter) throws NoSuchMethodException {
    if (filter == null || filter.isEmpty()) {
      return null;
    }
    Method m = Column.class.getMethod(JavaGenUtil.getBoolMethod(filter));
    return m;
  }

  private static boolean filter(Column c, Method filter) throws Exception {
    if (filter == null) {
      return true;
    }
    return (Boolean) filter.invoke(c);
  }

  // appends raw text
  public SqlGen a(String content) {
    strBuf.append(content);
    return this;
  }

  public SqlGen insertSql() throws Exception {
    return a("insert into  ").a(tbl.getName())
        .a(" set ").update(tbl.getCols(), "createable");
  }

  public SqlGen insertAllColsSql() throws Exception{
    return a("insert into  ").a(tbl.getName())
            .a(" set ").update(tbl.getCols());
  }
  public SqlGen updateSql() throws Exception {
    return a("update ").table()
         .a(" set ").update(tbl.getCols(), "updateable");
  }

  /**
   * Createable columns fill the insert part and updateable columns fill the ON DUPLICATE KEY
   * UPDATE part, so their placeholders are bound in that order.
   */
  public SqlGen insertOrUpdateSql() throws Exception {
    return a("insert into  ").table().a(" set ")
        .update(tbl.getCols(), "createable")
        .a(" on duplicate key ")
        .a(" update ")
        .update(tbl.getCols(), "updateable");
  }

  @Override
  public String toString() {
    return strBuf.toString();
  }

  public SqlGen where() throws Exception {
    return a(" where ");
  }

  public SqlGen from() throws Exception {
    return a(" from ");
  }
  public SqlGen table() throws Exception {
    return a(tbl.getTableName());
  }
}
