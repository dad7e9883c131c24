/*
 * Renders a select with one option per year from startYear to endYear inclusive; its tag
 * descriptor requires both bounds.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

public class SelectYearTag<T> extends SelectTag<T> {

    protected Integer startYear;
    protected Integer endYear;

    public void setStartYear(Integer startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(Integer endYear) {
        this.endYear = endYear;
    }

    @Override
    protected void addAttribs(HtmlBuilder hb) {
    }

    @Override
    protected void addOptions(HtmlBuilder hb) throws Exception {
        // The Integer bounds are unboxed, so a null bound throws NullPointerException; start 2020
        // and end 2022 give three options, and a start after the end gives none.
        for (int i = startYear; i <= endYear; i++) {
            b.genOption(String.valueOf(i), String.valueOf(i), false, optClass);
        }
    }

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("select-year").a(TLDConstants.ts_select_input).req("startYear").req("endYear");
    }
}
