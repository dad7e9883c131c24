/*
 * Holds one value in a public final field, fixed at construction.
 */
package com.quametix.framework.util;

public class FinalWrapper<T> {
    public final T value;

    public FinalWrapper(T value) {
        this.value = value;
    }
}
