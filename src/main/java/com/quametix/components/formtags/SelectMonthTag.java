/*
 * Renders a month select with one option for each number from 1 to 12, optionally zero-padding the
 * shown text. Its tag descriptor is named select-month and adds the padZero attribute.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

public class SelectMonthTag<T> extends SelectTag<T> {

    public boolean padZero = true;

    public void setPadZero(boolean padZero) {
        this.padZero = padZero;
    }

    @Override
    protected void addAttribs(HtmlBuilder hb) {
    }

    @Override
    protected void addOptions(HtmlBuilder hb) throws Exception {
        for (int i = 1; i <= 12; i++) {
            String strVal = String.valueOf(i);
            // For i = 3 the first argument is "03" when padZero is true and "3" otherwise, while
            // the second is always "3".
            b.genOption((padZero) ? String.format("%02d", i) : strVal, strVal, false, optClass);
        }
    }

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("select-month").a(TLDConstants.ts_select_input).a("padZero");
    }
}
