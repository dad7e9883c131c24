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
 * Mirrors InlineTags with HtmlGen.wrapLField as the wrapper; adding a tag type means adding it to
 * each of these parallel classes.
 */
public class LFieldTags {

    /**
     * Each subclass overrides only wrap; rendering of the field itself comes unchanged from its
     * base tag.
     */
    public static class LFieldDateTag extends FormTags.DateTag {
        @Override
        public void wrap(boolean start) throws Exception {
            // Opening and closing markup both come from this one call, distinguished by the start
            // flag.
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldTextTag extends FormTags.TextTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldCurrencyTag extends FormTags.CurrencyTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }


    public static class LFieldPasswordTag extends FormTags.PasswordTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldTextAreaTag extends FormTags.TextAreaTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectEnumTag extends SelectEnumTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectDataListTag extends SelectDataListTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectJavaEnum extends SelectJavaEnum {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectMonthTag extends SelectMonthTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectYearTag extends SelectYearTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldEmailTag extends FormTags.EmailTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectSimpleList extends SelectSimpleList {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelectCountryTag extends SelectCountryTag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

    public static class LFieldSelect2Tag extends Select2Tag {
        @Override
        public void wrap(boolean start) throws Exception {
            Snippets.wrapLField(this, b, start);
        }
    }

}
