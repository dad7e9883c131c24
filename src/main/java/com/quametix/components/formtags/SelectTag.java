/*
 * Base for select tags: gen writes the opening select element with its attributes, then an
 * optional placeholder option, then the subclass's options from addOptions, and then closes the
 * element. The placeholder handling depends on whether the CSS class contains cb-chzn, which
 * switches it from a styled first option to a data-placeholder attribute with an empty option.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;

import java.util.Collection;

public abstract class SelectTag<T> extends FormBaseTags.FormInputBase {


    private String placeHolder;

    protected
    String optClass = "cb-select-opt";

    protected
    T selectedVal;
    protected boolean multiple;
    protected Collection options;

    {
        // Every select tag starts with tag name select and CSS class cb-select.
        this.setTag("select");
        this.setCssClass("cb-select");
    }


    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public
    void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public
    void setOptions(Collection options) {
        this.options = options;
    }

    protected void addAttribs(HtmlBuilder hb) {
    }

    @Override
    public void gen(boolean start) throws Exception {
        // Only the start call writes output, including the closing tag, so the end call has
        // nothing left to do.
        if (!start) {
            return;
        }

        // Without an explicit id, the parameter name serves as the id.
        if (this.getId() == null) {
            this.setId(this.getParamName());
        }
        // The placeholder style applies only when a placeholder is set, nothing is selected and
        // the select is not cb-chzn.
        if (placeHolder != null && selectedVal == null && !isChzn()) {
            this.addCssClass("cb-select-placeholder");
        }

        b.openComp(this, false);

        this.addAttribs(b);
        b.attr(this.autofocus, "autofocus", "autofocus").attr(this.tabIndex != Integer.MIN_VALUE, "tabindex", this.tabIndex);

        if (placeHolder != null) {
            if (isChzn()) {
                b.attr("data-placeholder", this.placeHolder);
            } else {
                b.attr("placeholder", "true");
            }

        }

        b.attrs(this.dataAttrs);
        if (inh != null) {
            b.attr("validate", this.inh.jsValidateOption());
        }
        if (multiple) {
            b.attr("multiple", "multiple");
        }

        // The '>' written here ends the start tag, so every attribute call must come before it.
        b.a('>');

        // The placeholder option comes first and is selected when selectedVal is null; cb-chzn
        // selects get an empty option, others one showing the placeholder text with an empty
        // value.
        if (placeHolder != null) {
            if (isChzn()) {
                b.genOption("", "", (selectedVal == null), "");
            } else {
                b.genOption(placeHolder, "", (selectedVal == null), "cb-select-placeholder");
            }
        }
        this.addOptions(b);
        b.closeComp(this);
    }

    protected boolean isChzn() {
        return this.getCssClass().contains("cb-chzn");
    }

    protected abstract void addOptions(HtmlBuilder hb) throws Exception;
}
