/*
 * Renders a select whose options come from a plain list, using each element's string form as both
 * text and value and marking the one equal to the bound value.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import java.util.List;

public class SelectSimpleList extends SelectTag<String> {

    private List options;

    public void setOptions(List options) {
        this.options = options;
    }

    protected void init() throws Exception {
        super.init();
        // The bound value is cast to String, so a bound value of another type fails here with
        // ClassCastException.
        selectedVal = (String)inh.value();
    }


    protected void addOptions(HtmlBuilder hb) throws Exception {
        for (Object e : options) {
            // Selection is by string equality, so an element 5 matches a bound value "5".
            b.genOption(e.toString(), e.toString(), e.toString().equals(selectedVal), optClass);
        }
    }
    
    public @Override TLDTag tldTag(TLDTag tld) {
        return tld.name("select-simple-list").a(TLDConstants.ts_select_input).req("options");
    }
}
