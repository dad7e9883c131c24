/*
 * Collects code-generation state for one action: imports, init-code maps and column pairs. It
 * starts in runtime mode, where addImport does nothing. initForCodeGen switches to generation mode
 * and allocates the collections, so it must run before addInitCode or addPathComp.
 */
package com.quametix.framework.gen;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionCodeHelper {
  
  boolean isRuntime = true;
  private List<String> imports;
  
  private List<Map> initCode;
  
  public Map<Column, Column> pathComps;
  
  public void initForCodeGen() {
    isRuntime = false;
    imports = new ArrayList<String>();
    initCode = new ArrayList<Map>();
    pathComps = new HashMap<Column, Column>();
  }

  public List<String> getImports() {
    return imports;
  }
  
  public void addImport(String className) {
    if(isRuntime) return;
    imports.add(className);   
  }
  
  public boolean isRuntime() {
    return isRuntime;
  }
  
  public void addInitCode( Map code) {
    initCode.add(code);
  }
  
  public List<Map> getInitCode() {
    return initCode;
  }
  
  /**
   * Keyed by the query column's metadata, so a repeated key replaces the earlier value column.
   */
  public void addPathComp(ColumnWrap qcol, ColumnWrap valCol) {
    pathComps.put(qcol.getColMeta(), valCol.getColMeta());
  }
  
}
