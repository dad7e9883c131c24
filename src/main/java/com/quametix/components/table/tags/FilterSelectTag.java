/*
 * Declares the filter_select tag, a select element over TableFilter values that accepts
 * placeholder and styling attributes; its attribute, option and init hooks add nothing of their
 * own, so the markup comes from SelectTag.
 */
package com.quametix.components.table.tags;

import com.quametix.components.formtags.SelectTag;
import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.table.TableFilter;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import java.util.List;

/**
 * Dropdown with options from table View list. <filter_select>
 */
public class FilterSelectTag extends SelectTag<TableFilter> {
	List<TableFilter> filters;
	
	protected void addAttribs(HtmlBuilder hb) {
		
	}

	protected void addOptions(HtmlBuilder hb) throws Exception {

	}

	protected void init() {

	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("filter_select")
                .a(TLDConstants.ts_placeHolderNstyling);
    }
}
