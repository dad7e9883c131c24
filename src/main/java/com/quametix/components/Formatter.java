package com.quametix.components;

/**
 * Implementations return the text shown to the user for one value, so one formatter serves inputs,
 * options and property output alike.
 */
public interface Formatter<T> {
	/** Converts the object to string which can be put in a.<br>
	 * text box.<br>
	 * select option.<br>
	 * &lt;s:property&gt; tag.
	 */
	String format(T t);
}
