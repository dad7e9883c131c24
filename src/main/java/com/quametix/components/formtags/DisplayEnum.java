/*
 * Lets an enum supply the label a Java-enum select shows for it.
 */
package com.quametix.components.formtags;

public interface DisplayEnum {
	public String displayName();
}
