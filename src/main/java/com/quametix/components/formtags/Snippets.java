/*
 * Static helpers write the markup for form tags into an HtmlBuilder, most taking a start flag so
 * that one call opens an element and a later call with false closes it. The wrap helpers lay a
 * field out as a list row holding label, help text, the input from the tag's own gen, and status
 * and error spans. The input helpers share formInpAttrs for common attributes. The form helper
 * opens a container and form on start, and on end adds the CSRF field, closes both and may append
 * a validation script.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.tags.ComponentTag;
import com.quametix.components.tags.DTTag;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.FormatterUtil;
import com.quametix.framework.web.HttpMethod;

public class Snippets {

    /**
     * Writes the start of a wrapper element from the tag's wrap class and style plus the given
     * default class, leaving the tag open for more attributes.
     */
    static HtmlBuilder open(String wrapTag, String defaultCssClass, FormBaseTags.WrappedTag t, HtmlBuilder b) {
        b.a('<').a(wrapTag).a(' ').clas(t.getWrapClass(), defaultCssClass).style(t.getWrapStyle());
        return b;
    }

    /**
     * Like the wrapper form, but takes class and style from the component itself and writes to its
     * builder.
     */
    static HtmlBuilder open(String tag, String defaultCssClass, ComponentTag t) {
        return t.b.a('<').a(tag).a(' ').clas(t, defaultCssClass).style(t);
    }

    static void label(FormBaseTags.FormInputBase fi, String cssClass) throws Exception {
        // Uses the field's own builder, label text and parameter name, with the required marker
        // taken from inh.isReq().
        label(fi.b, fi.label, fi.getParamName(), fi.inh.isReq(), cssClass, null);
    }

    static void label(HtmlBuilder b, String label, String name, boolean isReq, String cssClass, String cssStyle) {
        // A null label writes nothing at all, not an empty label element.
        if (label == null) {
            return;
        }
        b.a("<label ").clas(cssClass).style(cssStyle).attr("for", name).a('>');
        // Required fields get an asterisk after the label text.
        b.e(label).a((isReq) ? "*" : null);
        b.a("</label>");
    }

    static void error(HtmlBuilder b, String name) {
        error(b, name, null, null);
    }

    static void status(HtmlBuilder b, String name) {
        status(b, name, null, null);
    }

    static void gen(FormTags.ErrorTag et, HtmlBuilder b) {
        error(et.b, et.getParamName(), et.getCssClass(), et.getStyle());
    }

    static void gen(FormTags.StatusTag st, HtmlBuilder b) {
        status(st.b, st.getParamName(), st.getCssClass(), st.getStyle());
    }

    static void error(HtmlBuilder b, String name, String cssClass, String style) {
        // Writes an empty span with id name plus ".err" (for name email, email.err); status does
        // the same with ".status". A null name writes nothing.
        if (name == null) {
            return;
        }
        b.a("<span id='").e(name).a(".err' ").clas(cssClass, "cb-fielderr-msg").style(style).a('>');
        b.a("&nbsp;</span>");
    }

    static void status(HtmlBuilder b, String name, String cssClass, String style) {
        if (name == null) {
            return;
        }
        b.a("<span id='").e(name).a(".status' ").clas(cssClass, "cb-field-status").style(style).a('>');
        b.a("&nbsp;</span>");
    }

    static void gen(FormTags.HelpTag ht, HtmlBuilder b, boolean start) {
        // The start call opens the help div with its description and the end call closes it, so
        // the two calls must pair.
        b = (start) ? open("div", "cb-field-help", ht).a('>').a(ht.getDesc()) : b.a("</div>");
    }

    static HtmlBuilder formInpAttrs(FormBaseTags.FormInputBase fi, HtmlBuilder b) {
        // Shared attributes for inputs and textareas; tabindex appears only when tabIndex is not
        // Integer.MIN_VALUE, which marks it unset.
        b.attr("autocomplete", fi.autocomplete).attr(fi.autofocus, "autofocus", "autofocus")
                .attr(fi.tabIndex != Integer.MIN_VALUE, "tabindex", fi.tabIndex);

        if (fi.inh != null) {
            b.attr("validate", fi.inh.jsValidateOption()).a(fi.inh.getVNameAttr());
        }
        if (fi.title != null) {
            b.attr("title", fi.title);
        }
        // Only text inputs carry a placeholder attribute.
        if (fi instanceof FormBaseTags.TextInputBase) {
            b.attr("placeholder", ((FormBaseTags.TextInputBase) fi).placeHolder);
        }

        b.attrs(fi.dataAttrs);

        return b;
    }

    static void input(FormBaseTags.TextInputBase fi, String type, String cssClass, HtmlBuilder b) {
        b.a("<input ").id(fi.getParamName()).name(fi.getParamName()).clas(fi, cssClass).type(type)
                .attr("value", fi.getValueForEdit());

        // The disabled attribute is written for input elements, not for the textarea helper.
        if (fi.disabled) {
            b.attr("disabled", "disabled");
        }

        formInpAttrs(fi, b).a("/>");
    }

    static void gen(FormTags.TextAreaTag fi, HtmlBuilder b) {
        b.a("<textarea ").id(fi.getParamName()).name(fi.getParamName()).clas(fi, "cb-input-field").style(fi.getStyle());
        formInpAttrs(fi, b).a(">");
        b.e(fi.getValueForEdit());
        b.a("</textarea>");
    }

    static void gen(FormTags.DateTag d, HtmlBuilder b) {
        input(d, "text", "cb-input-field cb-date-field", b);
    }

    static void gen(FormBaseTags.TextInputBase d, String type, HtmlBuilder b) {
        // Bootstrap fields get no default class.
        input(d, type, d.inh.isBootStrap() ? "" : "cb-input-field", b);
    }

    static void gen(FormTags.CurrencyTag d, String type, HtmlBuilder b) {
        // The currency symbol sits before the input inside a wrapping span.
        b.a("<span ").clas("cb-currency-field").a(">");
        b.a(FormatterUtil.currencySymbol());
        input(d, type, "cb-input-field", b);
        b.a("</span>");
    }

    static void gen(FormTags.FormLabelTag label, HtmlBuilder b, boolean start) {
        if (start) {
            b.a("<div  ").clas(label.getWrapClass(), "cb-label-container").style(label.getWrapStyle()).a('>');
            // No for target is given since the name is null; the two divs opened here are closed
            // together by the end call.
            label(b, label.label, null, false, HtmlBuilder.concat("cb-form-label", label.getCssClass()), label.getStyle());
            b.a("<div class='cb-label-help'>");
        } else {
            b.a("</div></div>");
        }
    }

    static void hiddenInput(ComponentTag d, HtmlBuilder b) {
        b.a("<input type ='hidden' ").name(d.getParamName()).value(d.getValue()).a("/>");
    }

    static void hiddenInput(FormTags.HiddenTag d, HtmlBuilder b) {
        // Hidden fields take their value from inh.valueForEdit() rather than the component's
        // value.
        b.a("<input type ='hidden' ").name(d.getParamName()).value(d.inh.valueForEdit()).a("/>");
    }

    static void fieldWrap(HtmlBuilder b, boolean start) {
        b.a((start) ? "<div class='cb-form-field'>" : "</div>");
    }

    static void gen(FormTags.FormFieldWrap fw, HtmlBuilder b, boolean start) {
        b = (start) ? open("div", "cb-form-field", fw, b).a('>') : b.a("</div>");
    }

    static void formRow(FormBaseTags.WrappedTag w, HtmlBuilder b, boolean start) {
        b = (start) ? open("li", "cb-form-row", w, b).a('>') : b.a("</li>");
    }

    static void gen(FormTags.FieldSetTag fs, HtmlBuilder b, boolean start) {
        if (start) {
            // An optional title heading precedes the list; the rows inside come from formRow as li
            // elements.
            if (fs.title != null) {
                b.a("<h2 ").clas(fs.titleClass, "cb-sub-title-text").style(fs.titleStyle).a('>');
                b.e(fs.title);
                b.a("</h2>");
            }
            b.a("<ul ").clas(fs, "cb-form-fl").style(fs).a('>');
        } else {
            b.a("</ul>");
        }
    }

    public
    static void wrapInline(FormBaseTags.FormInputBase fi, HtmlBuilder b, boolean start) throws Exception {
        if (start) {
            // Inline layout keeps the label and input in one div; gen(true) writes the input
            // itself.
            b.a("<div ").clas(fi.getWrapClass(), "cb-inline").style(fi.getWrapStyle()).a('>');
            label(fi, "cb-inline-label");
            fi.gen(start);
        } else {
            // gen(false) runs only for tags with a body; the rest were fully written on the start
            // call.
            if (fi.hasBody()) {
                fi.gen(start);
            }
            b.a("</div>");
        }
    }

    public static void wrapLabelHelp(HtmlBuilder b, String content, boolean start) {
        if (content == null) return;
        if (start) {
            b.a("<div class='cb-label-container'>");
        } else {
            b.a("<div class='cb-label-help'>").a(content);
            b.a("</div>");
            b.a("</div>");
        }
    }

    public static void wrapLFLableHelp(HtmlBuilder b, String content, boolean start) {
        // Help text goes in a span right after the label on the start call; the end call writes
        // nothing.
        if (content == null) return;
        if (start) {
            b.a("<span class='cb-help-text'>").a(content).a("</span>");
        }
    }

    public
    static void wrapFormField(FormBaseTags.FormInputBase t, HtmlBuilder b, boolean start) throws Exception {
        // Order matters: li row, label container, label, help text and closing divs, field div,
        // input, optional status span, then error span; the end call closes the field div and row
        // in reverse.
        if (start) {
            formRow(t, b, start);
            wrapLabelHelp(b, t.labelHelp, true);
            label(t, "cb-form-label");
            wrapLabelHelp(b, t.labelHelp, false);
            fieldWrap(b, start);
            t.gen(start);
            if (t.status) {
                status(b, t.getParamName());
            }
            error(b, t.getParamName());
        } else {
            if (t.hasBody()) {
                t.gen(start);
            }
            fieldWrap(b, start);
            formRow(t, b, start);
        }
    }

    public
    static void wrapLField(FormBaseTags.FormInputBase t, HtmlBuilder b, boolean start) throws Exception {
        if (start) {
            formRow(t, b, start);
            // Same as wrapFormField but without the field div or label container; the help span
            // follows the label directly.
            label(t, "cb-lfield-label");
            wrapLFLableHelp(b, t.labelHelp, start);
            t.gen(start);
            if (t.status) {
                status(b, t.getParamName());
            }
            error(b, t.getParamName());
        } else {
            if (t.hasBody()) {
                t.gen(start);
            }
            formRow(t, b, start);
        }
    }


    static void gen(FormTags.RadioTag cb, String type, boolean checked, boolean disabled, HtmlBuilder b) {
        // Each choice sits in its own inline div; the label points at the input's id so clicking
        // it toggles the choice.
        b.a("<div ").clas(cb, "cb-inline").style(cb).a('>');
        b.a("<input ").id(cb).name(cb.getParamName()).type(type).clas("cb-input").value(cb.getValue()).checked(checked).disabled(disabled).attr("_label", cb.label).attrs(cb.dataAttrs);
        b.a("/>");
        label(cb.b, cb.label, cb.getId(), false, "cb-label", null);

        b.a("</div>");
    }


    static void gen(FormTag f, HtmlBuilder b, boolean start) throws Exception {
        // The end call adds the CSRF field before closing the form, so the token is submitted with
        // the other fields.
        if (!start) {
            csrfToken(f, b);
            b.a("</form> </div>");
            if (f.validate) {
                b.a("<script>").a(f.targetMeta.getJSValidation(f.getModel())).a("</script>");
            }
            return;
        }
        // Module acct with target login gives acct_login, used as both id and name.
        String fId = f.targetMeta.getModuleName() + "_" + f.targetMeta.getName();

        HttpMethod method = f.targetMeta.getMethod();
        // A multipart form is refused unless the method is POST, before any markup is written.
        if (method != HttpMethod.post && f.multipart) {
            throw ValidateErrorCodes.MULTIPART_POST.err();
        }
        b.a("<div ").clas(f, "cb-form-container").style(f).a('>');
        b.a("<form ").attr("id", fId).attr("name", fId).attr("method", method.name())
                .attr("action", f.targetLink).attr("ajax", f.ajax)
                .attr("ajaxEvent", f.ajaxEvent).attr("autocomplete", f.autocomplete);
        if (f.validate) {
            b.attr("validate", f.liveTarget);
        }
        if (f.multipart) {
            b.attr("enctype", "multipart/form-data");
        }
        b.a('>');
    }

    private static
    void csrfToken(FormTag f, HtmlBuilder b) {
        HttpMethod method = f.targetMeta.getMethod();
        // GET forms never get a token; other methods get one only when the model supplies one.
        if (method == HttpMethod.get) {
            return;
        }
        String csrfToken = f.getModel().csrfToken();
        if (csrfToken == null) {
            return;
        }
        b.a("<input type='hidden' name='_csrf_token' ").value(csrfToken).a("/>");
    }

    static void gen(FormTags.SubmitTag t, HtmlBuilder b) {
        b.a("<div ").clas(t, "cb-form-button").a(">");
        b.a("<input ").type("submit").value(t.label).id(t.id);
        if (t.disabled) {
            b.disabled(true);
        }
        b.a("/>");
        // A cancel link is written only when cancelText is non-empty.
        if (!t.cancelText.isEmpty()) {
            b.a("<a ").attr("href", t.cancelLink).a(">");
            b.a(t.cancelText);
            b.a("</a>");
        }
        b.a("</div>");
    }

    public static void generate(DTTag dtTag, HtmlBuilder b) {
        // Writes a definition term holding the label and a description holding the value, with
        // class and style applied to the description.
        b.a("<dt>").e(dtTag.label).a("</dt>");

        b.a("<dd").clas(dtTag).style(dtTag).a(">").e(dtTag.value).a("</dd>");
    }
}
