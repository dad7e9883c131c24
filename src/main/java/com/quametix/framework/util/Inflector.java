/*
 * Converts identifiers between underscore, camel, dashed and spoken forms one character at a time.
 * humanize() goes through underscorize(), so camel-case input is split at its capitals before the
 * underscores become spaces.
 */
package com.quametix.framework.util;

/**
 * English word forms for names: "customer_address" <-> "CustomerAddress", "customer addresses".
 */
public class Inflector {

    /**
     * "customer_address" -> "CustomerAddress" (firstUpper) or "customerAddress".
     */
    public static String camelize(String word, boolean firstUpper) {
        StringBuilder buf = new StringBuilder(word.length());
        boolean upper = firstUpper;
        for (char ch : word.toCharArray()) {
            // A run of separators only raises the flag and is dropped, so a leading separator
            // uppercases the first letter even when firstUpper is false: "_id" gives "Id".
            if (ch == '_' || ch == ' ' || ch == '-') {
                upper = true;
            } else {
                // Only the very first letter is forced to lower case; later letters keep their
                // case, so "XMLData" gives "xMLData".
                buf.append(upper ? Character.toUpperCase(ch) : buf.length() == 0 ? Character.toLowerCase(ch) : ch);
                upper = false;
            }
        }
        return buf.toString();
    }

    /**
     * "customer_addresses" -> "Customer addresses" (capitalize) or "customer addresses".
     */
    public static String humanize(String word, boolean capitalize) {
        String s = underscorize(word).replace('_', ' ').trim();
        return capitalize && !s.isEmpty() ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : s;
    }

    /**
     * "CustomerAddress", "customer address" or "customer-address" -> "customer_address".
     */
    public static String underscorize(String word) {
        StringBuilder buf = new StringBuilder(word.length() + 4);
        for (int i = 0; i < word.length(); i++) {
            char ch = word.charAt(i);
            if (Character.isUpperCase(ch)) {
                // Adds an underscore before each capital except at the start or right after an
                // underscore, so "customer Address" gives "customer_address" but "CustomerID"
                // gives "customer_i_d".
                if (i > 0 && buf.charAt(buf.length() - 1) != '_') {
                    buf.append('_');
                }
                buf.append(Character.toLowerCase(ch));
            } else {
                buf.append(ch == ' ' || ch == '-' ? '_' : ch);
            }
        }
        return buf.toString();
    }

    public static String dasherize(String word) {
        return word.replace('_', '-');
    }

    public static String singularize(String word) {
        String lc = word.toLowerCase();
        if (lc.endsWith("ies") && word.length() > 3) {
            return word.substring(0, word.length() - 3) + (Character.isUpperCase(word.charAt(word.length() - 1)) ? "Y" : "y");
        }
        // This is checked before the bare "s" rule, which would turn "statuses" into "statuse"
        // instead of "status".
        if (lc.endsWith("sses") || lc.endsWith("xes") || lc.endsWith("ches") || lc.endsWith("shes")
                || lc.endsWith("zes") || lc.endsWith("uses")) {
            return word.substring(0, word.length() - 2);
        }
        // Words ending in "ss" or "us", such as "address" and "status", come back unchanged.
        if (lc.endsWith("s") && !lc.endsWith("ss") && !lc.endsWith("us")) {
            return word.substring(0, word.length() - 1);
        }
        return word;
    }

    /**
     * "order status" -> "Order Status".
     */
    public static String capitalizeFirstLetterInWord(String sentence) {
        StringBuilder buf = new StringBuilder(sentence.length());
        boolean start = true;
        for (char ch : sentence.toCharArray()) {
            buf.append(start ? Character.toUpperCase(ch) : ch);
            // Any whitespace character, not just a space, makes the next character upper case.
            start = Character.isWhitespace(ch);
        }
        return buf.toString();
    }
}
