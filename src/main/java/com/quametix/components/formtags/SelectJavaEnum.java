/*
 * Select built from a Java enum array, where each constant's name serves as both value and label
 * unless the constant supplies its own display name.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.metamodel.CBEnum;

import java.util.List;

public class SelectJavaEnum extends SelectTag {
	private Enum[] options;
	private boolean dispAsVal = false;
	public void setOptions(Enum[] options) {
		this.options = options;
	}
	
	public void setDispAsVal(boolean dispAsVal) {
		this.dispAsVal = dispAsVal;
	}
	
	@Override
	protected void init() throws Exception {
		super.init();
		this.selectedVal = inh.value();
	}
	
	@Override
	protected void addOptions(HtmlBuilder hb) throws Exception {
				
		for(Enum e : options) {
			// Labels come from DisplayEnum first, then from the CBEnum entry. With dispAsVal the
			// label is also the value, so a constant RED labelled "Red" gives value "Red" instead
			// of "RED".
			String dispName = e.name();
			String value = e.name();
			if(e instanceof DisplayEnum) {
				dispName = ((DisplayEnum)e).displayName();
			} else if(e instanceof CBEnum) {
				dispName = ((CBEnum)e).entry().getDisplayName();
			}
			
			boolean selected = false;
			if(dispAsVal) {
				value = dispName;
			}
			
			// Selection compares the option's string value with the raw model value, or with the
			// entries of a List.
			if (selectedVal instanceof List) {
				selected = ((List)selectedVal).contains(value); 
			} else {
				selected = (value.equals(selectedVal));
			}
			
			hb.genOption(dispName, value, selected, optClass);
		}
	}
	

	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("select-java-enum")
				.a(TLDConstants.ts_select_input)
				.a("dispAsVal")
				.req("options");
	}

}
