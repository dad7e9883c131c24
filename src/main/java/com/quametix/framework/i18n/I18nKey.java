package com.quametix.framework.i18n;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * A language pack key with an optional default text and values for its %{name} placeholders.
 * Written into JSON (validation messages) it is the key's text in the framework pack's English.
 */
public class I18nKey implements JSONString {

    private final String key;
    private final String defaultValue;
    /**
     * LinkedHashMap keeps placeholders in the order they were set. Setting a name again replaces
     * its value.
     */
    private final Map<String, Object> placeHolders = new LinkedHashMap<String, Object>();

    private I18nKey(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Has no default value; use Builder to give one.
     */
    public static I18nKey k(String key) {
        return new I18nKey(key, null);
    }

    /** Sets the value of the placeholder %{name}. */
    public I18nKey a(String name, Object value) {
        placeHolders.put(name, value);
        return this;
    }

    public String key() {
        return key;
    }

    public String defaultValue() {
        return defaultValue;
    }

    /**
     * Returns the live map, not a copy, so changes to it apply to this key.
     */
    public Map<String, Object> placeHolders() {
        return placeHolders;
    }

    @Override
    public String toJSONString() {
        // Localized into English each time it is serialized, and quoted so the JSON holds a
        // string.
        return JSONObject.quote(new Localizer().forText(CbLocale.en).l(this));
    }

    public static class Builder {
        private String key;
        private String value;

        public Builder k(String key) {
            this.key = key;
            return this;
        }

        public Builder v(String defaultValue) {
            this.value = defaultValue;
            return this;
        }

        /**
         * A Builder without k() gives a key of null.
         */
        public I18nKey build() {
            return new I18nKey(key, value);
        }
    }
}
