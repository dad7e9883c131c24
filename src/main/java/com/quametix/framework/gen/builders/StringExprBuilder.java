/*
 * The quoteOpened flag lets consecutive literal parts share one quoted run, and a variable part
 * closes it first; toString closes any open quote before returning, so later appends start outside
 * quotes.
 */
package com.quametix.framework.gen.builders;

/*
 Builds a string expression of quoted literal parts and variable parts joined by joinStr.
 */
public class StringExprBuilder {
  private StringBuilder buf = new StringBuilder();
  private boolean quoteOpened = false;
  private String plus = "";

  private String joinStr;

  public StringExprBuilder(String joinStr) {
    this.joinStr = joinStr;
  }

  public StringExprBuilder stringPart(String s) {
    if (!quoteOpened) {
      buf.append(plus).append('"');
      quoteOpened = true;
    }
    buf.append(s);
    return this;
  }

  public StringExprBuilder varPart(String s) {
    if (quoteOpened) {
      // Example with joinStr " + ": stringPart("a"), varPart("x"), stringPart("b") builds "a" + x
      // + "b". The closing quote and joiner are written here, and plus makes the next literal part
      // start with the joiner.
      plus = joinStr;
      buf.append('"').append(plus);
      quoteOpened = false;
    }
    buf.append(s);
    return this;
  }

  public StringExprBuilder a(String s) {
    buf.append(s);
    return this;
  }

  public StringExprBuilder a(char s) {
    buf.append(s);
    return this;
  }

  public void finished() {
    if (quoteOpened) {
      buf.append('"');
      quoteOpened = false;
    }
  }

  public String toString() {
    finished();
    return buf.toString();
  }
}
