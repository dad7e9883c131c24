/*
 * Holds one enum entry: a fixed name, value and display name, plus flags for visibility, client
 * hiding and deprecation and a lazily made map of extra properties. When no name is given it is
 * derived from the display name by joining whitespace-separated words with underscores and
 * uppercasing; apiName is that name lowercased. Setters prefixed with $ return the entry for
 * chaining, and equality compares only name and value.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.api.ApiVersion;
import com.quametix.framework.util.Inflector;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EnumEntry implements CBEnum {

    final String name;
    final String apiName;
    final int value;
    private final String displayName;
    private Boolean visible = Boolean.TRUE;
    private Boolean clientHidden = Boolean.FALSE;
    private Boolean deprecated = Boolean.FALSE;
    private String desc;
    private Map additionalProps;

    public EnumEntry(String displayName, int value) {
        this(null, displayName, value);
    }

    public EnumEntry(String name, String displayName, int value) {
        this.displayName = displayName;
        if (name == null) {
            String tmpName = toEntryStr(displayName);
            // E.g. display name "2 Seats" becomes "2_SEATS", then "E_2_SEATS", since a derived
            // name starting with a digit gets the E_ prefix.
            this.name = Character.isDigit(tmpName.charAt(0)) ? "E_".concat(tmpName) : tmpName;
        } else {
            // E.g. "in trial" becomes "IN_TRIAL"; no digit prefix is added on this path.
            this.name = StringUtils.join(StringUtils.split(name), '_').toUpperCase();;
        }
        this.value = value;
        // The description defaults to the display name until $desc replaces it.
        this.desc = displayName;
        apiName = this.name.toLowerCase();
    }

    public static String toEntryStr(String displayName) {
        return StringUtils.join(StringUtils.split(displayName), '_').toUpperCase();
    }

    public EnumEntry $desc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getName() {
        return name;
    }

    /** The name as the database's enum table stores it, e.g. "in_trial". */
    public String getName_() {
        return apiName;
    }

    private ApiVersion deprecatedSince;

    /** Deprecated from the version on; visible says whether it is still listed. */
    public EnumEntry $deprecatedSince(ApiVersion version, boolean visible) {
        this.deprecated = true;
        this.deprecatedSince = version;
        this.visible = visible;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        // Returns an empty string when neither a display name nor $desc supplied one.
        return desc == null ? "" : desc;
    }

    public boolean visible() {
        return this.visible;
    }

    public boolean clientHidden() {
        return this.clientHidden;
    }

    public String apiName() {
        return apiName;
    }

    public String getDotNetName() {
        return Inflector.camelize(name, true);
    }

    /**
     * Changing visibility after the entry is added to an EnumColumn does not update that column's
     * visible list.
     */
    public EnumEntry $visible(Boolean visible) {
        this.visible = visible;
        return this;
    }

    public EnumEntry $clientHidden(Boolean clientHidden) {
        this.clientHidden = clientHidden;
        return this;
    }
    
    public EnumEntry $deprecated(boolean deprecated) {
        this.deprecated = deprecated;
        return this;
    }
    
    public Boolean isDeprecated() {
      return deprecated;
    }

    @Override
    public String toString() {
        return "EnumEntry{" + "name=" + name + ",value=" + value + '}';
    }

    public EnumEntry $prop(String propName, Object propValue) {
        if (additionalProps == null) {
            additionalProps = new HashMap();
        }
        additionalProps.put(propName, propValue);
        return this;
    }

    public <T> T getProp(String propName, T defaultValue) {
        Object obj = getProp(propName);
        // A missing property and one stored as null both yield defaultValue; the cast is
        // unchecked, so a wrong T fails only where the result is used.
        return (T) (obj != null ? obj : defaultValue);
    }

    public Object getProp(String propName) {
        return additionalProps != null ? additionalProps.get(propName) : null;
    }

    public static String cssClassName(String dispName) {
        // E.g. "In Trial" gives "in-trial".
        return StringUtils.join(StringUtils.split(dispName), '-').toLowerCase();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EnumEntry)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        EnumEntry e = (EnumEntry) obj;
        // Display name, description and flags are ignored, so entries with the same name and value
        // are equal.
        return e.name.equals(name) && e.value == value;
    }

    @Override
    public EnumEntry entry() {
        return this;
    }
}
