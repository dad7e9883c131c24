package com.quametix.framework.i18n;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The values of one key of a language pack, one per locale. A "text" value is the path of a file
 * whose content is the text; a "string" value is the text itself.
 */
public class LocalizedData {

    private final Map<CbLocale, String> values = new EnumMap<CbLocale, String>(CbLocale.class);
    private final Map<CbLocale, String> types = new EnumMap<CbLocale, String>(CbLocale.class);
    private String description;
    private boolean customizable = false;

    /**
     * Each put replaces both the value and the type for that locale.
     */
    void put(CbLocale locale, String type, String value) {
        values.put(locale, value);
        types.put(locale, type);
    }

    /** The text for the locale, or null when the pack has none. */
    public String getValue(CbLocale locale) throws IOException {
        // A null locale gives null rather than falling back to another locale.
        String val = locale == null ? null : values.get(locale);
        if (val != null && "text".equals(types.get(locale))) {
            // The file is read on every call, so edits on disk show without reloading. A missing
            // file throws IOException.
            return FileUtils.readFileToString(new File(val), "UTF-8");
        }
        return val;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public LocalizedData description(String description) {
        this.description = description;
        return this;
    }

    public LocalizedData customizable(Boolean customizable) {
        // Null counts as false.
        this.customizable = Boolean.TRUE.equals(customizable);
        return this;
    }
}
