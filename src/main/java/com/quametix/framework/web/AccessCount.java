/*
 * Keeps a process-wide count of how often each name was recorded, in one shared static map; names
 * never recorded read as zero.
 */
package com.quametix.framework.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessCount {
  public static Map<String, Integer> map = new ConcurrentHashMap<String, Integer>();

  public static void addCount(String fullName) {
    //noinspection UnnecessaryUnboxing
    Integer count = map.get(fullName);
    count = count == null ? 1 : count.intValue() + 1;
    map.put(fullName, count);
  }

  public static Integer getCount(String fullName) {
    return map.containsKey(fullName) ? map.get(fullName) : Integer.valueOf(0);
  }
}
