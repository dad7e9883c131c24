package com.quametix.components.tldgen;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a tag in a TLD: its name, Java type and whether it is required. Two attributes
 * are equal when their names are, so a tag holds one attribute of a name.
 */
public class TLDAttr implements Cloneable {

    private final String name;
    /**
     * String unless type(...) sets another class name.
     */
    private String type = String.class.getName();
    private boolean required = false;

    public TLDAttr(String name) {
        this.name = name;
    }

    public static TLDAttr tattr(String name) {
        return new TLDAttr(name);
    }

    /** Flattens single attributes and attribute arrays into one array, in order. */
    public static TLDAttr[] combine(Object... attrs) {
        List<TLDAttr> l = new ArrayList<TLDAttr>();
        for (Object o : attrs) {
            if (o instanceof TLDAttr[]) {
                for (TLDAttr a : (TLDAttr[]) o) {
                    l.add(a);
                }
            } else {
                // Any other element fails with a ClassCastException; a null element is kept as
                // null.
                l.add((TLDAttr) o);
            }
        }
        return l.toArray(new TLDAttr[l.size()]);
    }

    public TLDAttr required(boolean required) {
        this.required = required;
        return this;
    }

    public TLDAttr type(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy, but every field is a string or a boolean, so changing the copy's
            // type or required leaves the original as it is.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Type and required are ignored, so two attributes of one name with different types are
        // equal.
        return obj instanceof TLDAttr && ((TLDAttr) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
