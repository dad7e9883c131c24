package com.quametix.components.formtags.gen;

import com.quametix.components.formtags.FormTags;
import com.quametix.components.formtags.Select2Tag;
import com.quametix.components.formtags.SelectCountryTag;
import com.quametix.components.formtags.SelectDataListTag;
import com.quametix.components.formtags.SelectEnumTag;
import com.quametix.components.formtags.SelectJavaEnum;
import com.quametix.components.formtags.SelectMonthTag;
import com.quametix.components.formtags.SelectSimpleList;
import com.quametix.components.formtags.SelectYearTag;
import com.quametix.components.formtags.Snippets;

/**
 * Each nested class keeps the behaviour of its base tag and only overrides wrap, so every field
 * type gets the same form-field markup around it.
 */
public class FormFieldTags {

    /**
     * Subclasses differ only in their base class; a new field type should get a matching FormField
     * subclass here to share the wrapper.
     */
    public static class FormFieldDateTag extends FormTags.DateTag {
        @Override
        public void wrap(boolean start) throws Exception {
            // Called with start true before the field and false after it; both calls must reach
            // HtmlGen so the wrapper opens and closes in pairs.
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldTextTag extends FormTags.TextTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldCurrencyTag extends FormTags.CurrencyTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }


    public static class FormFieldPasswordTag extends FormTags.PasswordTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldTextAreaTag extends FormTags.TextAreaTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectEnumTag extends SelectEnumTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectDataListTag extends SelectDataListTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectJavaEnum extends SelectJavaEnum {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectMonthTag extends SelectMonthTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectYearTag extends SelectYearTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldEmailTag extends FormTags.EmailTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectSimpleList extends SelectSimpleList {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelectCountryTag extends SelectCountryTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    public static class FormFieldSelect2Tag extends Select2Tag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapFormField(this, b, start);
        }
    }

    /**
     * The only wrapped tag here with no Inline or LField counterpart, so a contextual tag can only
     * be rendered inside the form-field wrapper.
     */

}
