/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.quametix.framework.api;

public class AbstractAPIConfig {

}
