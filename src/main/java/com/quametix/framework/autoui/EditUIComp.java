/*
 * Lists the edit-form widget kinds, each with a fixed integer code in steps of 100, wrapped in an
 * EnumEntry so EnumUtils can find a constant by its code.
 */
package com.quametix.framework.autoui;

import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.EnumUtils;

//TODO: add dynamic value
public enum EditUIComp implements CBEnum {
	TEXT(100), TEXT_AREA(200), DATE_TIME_FIELD(300), DROP_DOWN(400), RADIO_BUTTON_HORIZONTAL(500), RADIO_BUTTON_VERTICAL(
			600), DATE_FIELD(700), CHECK_BOX(800), FILE(900), PASSWORD(1000);
	private final EnumEntry enumEntry;
	public final int i;

	private EditUIComp(int value) {
		this.i = value;
		// The entry is built once per constant from its name and code.
		enumEntry = new EnumEntry(this.name(), value);
	}

	@Override
	public EnumEntry entry() {
		return enumEntry;
	}

	public static EditUIComp get(Integer type) {
		return EnumUtils.get(type, values());
	}
}
