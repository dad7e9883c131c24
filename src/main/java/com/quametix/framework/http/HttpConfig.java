package com.quametix.framework.http;

/**
 * Where an HttpUtil sends its requests: paths are appended to the base URL.
 */
public class HttpConfig {

    /**
     * No separator is added, so baseUrl and the paths must agree on the "/" between them.
     */
    public final String baseUrl;

    public HttpConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
