package com.quametix.framework.metamodel;

/**
 * The locale of a record, as the name of a CbLocale (e.g. "en").
 */
public class LocaleCol extends StringCol {

    public LocaleCol(String colName) {
        super(colName);
        // Ten characters, more than any CbLocale name needs.
        $maxChars(10);
    }
}
