/*
 * Wraps a HashMap so that each key is put once and each get finds a value. Breaches are reported
 * through GlobalUtil.assert_, with valueType naming the kind of entry; getIfPresent is the lookup
 * without that check.
 */
package com.quametix.framework.util;

import java.util.HashMap;
import java.util.Map;

public class UniqueMap<K, V> {
    
    /**
     * Returns the backing map itself, so writes made through it skip the uniqueness check.
     */
    public Map<K, V> getInnerMap() {
        return innerMap;
    }
    private Map<K, V> innerMap = new HashMap<>();
    
    private final String valueType;

    public UniqueMap(String valueType) {
        this.valueType = valueType;
    }

    public String valueType() {
        return valueType;
    }
    
    public V put(K key, V value) {
        // The put runs before the check, so the map already holds the new value when a previous
        // one is reported.
        V oldVal = innerMap.put(key, value);
        GlobalUtil.assert_(oldVal == null,
                "Already a " + valueType + " exists for " + key + " . The new value is " + value);
        return oldVal;
    }
    
    public V get(K key) {
        V val = innerMap.get(key);
        // A key mapped to null counts the same as a missing key.
        GlobalUtil.assert_(val != null,
                "There is no such " + valueType + " exists for " + key);
        return val;
    }    
    
    public V getIfPresent(K key) {
        return innerMap.get(key);
    }
}
