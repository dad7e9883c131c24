package com.quametix.framework.metamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UniqueKey {
  
  private List<Column> columns = new ArrayList<>();
  
  /**
   * The list wraps the array, so it stays fixed-size.
   */
  public UniqueKey(Column... columnsArr) {
    this(Arrays.asList(columnsArr));
  }
  
  /**
   * The caller's list is kept as is, not copied.
   */
  public UniqueKey(List<Column> columns) {
    this.columns = columns;
  }
  
  public List<Column> getCols() {
    return columns;
  }

  private String constName;

  /** The constraint name, or null to have one generated from the columns. */
  public String getConstName() {
    return constName;
  }
  
  
  
}
