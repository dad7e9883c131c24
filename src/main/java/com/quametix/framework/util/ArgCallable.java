/*
 * Callback that takes one argument and returns a result, and may throw any exception.
 */
package com.quametix.framework.util;

public interface ArgCallable<R, I> {
    
    R call(I arg) throws Exception;

}
