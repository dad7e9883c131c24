/*
 * Select built from metamodel enum entries, each option carrying the entry's integer value as its
 * option value.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.util.GlobalUtil;

import java.util.List;

public class SelectEnumTag extends SelectTag {
	private List<EnumEntry> source;
	private boolean showDesc = false;
	private boolean suffixS = false;
	
	
	
	private List<EnumEntry> l = null;
	
	@Override
	protected void init() throws Exception {
		super.init();
		// source, when given, takes priority over the entries read from the field's enum column.
		l = (source != null) ?  source: inh.getEnumEntries();
		this.selectedVal = inh.value();
	}
	
	public void setSource(List<EnumEntry> source) {
		this.source = source;
	}
	
	public void setShowDesc(boolean showDesc) {
		this.showDesc = showDesc;
	}

	public void setSuffixS(boolean suffixS) {
		this.suffixS = suffixS;
	}
	
	@Override
	protected void addOptions(HtmlBuilder hb) {
		if (l == null) {
			return;
		}
		
		
		for(EnumEntry e : l) {
			// The label is the description or the display name and must be non-empty; suffixS
			// turns, for example, "Day" into "Day(s)".
			String disp = showDesc ? e.getDesc() : e.getDisplayName();
			GlobalUtil.assert_(disp !=null && !disp.isEmpty());
			if (suffixS) {
				disp = disp + "(s)";
			}
			Integer val = e.getValue();
			
			boolean selected = false;
			// Matching uses Integer.equals, so a selected value held as the String "2" does not
			// select entry 2.
			if (selectedVal instanceof List) {
				selected = ((List)selectedVal).contains(val); 
			} else {
				selected = val.equals(selectedVal);
			}
			hb.genOption(disp, String.valueOf(val), selected, optClass);
		}
	}
	
	

	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("select-enum")
				.a(TLDConstants.ts_select_input)
				.a("source")
				.a(TLDConstants.tshowDesc)
				.a("suffixS");
	}

	

}
