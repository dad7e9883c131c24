package com.quametix.components.html;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one rendered element of a table (a row or a cell): its tag, value, link, classes,
 * style, and text before and after the value. reset() brings it back to its defaults before the
 * next row, and a Renderer may leave an element out with setRendered(false).
 */
public abstract class Renderable<T extends Renderable> {

    private String tag;
    private String defaultClass;
    private String defaultStyle;
    private String value;
    private String link;
    private String prefix;
    private String suffix;
    /**
     * Rendered unless a Renderer turns it off; reset turns it back on.
     */
    private boolean rendered = true;
    /**
     * Final and cleared in place by reset, so each row starts with no added classes.
     */
    private final List<String> cssClasses = new ArrayList<String>();

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setDefaultClass(String defaultClass) {
        this.defaultClass = defaultClass;
    }

    public void setDefaultStyle(String defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The value as shown; by default the value itself. */
    public String getDisplayValue() {
        return value;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public T setPrefix(String prefix) {
        this.prefix = prefix;
        // The unchecked cast assumes T is the subclass itself, so calls can be chained.
        return (T) this;
    }

    public String getPrefix() {
        return prefix;
    }

    public T setSuffix(String suffix) {
        this.suffix = suffix;
        return (T) this;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    public boolean isRendered() {
        return rendered;
    }

    public T addCssClass(String cssClass) {
        cssClasses.add(cssClass);
        return (T) this;
    }

    /** The default class and the added ones, separated by spaces; null when there are none. */
    public String getCssClasses() {
        List<String> all = new ArrayList<String>();
        if (defaultClass != null) {
            all.add(defaultClass);
        }
        all.addAll(cssClasses);
        // E.g. default "cell" and added "odd" give "cell odd".
        return all.isEmpty() ? null : String.join(" ", all);
    }

    public String getStyle() {
        return defaultStyle;
    }

    /**
     * Clears only the per-row state; tag, default class and default style stay for the next row.
     */
    public void reset() {
        value = null;
        link = null;
        prefix = null;
        suffix = null;
        rendered = true;
        cssClasses.clear();
    }
}
