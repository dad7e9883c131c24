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
 * Same set of base tags as FormFieldTags, minus ContextualTag, but wrapped by HtmlGen.wrapInline
 * instead of the form-field wrapper.
 */
public class InlineTags {

    /**
     * All nested classes follow one pattern, so a change to inline layout belongs in
     * HtmlGen.wrapInline rather than in each class here.
     */
    public static class InlineDateTag extends FormTags.DateTag {
        @Override
        public void wrap(boolean start) throws Exception {
            // The start flag selects the opening or closing half of the inline wrapper; passing
            // this lets HtmlGen read the tag's own settings.
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineTextTag extends FormTags.TextTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineCurrencyTag extends FormTags.CurrencyTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }


    public static class InlinePasswordTag extends FormTags.PasswordTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineTextAreaTag extends FormTags.TextAreaTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectEnumTag extends SelectEnumTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectDataListTag extends SelectDataListTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectJavaEnum extends SelectJavaEnum {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectMonthTag extends SelectMonthTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectYearTag extends SelectYearTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineEmailTag extends FormTags.EmailTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectSimpleList extends SelectSimpleList {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelectCountryTag extends SelectCountryTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

    public static class InlineSelect2Tag extends Select2Tag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapInline(this, b, start);
        }
    }

}
