/*
 * Defines the abstract JSP tag bases that form input and wrapper tags build on. WrapperTag calls
 * wrap(true) before its body and wrap(false) after it, always includes the body, and rethrows any
 * failure through GlobalUtil.asRtExp. FormInputBase first creates an InputHelper in init, then
 * turns wrap into calls to gen. gen runs at the start and runs again at the end only when hasBody
 * is true. WrapperFormInputTag has an empty gen, so its subclasses override wrap directly.
 * TextInputBase adds a placeholder and reads the editable value through the helper.
 */
package com.quametix.components.formtags;

import com.quametix.components.tags.ComponentTag;
import com.quametix.framework.util.GlobalUtil;

import javax.servlet.jsp.JspException;

public class FormBaseTags {

	interface NameProviderTag {
		String getName();
	}

	public interface WrappedTag {
		String getWrapClass();

		String getWrapStyle();

		boolean hasBody();
	}

	abstract static class WrapperTag extends ComponentTag implements
			NameProviderTag, WrappedTag {
		private String wrapStyle;
		private String wrapClass;

		@Override
		public String getWrapClass() {
			return this.wrapClass;
		}

		public void setWrapClass(String wrapClass) {
			this.wrapClass = wrapClass;
		}

		@Override
		public String getWrapStyle() {
			return wrapStyle;
		}

		public void setWrapStyle(String wrapStyle) {
			this.wrapStyle = wrapStyle;
		}

		@Override
		public int doStartTag() throws JspException {
			try {
				wrap(true);
				return EVAL_BODY_INCLUDE;
			} catch (Exception ex) {
				throw GlobalUtil.asRtExp(ex);
			}
		}

		public int doEndTag() throws JspException {
			try {
				wrap(false);
			} catch (Exception ex) {
				throw GlobalUtil.asRtExp(ex);
			}
			// The closing markup from wrap(false) is emitted before the superclass finishes the
			// tag.
			return super.doEndTag();
		}

		abstract void wrap(boolean start) throws Exception;

		@Override
		public boolean hasBody() {
			return true;
		}

	}

	public static abstract class FormInputBase extends WrapperTag {

		InputHelper inh;
		String label;
		/**
		 * status and autofocus are primitives that default to false, but disabled is a Boolean, so
		 * setDisabled can store null.
		 */
		boolean status = false;

		Boolean disabled = false;
		String autocomplete = null;
		boolean autofocus = false;
		String title;
		String labelHelp;


		public void setAutofocus(boolean autofocus) {
			this.autofocus = autofocus;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setDisabled(Boolean disabled) {
			this.disabled = disabled;
		}

		public void setAutocomplete(String autoComplete) {
			this.autocomplete = autoComplete;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}

		public void setLabelHelp(String labelHelp) {
			this.labelHelp = labelHelp;
		}

		/** The "help" attribute of the TLDs: the help text shown with the label. */
		public void setHelp(String help) {
			// This writes the same field as setLabelHelp, so when both attributes are given,
			// whichever setter runs last wins.
			this.labelHelp = help;
		}


		/**
		 * A new helper is built on every doStartTag, before wrap(true), so gen and getValueForEdit
		 * see the attributes set for the current use of the tag.
		 */
		protected void init() throws Exception {
			inh = new InputHelper(this);
		}

		@Override
		public int doStartTag() throws JspException {
			try {
				init();
				wrap(true);
				return EVAL_BODY_INCLUDE;
			} catch (Exception ex) {
				throw GlobalUtil.asRtExp(ex);
			}
		}

		@Override
		public void wrap(boolean start) throws Exception {
			// For a plain input (hasBody false) gen runs once, with start true. When hasBody is
			// true, gen also runs with start false at the end tag.
			if (start || this.hasBody()) {
				gen(start);
			}
		}

		public abstract void gen(boolean start) throws Exception;

		@Override
		public boolean hasBody() {
			return false;
		}

	}

	/**
	 * Because gen does nothing here, subclasses produce their markup by overriding wrap, which
	 * then runs at both the start and the end, as for WrapperTag.
	 */
	abstract static class WrapperFormInputTag extends FormInputBase
			implements NameProviderTag {

		@Override
		public void gen(boolean start) {
		}

		@Override
		public boolean hasBody() {
			return true;
		}

	}

	abstract static class TextInputBase extends FormInputBase {
		String placeHolder;

		public void setPlaceHolder(String placeHolder) {
			this.placeHolder = placeHolder;
		}

		public Object getValueForEdit() {
			// inh is null until doStartTag has run init, so this is only usable during or after
			// the start tag.
			return inh.valueForEdit();
		}
	}

}
