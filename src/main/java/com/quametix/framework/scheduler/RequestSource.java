/*
 * Lists where an operation originated. Each constant carries a numeric code, a display name and an
 * EnumEntry description served through CBEnum. Static helpers look a constant up by code, read the
 * source marked on the current thread via RequestDetails, or wrap a Callable with a source and
 * user but no HTTP request. The three constructors differ in how the display name and entry are
 * built.
 */
package com.quametix.framework.scheduler;

import java.util.concurrent.Callable;
import com.quametix.framework.api.ApiVersion;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.EnumUtils;

public enum RequestSource implements CBEnum {
    ADMIN_CONSOLE(100, "Operation made through the Admin Console"),
    API(200, "API", "Operation made through the API"),
    SCHEDULED_JOB(300, "Operation made through the Scheduled Jobs"),
    HOSTED_PAGE(400, "Operation made through the Hosted Pages"),
    PORTAL(800, "Operation made through portal"),
    SYSTEM(500, "Operation that are triggered by QuameTix System"),
    NONE(600, "If no source can be identified for an operation"),
    JS_API(700, "Operation made through the JS API"),
    MIGRATION(900, "Operation that are triggered during import"),
    BULK_OPERATION(1000, "Operation that are triggerd through bulk operation."),
    /**
     * The only constant built with an API version, which marks its entry as deprecated.
     */
    EXTERNAL_SERVICE(1100, "Operation that are triggered via webhook", ApiVersion.V2);

    public static RequestSource get(Integer source) {
        // Resolves the numeric code against all constants through EnumUtils.
        return EnumUtils.get(source, values());
    }

    /**
     * The source of the request on this thread; null when none is marked and throwIfNotSet is false.
     */
    public static RequestSource get(boolean throwIfNotSet) {
        RequestDetails d = RequestDetails.get(throwIfNotSet);
        return d == null ? null : d.source();
    }

    /**
     * Runs c with this source and user marked as the thread's request details.
     */
    public static <V> Callable<V> wrap(Callable<V> c, RequestSource source, String user) throws Exception {
        // Passes no HTTP request, so only the user and source are filled; address and device
        // fields stay null.
        return RequestDetails.wrap(c, source, null, user);
    }

    public final String displayName;
    /**
     * Numeric code of the source, for example 200 for API.
     */
    public final int i;
    public final EnumEntry entry;

    RequestSource(int value, String desc) {
        // The display name is built from the lowercased constant name using a space filler.
        this.displayName  = JavaGenUtil.toCamelCaseWithFiller(" ", name().toLowerCase());
        this.i = value;
        entry = new EnumEntry(name(), displayName, i).$desc(desc);
    }

    RequestSource(int value, String displayName, String desc) {
        // Used where the display name is given explicitly, as with API.
        this.displayName = displayName;
        this.i = value;
        entry = new EnumEntry(name(), displayName, i).$desc(desc);
    }

    RequestSource(int value, String desc, ApiVersion apiFrom) {
        this.displayName  = JavaGenUtil.toCamelCaseWithFiller(" ", name().toLowerCase());
        this.i = value;
        // The entry is flagged deprecated since V2.
        entry = new EnumEntry(name(), displayName, i)
                            .$desc(desc)
                            .$deprecated(true)
                            .$deprecatedSince(ApiVersion.V2, false);
    }

    @Override
    public EnumEntry entry() {
        return entry;
    }
}
