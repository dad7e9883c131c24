/*
 * Select that lists countries, each option showing the country's display name with its two-letter
 * code as the value.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.i18n.CountryData;

public class SelectCountryTag extends SelectTag<String> {


	
	@Override
	protected void init() throws Exception {
		super.init();
		this.selectedVal = (String)inh.value();
	}

	

	
	@Override
	protected void addOptions(HtmlBuilder hb) throws Exception {
		// Without supplied options the full country list is used. An option is selected when a
		// value is present and the edit value equals its code.
		if (options ==null) {
			options = CountryData.countriesList();
 		}
		for(Object o : options) {
			CountryData c = (CountryData)o;
			boolean selected = selectedVal != null && inh.valueForEdit().equals(c.alpha2);
			hb.genOption(c.displayName, c.alpha2, selected, optClass);
		}
		
	}
	
	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("select-country").a(TLDConstants.ts_select_input);
	}
	
	@Override
	protected void addAttribs(HtmlBuilder hb) {
		hb.attr(disabled, "disabled", true);
	}
	
}
