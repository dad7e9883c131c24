/*
 * Two validation timings, named after the form submit and focusout events.
 */
package com.quametix.framework.validation;

public enum ValidationStrategy {
  onsubmit,
  onfocusout;
}
