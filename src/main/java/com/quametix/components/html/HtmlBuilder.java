/*
 * Builds HTML markup as text through chained calls that all append to one shared Appendable, each
 * returning the builder cast to U so a subclass keeps its own type across a chain. A target must
 * be set with createBuf or setOut before anything is written. Attribute helpers skip null values
 * and HTML-escape the rest inside double quotes. Exceptions from appending are passed to
 * GlobalUtil.asRtExp and the result is thrown, so callers never handle checked IO exceptions.
 */
package com.quametix.components.html;

import com.quametix.components.tags.ComponentTag;
import com.quametix.framework.util.GlobalUtil;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class HtmlBuilder<U extends HtmlBuilder> {

  /**
   * Null until createBuf or setOut runs, so the no-argument constructor leaves the builder unable
   * to write.
   */
  private Appendable out;
  /**
   * When false, clas drops every class starting with "cb-" except those starting with "cb-ext-".
   */
  public boolean standardCss = true;

  public HtmlBuilder() {
    this(false);
  }

  public HtmlBuilder(boolean createBuf) {
    if (createBuf) {
      createBuf();
    }
  }

/*-------------------------------------------------------------------
 * Primitives
 *-------------------------------------------------------------------
 */

  public U a(String value) {
    try {
      if (value != null) {
        out.append(value);
      }
      return (U) this;
    } catch (Exception e) {
      throw GlobalUtil.asRtExp(e);
    }
  }

  public U a(char c) {
    try {
      out.append(c);
      return (U) this;
    } catch (Exception e) {
      throw GlobalUtil.asRtExp(e);
    }
  }

  public U attr(String name, Object value) {
    if (value != null) {
      // Name "id" with value "x" writes ` id="x" ` with spaces on both sides, so attributes can be
      // chained without separators; an empty string is still written.
      a(" ").a(name).a("=").qe(value).a(" ");
    }
    return (U) this;
  }

  public U attrs(Map<String, Object> attrs) {
    if (attrs != null && !attrs.isEmpty()) {
      for (Map.Entry<String, Object> e : attrs.entrySet()) {
        if (e.getValue() != null) {
          // The value goes through String.valueOf before escaping, so any non-null object is
          // written as its toString text.
          a(" ").a(e.getKey()).a("=").qe(String.valueOf(e.getValue())).
              a(" ");
        }
      }
    }
    return (U) this;
  }

  public U attr(boolean toggle, String name, Object value) {
    if (toggle) {
      attr(name, value);
    }
    return (U) this;
  }

  public U qe(Object value) {
    try {
      // escapeHtml4 turns a double quote in the value into &quot;, so the value cannot end the
      // quoted attribute early.
      a('"').e(value).a('"');
      return (U) this;
    } catch (Exception e) {
      throw GlobalUtil.asRtExp(e);
    }
  }

  public U js(Object o) {
    if (o != null) {
      // Escapes for a JavaScript string literal but adds no quotes, so the caller supplies them.
      a(StringEscapeUtils.escapeEcmaScript(o.toString()));
    }
    return (U) this;
  }

  public U e(Object value) {
    if (value != null) {
      try {
        out.append(StringEscapeUtils.escapeHtml4(value.toString()));
      } catch (Exception e) {
        throw GlobalUtil.asRtExp(e);
      }
    }
    return (U) this;
  }


/*-------------------------------------------------------------------
 * Tags
 *-------------------------------------------------------------------
 */

  // Writes '<' followed by the tag name and a space; returns null for a null tag

  public U start(String tag) {
    // A chain continuing on this result must check for null first.
    if (tag == null) {
      return null;
    }
    // Leaves the start tag open with a trailing space; the caller adds attributes and the closing
    // '>'.
    a('<').a(tag).a(' ');
    return (U) this;
  }

  public U close(String tag) {
    if (tag != null) {
      a("</").a(tag).a('>');
    }
    return (U) this;
  }

  public U openLink(String click, String cssClass, boolean ajax) {
    // closeLink checks the same click value, so passing the same value to both keeps the anchor
    // tags paired.
    if (click != null) {
      a("<a href=").qe(click).
          clas(cssClass).
          attr(ajax, "ajax", "true").
          a('>');
    }
    return (U) this;
  }

  public U closeLink(String click) {
    if (click != null) {
      a("</a>");
    }
    return (U) this;
  }

  public U openSelect(String name, String id, String cssClass) {
    if (name != null) {
      a("<select name=").qe(name)
          .attr("id", id)
          .clas(cssClass)
          .a(">");
    }
    return (U) this;
  }

  public U closeSelect(String name) {
    if (name != null) {
      a("</select>");
    }
    return (U) this;
  }

  public U openComp(ComponentTag ctag, boolean selfClosing) {
    // closeComp reads the same getTag, and close writes nothing for null, so an untagged component
    // produces no markup at either end.
    if (ctag.getTag() == null) {
      return (U) this; // tag is not generated
    }
    a('<').a(ctag.getTag());
    attr("id", ctag.getId());
    clas(ctag.getCssClass());
    attr("style", ctag.getStyle());
    attr("name", ctag.getParamName());
    // When selfClosing is false the start tag is left without '>' so the caller can add more
    // attributes first.
    if (selfClosing) {
      a('>');
    }
    return (U) this;
  }

  public U clas(ComponentTag tag) {
    // With an empty default, a null class still writes ` class="" `, and a class "big" writes `
    // class=" big" `.
    return clas(tag, "");
  }

  public U clas(ComponentTag tag, String defaultClass) {
    return clas(tag.getCssClass(), defaultClass);
  }

  public U clas(String cssClass, String defaultCls) {
    // Default "btn" with class "big" gives "btn big"; a null class gives just "btn".
    return clas(concat(defaultCls, cssClass));
  }

  public U clas(String cssClass) {
    // A null class skips stripping, and attr then writes nothing.
    attr("class", standardCss || cssClass == null ? cssClass : stripStdCss(cssClass));
    return (U) this;
  }

  public U style(ComponentTag tag) {
    attr("style", tag.getStyle());
    return (U) this;
  }

  public U style(String style) {
    attr("style", style);
    return (U) this;
  }

  public U id(String id) {
    attr("id", id);
    return (U) this;
  }

  public U id(ComponentTag tag) {
    attr("id", tag.getId());
    return (U) this;
  }

  public U name(String name) {
    attr("name", name);
    return  (U) this;
  }

  public U type(String type) {
    attr("type", type);
    return  (U) this;
  }

  public U selected(boolean selected) {
    if (selected) {
      a(" selected ");
    }
    return (U) this;
  }

  public U checked(boolean checked) {
    if (checked) {
      a(" checked ");
    }
    return (U) this;
  }

  public U disabled(boolean disabled) {
    if (disabled) {
      a(" disabled ");
    }
    return (U) this;
  }

  public U value(Object value) {
    attr("value", value);
    return (U) this;
  }

  public U closeComp(ComponentTag componentTag) {
    close(componentTag.getTag());
    return (U) this;
  }

  public U openScript(ComponentTag tag) {
    // Writes a bare script tag without any of the component's attributes.
    if (tag.getTag() == null) {
      return (U) this;
    }
    a("<script>");
    return (U) this;
  }

  public U closeScript(ComponentTag componentTag) {
    a("</script>");
    return (U) this;
  }

  public U genOption(String txt,String value, boolean selected, String desc) {
    // desc becomes the option's class, and only the text is HTML-escaped as element content.
    if (txt != null) {
      a("<option ").
          attr("value", value).
          clas(desc).
          selected(selected).
          a(">").
          e(txt).
          a("</option>");
    }
    return (U) this;
  }

/*-------------------------------------------------------------------
 * Helpers
 *-------------------------------------------------------------------
 */

  public U createBuf() {
    out = new StringBuilder();
    return (U) this;
  }

  public String generate() {
    // Works only when out is the StringBuilder from createBuf; another Appendable set through
    // setOut raises ClassCastException.
    return ((StringBuilder) out).toString();
  }

  public U setOut(Appendable out) {
    this.out = out;
    return (U) this;
  }

  public static String concat(String defaultCls, String givenCls) {
    return (givenCls == null) ? defaultCls : defaultCls.concat(" ").concat(givenCls);
  }

  private String stripStdCss(String cssClass) {
    String[] clss = cssClass.split(" ");
    StringBuilder sb = new StringBuilder();
    for (String cls : clss) {
      // "cb-btn cb-ext-x main" becomes "cb-ext-x main " with a trailing space.
      if (!cls.startsWith("cb-") || cls.startsWith("cb-ext-")) {
        sb.append(cls).append(" ");
      }
    }
    return sb.toString();
  }

}
