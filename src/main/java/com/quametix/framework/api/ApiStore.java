package com.quametix.framework.api;

import com.quametix.framework.util.UniqueMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of API resources and URL configs, filled as the application defines them.
 */
public class ApiStore {

    public static final UniqueMap<String, Resource> resources = new UniqueMap<String, Resource>("resource");

    /**
     * The copy-on-write list and concurrent maps let requests read the registry while definitions
     * are still being added.
     */
    public static final List<Resource> resourcesList = new CopyOnWriteArrayList<Resource>();

    public static final Map<String, Resource> mainResNameToResMap = new ConcurrentHashMap<String, Resource>();

    public static final Map<String, ApiURLConfig> configs = new ConcurrentHashMap<String, ApiURLConfig>();
}
