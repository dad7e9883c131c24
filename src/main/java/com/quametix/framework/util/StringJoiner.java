package com.quametix.framework.util;

/**
 * Joins values with a delimiter; a null value is written as the null text (by default "null").
 */
public class StringJoiner {

    private final String delim;
    private final String nullText;
    private final StringBuilder buf = new StringBuilder();
    private boolean first = true;

    public StringJoiner(String delim) {
        this(delim, "null");
    }

    public StringJoiner(String delim, String nullText) {
        this.delim = delim;
        this.nullText = nullText;
    }

    /**
     * The delimiter goes before every value but the first. With no add() call, toString() gives an
     * empty string.
     */
    public StringJoiner add(Object val) {
        if (!first) {
            buf.append(delim);
        }
        first = false;
        // A non-null value is appended by its toString().
        buf.append(val == null ? nullText : val);
        return this;
    }

    @Override
    public String toString() {
        return buf.toString();
    }
}
