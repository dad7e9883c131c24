/*
 * Accumulates generated source text in one StringBuilder through chainable append helpers.
 * Indentation is kept as a stack of sizes whose sum sets a cached string of spaces. nl writes that
 * string after each newline. openBlock writes '{' and pushes a size, and closeBlock pops it before
 * writing the newline and '}', so each closeBlock needs an earlier openBlock or addIndent. Popping
 * an empty stack throws IndexOutOfBoundsException.
 */
package com.quametix.framework.gen.builders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodeGenBuffer {
  public StringBuilder buf;
  private List<Integer> indents = new ArrayList<Integer>(3);
  private int curIndentSize = 0;
  /**
   * Rebuilt by createIndent on every push or pop, so nl never has to recompute it.
   */
  private String ident = "";

  public CodeGenBuffer(int size) {
    buf = new StringBuilder(size);
  }

  public CodeGenBuffer a(boolean check, String content) {
    if (check) {
      buf.append(content);
    }
    return this;
  }

  public CodeGenBuffer a(String content) {
    buf.append(content);
    return this;
  }

  public CodeGenBuffer quot(String content) {
    return a('"').a(content).a('"');
  }

  public CodeGenBuffer nl(String content) {
    // The indent comes after the newline, so a change of indentation only affects lines started
    // after it.
    return a('\n').a(ident).a(content);
  }

  public CodeGenBuffer nl() {
    return a('\n').a(ident);
  }

  public CodeGenBuffer mStart(String methodName) {
    return a('.').a(methodName).a('(');
  }

  public CodeGenBuffer mStartList(String methodName, String operator) {
    // Example: mStartList("items", "add") appends .items().add( and leaves the call open.
    return a('.').a(methodName).a("().").a(operator).a('(');
  }

  public CodeGenBuffer a(char c) {
    buf.append(c);
    return this;
  }

  public CodeGenBuffer addIndent(int size) {
    curIndentSize += size;
    indents.add(size);
    createIndent();
    return this;
  }

  private void createIndent() {
    char[] arr = new char[curIndentSize];
    Arrays.fill(arr, ' ');
    ident = new String(arr);
  }

  public CodeGenBuffer popIndent() {
    Integer identSize = indents.remove(indents.size() - 1);
    curIndentSize -= identSize;
    createIndent();
    return this;
  }

  public CodeGenBuffer openBlock() {
    return openBlock(2);
  }

  public CodeGenBuffer openBlock(int indentSize) {
    a('{').addIndent(indentSize);
    return this;
  }

  public CodeGenBuffer closeBlock() {
    // Popping before nl puts '}' at the enclosing level: after openBlock() at indent 0, closeBlock
    // writes "\n}" with no spaces.
    popIndent().nl().a('}');
    return this;
  }

  public String toString() {
    return buf.toString();
  }
}
