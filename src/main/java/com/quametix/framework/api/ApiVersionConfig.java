package com.quametix.framework.api;

/**
 * The API version of the request being served: the one its path prefix names ("/api/v1" ...),
 * and the newest one outside API requests.
 */
public class ApiVersionConfig {

    /**
     * Kept per thread, so each thread serving a request sees its own version. A pooled thread
     * keeps the value until it is set again.
     */
    private static final ThreadLocal<ApiVersion> current = new ThreadLocal<ApiVersion>();

    public static class PathInfo {
        public final String prefix;
        public final ApiVersion version;
        public final boolean isJsApi;

        PathInfo(String prefix, ApiVersion version, boolean isJsApi) {
            this.prefix = prefix;
            this.version = version;
            this.isJsApi = isJsApi;
        }
    }

    private static final PathInfo[] prefixes = {
        new PathInfo("/api/v1", ApiVersion.V1, false),
        new PathInfo("/api/v2", ApiVersion.V2, false),
    };

    public static ApiVersion version() {
        ApiVersion v = current.get();
        // The newest version is the last constant, because ApiVersion lists them oldest first.
        return v != null ? v : ApiVersion.values()[ApiVersion.values().length - 1];
    }

    static void setVersion(ApiVersion version) {
        current.set(version);
    }

    /** The API prefix the path starts with, or null for a path outside the API. */
    public static PathInfo getMatchingPrefix(String path) {
        for (PathInfo p : prefixes) {
            // The "/" check stops "/api/v10" or "/api/v1x" from matching "/api/v1". A null path
            // matches nothing and gives null.
            if (path != null && (path.equals(p.prefix) || path.startsWith(p.prefix + "/"))) {
                return p;
            }
        }
        return null;
    }
}
