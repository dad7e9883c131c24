package com.quametix.framework.i18n;

import java.io.File;

/**
 * Adds the values of one locale to a language pack.
 */
public class Filler {

    private final LanguagePack.KeyData data;
    private final CbLocale locale;

    public Filler(LanguagePack.KeyData data, CbLocale locale) {
        this.data = data;
        this.locale = locale;
    }

    /** Sets the value of key for this filler's locale; type is "string" or "text". */
    public LocalizedData add(String key, String type, String value) {
        // All locales of a key share one LocalizedData. A later add for the same key and locale
        // replaces the earlier value.
        LocalizedData ld = data.getOrCreate(key);
        ld.put(locale, type, value);
        return ld;
    }

    /** Folders and hidden files hold no value. */
    public static boolean isInvalidFile(File file) {
        // A path that does not exist is invalid too, since isFile() is false for it.
        return !file.isFile() || file.isHidden();
    }
}
