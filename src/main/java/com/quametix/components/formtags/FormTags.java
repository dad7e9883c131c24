/*
 * Concrete JSP form tags, each rendering through a Snippets overload and describing its attributes
 * for the TLD through tldTag. The input tags extend the FormBaseTags bases and so follow the init,
 * wrap and gen sequence; the wrapper ones emit markup at both the start and the end tag. The idx,
 * submit, error and status tags extend ComponentTag directly, render everything in doStartTag and
 * skip their body. The help tag renders around its body.
 */
package com.quametix.components.formtags;

import com.quametix.components.tags.ComponentTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionModel;
import com.quametix.framework.web.Route;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormTags {

	public static class IdxTag extends ComponentTag {
		private JQTable table;

		public void setQtable(JQTable table) {
			this.table = table;
			// The parameter name is derived from the table's name, so a null table fails here.
			setName(JavaGenUtil.getTableNameAsIdxParamName(this.table.getName()));
		}

		@Override
		public int doStartTag() throws JspException {
			Snippets.hiddenInput(this, b);
			return SKIP_BODY;
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("idx").req(TLDConstants.tqtable).a(TLDConstants.tvalue);
		}
	}

	/**
	 * hasBody is false for this base, so gen runs only at the start tag and emits the hidden input
	 * once.
	 */
	public static class HiddenTag extends FormBaseTags.TextInputBase {
		@Override
		public void gen(boolean start) {
			Snippets.hiddenInput(this, b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("hidden").a(TLDConstants.ts_input);
		}
	}

	public static class DateTag extends FormBaseTags.TextInputBase {
		public void gen(boolean start) {
			// The overload without a type string is chosen here and in TextAreaTag, unlike the
			// text, currency and email tags.
			Snippets.gen(this, b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("date").a(TLDConstants.ts_ui_input);
		}
	}

	public static class TextTag extends FormBaseTags.TextInputBase {
		public void gen(boolean start) {
			Snippets.gen(this, "text", b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("text").a(TLDConstants.ts_ui_input);
		}

	}

	public static class CurrencyTag extends FormBaseTags.TextInputBase {
		public void gen(boolean start) {
			Snippets.gen(this, "text", b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("currency").a(TLDConstants.ts_ui_input);
		}
	}

	public static class EmailTag extends FormBaseTags.TextInputBase {
		public void gen(boolean start) {
			Snippets.gen(this, "email", b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("email").a(TLDConstants.ts_ui_input);
		}
	}

	public static class PasswordTag extends FormBaseTags.TextInputBase {
		public void gen(boolean start) {
			// The password field is always rendered with autocomplete off, overriding any
			// autocomplete attribute.
			this.autocomplete = "off";
			Snippets.gen(this, "password", b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("password").a(TLDConstants.ts_ui_input);
		}
	}

	public static class TextAreaTag extends FormBaseTags.TextInputBase {
		public void gen(boolean start) {
			Snippets.gen(this, b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("textarea").a(TLDConstants.ts_ui_input);
		}

	}

	public static class RadioTag extends FormBaseTags.FormInputBase {
		boolean checked = false;

		public void setChecked(Boolean checked) {
			// A null attribute value is treated as unchecked.
			this.checked = (checked != null && checked);
		}

		@Override
		public String getId() {
			// An explicit id wins over the derived one.
			if (id != null) {
				return id;
			}

			String name = getParamName();
			Object value = getValue();

			if (name != null && value != null) {
				// For example, name "color" with value "red" gives the id "color_red", so radios
				// sharing a name get distinct ids.
				return name + "_" + value;
			} else if (name != null) {
				return name;
			}

			return null;
		}

		@Override
		public void gen(boolean start) {
			Snippets.gen(this, "radio", this.checked, this.disabled, b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			// This starts from the labeled-input attribute set, adds checked and disabled, drops
			// the placeholder attribute and adds data attributes.
			return tld.name("radio").a(TLDConstants.ts_labled_input).a("checked")
					.a("disabled").rem(TLDConstants.tplaceHolder).a(TLDConstants.tdataAttrs);
		}
	}

	/**
	 * The checked flag, the id derivation and the attribute list all come from RadioTag. Only the
	 * input type and the tag name differ.
	 */
	public static class CheckBoxTag extends RadioTag {
		public void gen(boolean start) {
			Snippets.gen(this, "checkbox", this.checked, this.disabled, b);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return super.tldTag(tld).name("checkbox");
		}
	}

	public static class FormRowTag extends FormBaseTags.WrapperTag {
		@Override
		public void wrap(boolean start) {
			// As a WrapperTag this runs twice, with start true before the body and false after it.
			Snippets.formRow(this, b, start);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("row").body("JSP").a(TLDConstants.twrapClass, TLDConstants.twrapStyle);
		}
	}

	public static class FormFieldWrap extends FormBaseTags.WrapperTag {
		@Override
		public void wrap(boolean start) {
			Snippets.gen(this, b, start);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("field-wrap").body("JSP").a(TLDConstants.twrapClass, TLDConstants.twrapStyle);
		}
	}

	/**
	 * Because this extends WrapperFormInputTag, init still builds the InputHelper, but the markup
	 * comes from this wrap instead of gen.
	 */
	public static class FormLabelTag extends FormBaseTags.WrapperFormInputTag {
		@Override
		public void wrap(boolean start) throws Exception {
			Snippets.gen(this, b, start);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("label").body("JSP").a(TLDConstants.ts_styling).a(TLDConstants.ts_wrap_ui);
		}
	}

	public static class FormFieldTag extends FormBaseTags.WrapperFormInputTag {
		@Override
		public void wrap(boolean start) throws Exception {
			Snippets.wrapFormField(this, b, start);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("field").body("JSP").a(TLDConstants.ts_wrap_ui).a("labelHelp");
		}
	}

	/**
	 * The name "field" is declared in the TLD here, as it is in FormFieldTag.
	 */
	public static class LFieldTag extends FormBaseTags.WrapperFormInputTag {
		@Override
		public void wrap(boolean start) throws Exception {
			Snippets.wrapLField(this, b, start);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("field").body("JSP").a(TLDConstants.ts_wrap_ui).a("labelHelp");
		}
	}

	public static class FieldSetTag extends FormBaseTags.WrapperTag {

		/**
		 * Only title, blockname, titleClass and titleStyle have setters in this class.
		 */
		String title;
		String blockname;
		String titleClass;
		String titleStyle;
		String cssClass;
		String style;

		public void setTitleClass(String titleClass) {
			this.titleClass = titleClass;
		}

		public void setTitleStyle(String titleStyle) {
			this.titleStyle = titleStyle;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setBlockname(String blockname) {
			this.blockname = blockname;
		}

		@Override
		public void wrap(boolean start) {
			Snippets.gen(this, b, start);
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("field-set").body("JSP").a(TLDConstants.ts_styling).a("title", "blockname", "titleClass", "titleStyle");
		}
	}

	public static class SubmitTag extends ComponentTag {

		String name;
		String label;
		/**
		 * The default is restored when the setter gets null. Other values are trimmed.
		 */
		String cancelText = "Cancel";
		String cancelLink;
		Route rcancelLink;
		String id;
		Boolean disabled = false;

		public void setName(String name) {
			this.name = name;
		}

		public void setCancelText(String cancelText) {
			this.cancelText = (cancelText != null) ? cancelText.trim() : "Cancel";
		}

		public void setCancelLink(String cancelLink) {
			this.cancelLink = cancelLink;
		}

		public void setRcancelLink(Route rcancelLink) {
			this.rcancelLink = rcancelLink;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setDisabled(Boolean disabled) {
			this.disabled = disabled;
		}

		@Override
		public int doStartTag() throws JspException {
			// A route-based cancel link is resolved against the request's ActionModel and replaces
			// any cancelLink attribute.
			if (rcancelLink != null) {
				ActionModel m = ActionModel.getModel(pageContext.getRequest());
				cancelLink = rcancelLink._path(m);
			}
			Snippets.gen(this, b);
			return SKIP_BODY;
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("submit").a(TLDConstants.ts_styling).a(TLDConstants.tid).a("label", "cancelText", "cancelLink", "rcancelLink").a(TLDConstants.tdisabled);
		}
	}

	public static class ErrorTag extends ComponentTag {
		@Override
		public int doStartTag() throws JspException {
			// This helper is constructed before rendering, just as FormInputBase.init does for
			// inputs, but its reference is not kept.
			new InputHelper(this);
			Snippets.gen(this, b);
			return SKIP_BODY;
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("error").a(TLDConstants.ts_name).a(TLDConstants.ts_styling);
		}
	}

	public static class StatusTag extends ComponentTag {
		@Override
		public int doStartTag() throws JspException {
			new InputHelper(this);
			Snippets.gen(this, b);
			return SKIP_BODY;
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("status").a(TLDConstants.ts_name).a(TLDConstants.ts_styling);
		}
	}

	public static class HelpTag extends ComponentTag {

		/**
		 * When this is true, getDesc returns the description of the column bound to the enclosing
		 * component tag. Otherwise it returns null.
		 */
		boolean defnDesc = false;

		public void setDefnDesc(boolean defnDesc) {
			this.defnDesc = defnDesc;
		}

		@Override
		public int doStartTag() throws JspException {
			new InputHelper(this);
			Snippets.gen(this, b, true);
			return TagSupport.EVAL_BODY_INCLUDE;
		}

		public String getDesc() {
			if (!defnDesc) {
				return null;
			}
			// The nearest ComponentTag ancestor is used. The assertions require that one exists
			// and that it has a column set.
			ComponentTag c = (ComponentTag) TagSupport.findAncestorWithClass(this, ComponentTag.class);
			GlobalUtil.assert_(c != null, "Not wrapped inside a component tag");
			JQColumn col = c.getQname();
			GlobalUtil.assert_(col != null);
			return col.getColMeta().getDesc();
		}

		@Override
		public int doEndTag() throws JspException {
			// The end tag builds its own helper and emits the closing markup. It returns EVAL_PAGE
			// directly instead of deferring to the superclass.
			new InputHelper(this);
			Snippets.gen(this, b, false);
			return TagSupport.EVAL_PAGE;
		}

		@Override
		public TLDTag tldTag(TLDTag tld) {
			return tld.name("help").body("JSP").a(TLDConstants.ts_name).a(TLDConstants.ts_styling).a("defnDesc");
		}
	}
}
