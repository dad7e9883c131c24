/*
 * An interface that declares no methods.
 */
package com.quametix.framework.web;

public interface MultiActionModel {
}
