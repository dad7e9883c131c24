/*
 * Turns Table metadata into MySQL create-table DDL and generated Java model sources. The fluent
 * chain in createDBModel appends one statement for curTable into createBuf, which only grows, so
 * callers must replace it between tables. createModels drives a full run: it resets the database,
 * executes or stores each table's DDL, rebuilds DDL without auto-increment offsets for
 * SchemaGenerator, writes temporary-table definitions as JSON, then runs the enum scripts and
 * renders the Tables class. Drop statements collect separately in dropBuf until execDropImmediate
 * runs them.
 */
package com.quametix.framework.gen;

import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.ForeignKey;
import com.quametix.framework.metamodel.IndexKey;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TableUtil;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.metamodel.UniqueKey;
import com.quametix.framework.sql.ConnProvider;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.StringJoiner;

import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DBModelCreator {

  private static final Template clsBaseDefn = FreeMarkerUtil.createTemplate("basepojo.fml");
  private static final Template clsDefn = FreeMarkerUtil.createTemplate("pojo.fml");
  private static final Template metaDefn = FreeMarkerUtil.createTemplate("meta.fml");
  private static final Template tablesDefn = FreeMarkerUtil.createTemplate("tables.fml");
  StringBuilder dropBuf = new StringBuilder();
  StringBuilder createBuf = new StringBuilder();
  Table curTable;
  private static final String PADDING = "  ";
  private SchemaGenerator schemaGen = new SchemaGenerator();
  private JSONObject tempDefns = new JSONObject();

  /**
   * Appends one drop statement ending in ';', so several calls form a batch that execDropImmediate
   * runs later.
   */
  private DBModelCreator dropTable(Table t) throws Exception {
    dropBuf.append("drop table if exists ").append(t.getName()).append(";");
    return this;
  }

  private DBModelCreator createTable(boolean isTempTable) throws Exception {
    createBuf.append("create").append((isTempTable ? " temporary" : ""))
        .append(" table ").append(curTable.getName()).append("(");
    return this;
  }

  /**
   * Every column, including the last, is followed by a comma. pk() relies on that comma, while the
   * later constraint methods each start with their own ',\n', so pk must stay directly after the
   * columns.
   */
  private DBModelCreator colDefns() {
    for (Column c: curTable.getCols()) {
      colDefn(c);
      createBuf.append(",");
    }
    return this;
  }

  /**
   * Renders one column line as name, MySQL type, optional '(args)', nullability, default and extra
   * attributes; for example, type varchar with args 64, not nullable and no default gives 'name
   * varchar(64) not null' followed by any extra attributes.
   */
  private DBModelCreator colDefn(Column c) {
    createBuf.append("\n").append(PADDING).append(c.getColName()).append(" ").append(c.getMysqlDataType());
    if (c.getColArguments() != null) {
      createBuf.append("(").append(c.getColArguments()).append(")");
    }
    // && binds tighter than ||, so a timestamp flagged isDBNull is nullable in the database even
    // when the model column is not nullable.
    boolean dbNullable = c.isNullable() || c instanceof TimestampCol && ((TimestampCol) c).isDBNull();
    createBuf.append((dbNullable? " null":" not null"));
    createBuf.append(defaultValuePart(c));
    createBuf.append(c.getAdditionalDBAttrs());
    return this;
  }

  /**
   * Timestamp columns never get a literal default; only INIT_AND_UPDATE ones get the auto-set
   * clause. Other defaults are quoted as text, and Booleans become 1 or 0 first, so a true default
   * yields " default '1'".
   */
  private static String defaultValuePart(Column column) {
    if (column instanceof TimestampCol) {
      TimestampCol tcol = (TimestampCol) column;
      return tcol.is(TimestampCol.Auto.INIT_AND_UPDATE) ?
          " DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP" : "";
    }
    Object defaultValue = column.getDefaultValue();
    if (defaultValue == null)
      return "";
    if (defaultValue instanceof Boolean) {
      defaultValue = intValueOf((Boolean) defaultValue);
    }
    return " default " + inQuotes(defaultValue);
  }

  private static Integer intValueOf(Boolean boolValue) {
    return (boolValue ? 1 : 0);
  }

  private static String inQuotes(Object value) {
    return '\'' + value.toString() + '\'';
  }

  /**
   * Has no leading comma because colDefns left one after the last column.
   */
  private DBModelCreator pk() {
    createBuf.append("\n").append(PADDING).append("constraint ").append("pk_").append(curTable.getName())
        .append(" primary key").append(this.columnsAsCsv(curTable.getPk().getCols()));
    return this;
  }

  private DBModelCreator fkList() {
    List<ForeignKey> fkList = curTable.getForeignKeys();
    for (ForeignKey fk: fkList) {
      if (!fk.pseudo()) {
        fk(fk);
      }
    }
    return this;
  }

  /**
   * Pseudo foreign keys get no constraint, only an index with the 'fk' prefix, and only when no
   * existing key already covers their columns.
   */
  private DBModelCreator pseudoFKList() {
    for (ForeignKey fk: curTable.getForeignKeys()) {
      if (fk.pseudo() && !isAlreadyIndexed(fk)) { //avoid creating index which is anyway created
        index("fk", fk.getColumns());
      }
    }
    return this;
  }

  /**
   * Checks whether the FK columns are a leading prefix of the primary key, a unique key, a real FK
   * or an index. A comma is added to both sides so whole names are compared: fk (a) against pk
   * (a,b) matches because 'a,b,' starts with 'a,', but against uk (ab) it does not, because 'ab,'
   * does not start with 'a,'.
   */
  private boolean isAlreadyIndexed(ForeignKey fk) { //TODO cache it
    String fkCols = this._asCsv(fk.getColumns()) + ",";
    String pkCols = this._asCsv(curTable.getPk().getCols()) + ",";
    if (pkCols.startsWith(fkCols)) {
      return true;
    }
    for (UniqueKey uk: curTable.getUniqueKeys()) {
      String ukCols = this._asCsv(uk.getCols()) + ",";
      if (ukCols.startsWith(fkCols)) {
        return true;
      }
    }
    for (ForeignKey existingFk: curTable.getForeignKeys()) {
      if (existingFk.pseudo()) continue;
      String existingFkCols = this._asCsv(existingFk.getColumns()) + ",";
      if (existingFkCols.startsWith(fkCols)) {
        return true;
      }
    }
    for (IndexKey indexes: curTable.getIndexes()) {
      String idxCol = _asCsv(indexes.getCols()) + ",";
      if (idxCol.startsWith(fkCols)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Real foreign keys always get ON DELETE CASCADE, so deleting a parent row also deletes its
   * child rows.
   */
  private void fk(ForeignKey fk) {
    createBuf.append(",\n").append(PADDING).append("constraint ")
        .append(constraintName("fk", curTable.getName(), fk.getColumns())).append(" foreign key ")
        .append(this.columnsAsCsv(fk.getColumns())).append(" references ")
        .append(fk.getParentTable().getName()).append(columnsAsCsv(fk.getParentColumns()))
        .append(" on delete cascade");
  }



  private DBModelCreator ukList() {
    List<UniqueKey> ukList = curTable.getUniqueKeys();
    for(int i = 0; i < ukList.size(); i++) {
      UniqueKey uk = ukList.get(i);
      uk(uk);
    }
    return this;
  }

  private void uk(UniqueKey uk) {
    // A constraint name set on the key takes priority; otherwise the name is derived as
    // uk_<table>_<cols>.
    String constraintName = !Objects.isNull(uk.getConstName()) ? uk.getConstName() : constraintName("uk", curTable.getName(), uk.getCols());
    createBuf.append(",\n").append(PADDING).append("constraint ")
        .append(constraintName).append(" unique key ")
        .append(columnsAsCsv(uk.getCols()));
  }

  private DBModelCreator indexList() {
    for(IndexKey index: curTable.getIndexes()) {
      index("k", index.getCols());
    }
    return this;
  }

  /**
   * Used both for declared indexes (prefix 'k') and for pseudo foreign keys (prefix 'fk'), and
   * shares constraintName's length check.
   */
  private void index(String prefix, List<? extends Column> cols) {
    createBuf.append(",\n").append(PADDING).append("index ").append(constraintName(prefix, curTable.getName(), cols))
        .append(" ").append(columnsAsCsv(cols));
  }

  /**
   * Joins the prefix, table and column names with underscores; for example, fk, orders and
   * [customer_id] give 'fk_orders_customer_id'. A name of 64 characters or more fails the assert.
   */
  public static String constraintName(String prefix, String tableName, List<? extends Column> columns) {
    StringBuilder buff = new StringBuilder();
    buff.append(prefix).append('_').append(tableName);
    for (Column col: columns) {
      buff.append('_');
      buff.append(col.getColName());
    }
    String name = buff.toString();
    GlobalUtil.assert_(name.length() < 64, "Constraint name " + name + " is greater than 64 chars (" + name.length() + ")");
    return name;
  }

  private String columnsAsCsv(List<? extends Column> columns) {
    return "(" + _asCsv(columns) + ")";
  }

  private String _asCsv(List<? extends Column> columns) {
    StringJoiner buff = new StringJoiner(",");
    for (Column col: columns) {
      buff.add(col.getColName());
    }
    return buff.toString();
  }


  /**
   * Closes the column list and adds the engine. When segmentForAutoId is set on an auto-keyed
   * table, ids start at index times one billion, so index 3 starts at 3000000000. The long literal
   * keeps that product from overflowing int.
   */
  private DBModelCreator engine(boolean segmentForAutoId) throws IOException {
    createBuf.append("\n)engine=").append(curTable.getEngine());
    if (segmentForAutoId && curTable.isAutoGenKey()) {
      String autoIncrPart = " AUTO_INCREMENT=" + curTable.index() * 1000000000L ;
      createBuf.append(autoIncrPart);
    }
    createBuf.append(";");
    return this;
  }

  /**
   * Uses the dev-mode flag to decide on segmentation, logs the DDL and regenerates the Java
   * sources. It does not clear createBuf.
   */
  void createDefn(Table tbl) throws Exception {
    curTable = tbl;
    createDBModel(GlobalUtil.isServerInDevMode(), tbl.isTempTable());
    GlobalUtil.log(createBuf);
    createJavaModel();
  }

  void createDefnForSchemaFile(Table tbl) throws Exception {
    curTable = tbl;
    createDBModel(false, tbl.isTempTable());
  }

  private void createDBModel(boolean segmentForAutoId, boolean isTempTable) throws Exception {
    createTable(isTempTable)
        .colDefns()
        .pk()
        .ukList()
        .fkList()
        .indexList()
        .pseudoFKList()
        .engine(segmentForAutoId);
  }

  /**
   * The base and meta classes are rewritten on every run, but the model class is written only if
   * its file does not exist yet, so edits made to that file are kept.
   */
  private void createJavaModel() throws Exception {
    String basepojo = FreeMarkerUtil.genTemplate(curTable, clsBaseDefn);
    JavaGenUtil.write(JavaGenUtil.getBaseModelsDir(), curTable.getBaseModelClassName(), "java", basepojo);
    //Generate meta classes
    String meta = FreeMarkerUtil.genTemplate(curTable, metaDefn);
    JavaGenUtil.write(JavaGenUtil.getMetaModelsDir(), curTable.getMetaClassName(), "java", meta);
    if (!JavaGenUtil.getModelFile(curTable.getModelClassName() + ".java").exists()) {
      String pojo = FreeMarkerUtil.genTemplate(curTable, clsDefn);
      JavaGenUtil.write(JavaGenUtil.getModelsDir(), curTable.getModelClassName(), "java", pojo);
    }
  }

  public void createModels(List<Table> tables, String schemaFileName) throws Exception {
    GlobalUtil.log("new meta models are  - " + tables);

    ConnectionUtil.resetDB(ConnProvider.dbUrl());
    for (Table table: tables) {
      GlobalUtil.log("Creating for " + table.getFullName());
      createDefn(table);
      // Temporary tables are not created here; their DDL is stored by name and written to
      // TableUtil.tempTabJson. Tables that need no schema get only Java sources.
      if (table.isTempTable()) {
        tempDefns.put(table.getName(), createBuf.toString());
      } else if (table.isSchemaReqd()) {
        ConnectionUtil.update(createBuf.toString());
      }
      // Replaced for each table because every builder step appends to createBuf.
      createBuf = new StringBuilder();
    }
    // second pass builds the schema file without the dev-mode auto increment offsets
    for (Table table: tables) {
      if (table.isSchemaReqd() && !table.isTempTable()) {
        createDefnForSchemaFile(table);
        schemaGen.tableCreated(createBuf.toString());
        createBuf = new StringBuilder();
      }
    }
    schemaGen.generateSchemaFile(schemaFileName);
    FileUtils.writeStringToFile(new File(TableUtil.tempTabJson), tempDefns.toString());
    genEnums(tables);
    createStaticImportFile(tables);
  }

  public void genEnums(List<Table> tables) throws Exception {
    // Statements in enum_utils.sql are separated by '###'; each piece is trimmed and blank pieces
    // are skipped.
    String s = FileUtils.readFileToString(new File(Env.inst.BASE_DIR + "/db/enum_utils.sql"));
    String[] sqls = s.split("###");
    for (String sql: sqls) {
      sql = StringUtils.stripToEmpty(sql);
      if (!sql.isEmpty()) ConnectionUtil.update(sql);
    }
    StringBuilder buf = new StringBuilder();
    buf.append("insert into cbenums values");
    boolean first = true;
    for (Table table: tables) {
      if (!table.isSchemaReqd()) {
        continue;
      }
      for(Column col: table.getCols()) {
        if (!(col instanceof EnumColumn)) {
          continue;
        }
        for (EnumEntry entry : ((EnumColumn) col).getEntries()) {
          if (!first)
            buf.append(',');
          first = false;
          buf.append("('").append(col.getFullName()).append("',").append(entry.getValue())
              .append(",'").append(entry.getName_()).append("')");
        }
      }
    }
  }

  public void createStaticImportFile(List<Table> tables) throws Exception {
    HashMap hm = new HashMap();
    hm.put("tables", tables);
    hm.put("appPkg", Env.inst.APP_PKG);
    String content = FreeMarkerUtil.genTemplate(hm, tablesDefn);
    JavaGenUtil.write(JavaGenUtil.getModelsDir(), "Tables", "java", content);
  }

  /**
   * Runs every drop collected since the last call as one update, then clears the buffer.
   */
  public void execDropImmediate() throws Exception {
    GlobalUtil.log("executing query - " + dropBuf.toString());
    ConnectionUtil.update(dropBuf.toString());
    dropBuf = new StringBuilder();
  }

  /**
   * Returns all of createBuf after this table's DDL has been appended, with the same segmentation
   * as createDefn.
   */
  public String getTableSchema(Table tbl) throws Exception {
    curTable = tbl;
    createDBModel(GlobalUtil.isServerInDevMode(), tbl.isTempTable());
    return createBuf.toString();
  }
}
