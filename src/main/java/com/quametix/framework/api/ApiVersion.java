package com.quametix.framework.api;

/**
 * Versions of the REST API, oldest first.
 */
public enum ApiVersion {
    V1, V2;

    /**
     * Compares declaration order, so a new version must be declared after the newest one.
     */
    public boolean atLeast(ApiVersion other) {
        return compareTo(other) >= 0;
    }
}
