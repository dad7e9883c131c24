/*
 * Single entry point for loading data; it takes no input and returns nothing, so each
 * implementation holds its own source.
 */
package com.quametix.framework.i18n.fillers;

public interface DataFiller {

  public void fillData();
  
}
