/*
 * Column-oriented in-memory table: an ordered list of column names plus a map from each name to
 * its list of values. Rows are assembled on demand by reading the same index from every column.
 * The row count is not computed from the data. It is set to the size of the most recently added
 * column's list and incremented by addRow, so columns need to be added before rows and kept at
 * equal length.
 */
package com.quametix.framework.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleTableModel {

  private List<String> columns = new ArrayList<String>();
  private Map<String,List> data = new HashMap<String, List>();
  private int rowCount;

  public void addColumns(List<String> columnNames) throws Exception {
    for (String colName : columnNames) {
      addColumn(colName);
    }
  }

  public void addColumn(String colName) {
    addColumn(colName, new ArrayList());
  }

  public void addColumn(String colName, List colData) {
    addColumn(columns.size(), colName, colData);
  }

  /**
   * Duplicate names are rejected. The new column is inserted at index, shifting later ones right,
   * and the size of its list becomes the row count.
   */
  public void addColumn(int index, String colName, List colData) {
    if (data.containsKey(colName)) {
      throw new IllegalArgumentException("column already present");
    }
    columns.add(index, colName);
    data.put(colName, colData);
    rowCount = colData.size();
  }

  public boolean isColumnPresent(String colName) {
    return columns.contains(colName);
  }

  /**
   * The row count is left unchanged.
   */
  public void removeColumn(String colName) {
        columns.remove(colName);
        data.remove(colName);
    }

  public List<String> getColumns() {
    return columns;
  }

  public int getColumnCount() {
    return columns.size();
  }

  public String getColumnName(int idx) {
    return columns.get(idx);
  }

  public int getColumnIndex(String columnName) {
    return columns.indexOf(columnName);
  }

  public List getColumnData(String columnName) {
    return data.get(columnName);
  }


  /**
   * Value i goes to column i. A row shorter than the column list leaves later columns one value
   * short, and a longer row fails once columns.get runs past the end.
   */
  public void addRow(List rowData) {
    if(rowData == null){
      throw new IllegalArgumentException("row data cannot be null");
    }
    for (int i = 0; i < rowData.size(); i++) {
      addColumnData(columns.get(i), rowData.get(i));
    }
    rowCount++;
  }

  public int getRowCount() {    
    return rowCount;
  }

  public List<Object> getRowData(int index) {
    List<Object> rowData = new ArrayList<Object>();
    for(String column: columns){
      // Every column list must hold at least index+1 values, or this throws
      // IndexOutOfBoundsException.
      rowData.add(data.get(column).get(index));
    }
    return rowData;
  }

  private void addColumnData(String colName, Object colValue) {
    if(!columns.contains(colName)){
      throw new IllegalArgumentException("no such column present in the model");
    }
    data.get(colName).add(colValue);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName());
    sb.append("[").append(columns).append(data).append("]");
    return sb.toString();
  }

  /**
   * Walks rows from 0 up to the row count, which is read again at each hasNext call, and returns
   * each row as a new list from getRowData.
   */
  class RowIterator implements Iterator {

    private SimpleTableModel model;
    private int idx = 0;

    public RowIterator(SimpleTableModel tableModel) {
      this.model = tableModel;
    }

    @Override public boolean hasNext() {
      return idx < model.getRowCount();
    }

    @Override public List next() {
      return model.getRowData(idx++);

    }

    @Override public void remove() {
      throw new UnsupportedOperationException("Not supported yet.");
    }
  }
}
