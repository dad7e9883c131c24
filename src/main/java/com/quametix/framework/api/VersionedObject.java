/*
 * Lets an object carry a Config that decides whether the API offers it under the current request's
 * version. A disabled object is never offered, and one with apiFrom set is offered only from that
 * version on.
 */
package com.quametix.framework.api;

/**
 * Something the API offers from a version on, or not at all.
 */
public interface VersionedObject<U> {

    Config<U> vconfig();

    default boolean isCurrentApi() {
        return vconfig().isCurrentApi();
    }

    public static class Config<U> {
        private final Object owner;
        private boolean apiDisabled = false;
        private ApiVersion apiFrom;

        public Config(Object owner) {
            this.owner = owner;
        }

        public U $apiDisable() {
            apiDisabled = true;
            return (U) owner;
        }

        public U $apiFrom(ApiVersion version) {
            apiFrom = version;
            return (U) owner;
        }

        public boolean isCurrentApi() {
            // With apiFrom V2, a V1 request gives false. Outside API requests version() is the
            // newest version, so there only $apiDisable hides the object.
            return !apiDisabled && (apiFrom == null || ApiVersionConfig.version().atLeast(apiFrom));
        }
    }
}
