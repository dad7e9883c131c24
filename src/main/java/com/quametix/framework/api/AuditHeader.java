package com.quametix.framework.api;

/**
 * Headers with which an API caller names the origin of a request made on behalf of someone else.
 */
public enum AuditHeader {
    origin_ip("origin-ip", 50),
    origin_device("origin-device", 150),
    origin_user("origin-user", 100);

    public final String key;
    /**
     * The length limit of each header, from 50 for the IP to 150 for the device.
     */
    public final int maxSize;

    AuditHeader(String key, int maxSize) {
        this.key = key;
        this.maxSize = maxSize;
    }
}
