/*
 * A generic class over T that declares no fields or methods.
 */
package com.quametix.framework.web;

public class DefinedProp<T> {
}
