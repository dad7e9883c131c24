/*
 * Joins parameters with commas: $param puts a comma before every parameter after the first, while
 * $a appends raw text without counting it.
 */
package com.quametix.framework.gen.builders;

public class ParamGenBuilder {
  StringBuilder buf = new StringBuilder();
  int paramCount = 0;

  public ParamGenBuilder $param(String param) {
    nextParam();
    buf.append(param);
    return this;
  }

  public ParamGenBuilder $a(String val) {
    buf.append(val);
    return this;
  }

  private void nextParam() {
    if (paramCount > 0) {
      buf.append(',');
    }
    paramCount++;
  }

  @Override
  public String toString() {
    return buf.toString();
  }

}
