package com.quametix.framework.web;

/**
 * HTTP methods used by the application.
 */
public enum HttpMethod {
    /**
     * Lowercase constant names.
     */
    get, post;

}
