/*
 * A one-argument callback that returns nothing and may throw any Exception.
 */
package com.quametix.framework.util;

public interface VoidArgCallable<R> {
  public void call(R args) throws Exception;
}
