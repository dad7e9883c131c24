/*
 * Produces six tag-descriptor groups named input, inline, form, table, lfield and component. Each
 * group method passes tag objects to the statically imported helper calls (fill, inline,
 * formField, lField), then calls write with the group's name, so write follows every tag added for
 * that group. Three groups also call genWrapTags after write. main runs all six in a fixed order
 * and checks the shared errorMsgs collection only once, at the end.
 */
package com.quametix.components.tldgen;

import static com.quametix.components.tldgen.TLDGenHelper.*;
import static com.quametix.framework.util.GlobalUtil.err;

import com.quametix.components.formtags.FormTag;
import com.quametix.components.formtags.FormTags.*;
import com.quametix.components.formtags.Select2Tag;
import com.quametix.components.formtags.SelectCountryTag;
import com.quametix.components.formtags.SelectDataListTag;
import com.quametix.components.formtags.SelectEnumTag;
import com.quametix.components.formtags.SelectJavaEnum;
import com.quametix.components.formtags.SelectMonthTag;
import com.quametix.components.formtags.SelectSimpleList;
import com.quametix.components.formtags.SelectYearTag;
import com.quametix.components.table.tags.CellTag;
import com.quametix.components.table.tags.FilterSelectTag;
import com.quametix.components.table.tags.NavDivTag;
import com.quametix.components.table.tags.NavFromToTag;
import com.quametix.components.table.tags.NavLinkTag;
import com.quametix.components.table.tags.OptionsFormTag;
import com.quametix.components.table.tags.RowTag;
import com.quametix.components.table.tags.SearchFieldTag;
import com.quametix.components.table.tags.SortSelectTag;
import com.quametix.components.table.tags.TableFullTag;
import com.quametix.components.table.tags.TableTag;
import com.quametix.components.tags.AnchorTag;
import com.quametix.components.tags.BodyTitleTag;
import com.quametix.components.tags.DTTag;
import com.quametix.components.tags.DivTag;
import com.quametix.components.tags.OptionalAnchorTag;
import com.quametix.components.tags.PopUpTag;
import com.quametix.components.tags.RightNav;
import com.quametix.components.tags.RoleTag;

public class TLDGenerator {
	/**
	 * Builds a new array of fourteen new provider instances on each call, so the input, inline,
	 * form and lfield groups never share provider objects. Each of those groups passes the same
	 * set through a different helper: fill, inline, formField or lField.
	 */
	TLDProvider[] common() {
		return new TLDProvider[] { new DateTag(), new TextTag(), new CurrencyTag(), new PasswordTag(), new TextAreaTag(), new SelectEnumTag(), new SelectDataListTag<>(), new SelectJavaEnum(), new SelectMonthTag<>(), new SelectYearTag<>(),
		        new EmailTag(), new SelectSimpleList(), new SelectCountryTag(), new Select2Tag() };
	}

	/**
	 * IdxTag and HiddenTag are filled before the common providers, and write("input") runs last so
	 * it follows all sixteen.
	 */
	void inputTld() {
		fill(new IdxTag());
		fill(new HiddenTag());
		for (TLDProvider prov : common())
			fill(prov);
		write("input");
	}

	/**
	 * Common providers go through inline rather than fill, and five more tags are filled after
	 * them. genWrapTags("Inline", inlineGenTags) runs only after write("inline").
	 */
	void inlineTld() {
		for (TLDProvider prov : common())
			inline(prov);
		fill(new RadioTag());
		fill(new CheckBoxTag());
		fill(new ErrorTag());
		fill(new HelpTag());
		fill(new StatusTag());
		write("inline");
		genWrapTags("Inline", inlineGenTags);
	}

	/**
	 * Six form-structure tags come first, then the common providers through formField, then
	 * SubmitTag. genWrapTags follows write, as in the inline group.
	 */
	void formTld() {
		fill(new FormTag());
		fill(new FieldSetTag());
		fill(new FormRowTag());
		fill(new FormLabelTag());
		fill(new FormFieldTag());
		fill(new FormFieldWrap());
		for (TLDProvider prov : common())
			formField(prov);
		fill(new SubmitTag());
		write("form");
		genWrapTags("FormField", formFieldGenTags);
	}

	/**
	 * Unlike the other groups that use the common providers, lfield adds them before its own
	 * LFieldTag.
	 */
	void lfieldTld() {
		for (TLDProvider prov : common())
			lField(prov);
		fill(new LFieldTag());
		write("lfield");
		genWrapTags("LField", lFieldGenTags);
	}

	/**
	 * Only the eleven table tags are used here; the common providers are not included.
	 */
	void tableTld() {
		fill(new TableTag());
		fill(new RowTag());
		fill(new CellTag());
		fill(new OptionsFormTag());
		fill(new SearchFieldTag());
		fill(new SortSelectTag());
		fill(new FilterSelectTag());
		fill(new NavLinkTag());
		fill(new NavDivTag());
		fill(new NavFromToTag());
		fill(new TableFullTag());
		write("table");
	}

	/**
	 * Eight standalone component tags, written under the name "component".
	 */
	void component() {
		fill(new RightNav());
		fill(new AnchorTag());
		fill(new BodyTitleTag());
		fill(new RoleTag());
		fill(new DTTag());
		fill(new OptionalAnchorTag());
		fill(new PopUpTag());
		fill(new DivTag());
		write("component");
	}

	/**
	 * Errors are not checked between groups, so a single run goes through all six groups before
	 * anything is reported.
	 */
	public static void main(String[] args) throws Exception {
		TLDGenerator tgen = new TLDGenerator();
		tgen.inputTld();
		tgen.inlineTld();
		tgen.formTld();
		tgen.tableTld();
		tgen.lfieldTld();
		tgen.component();
		// Any collected message prints a banner and the full list, then exits with status 1 so a
		// calling build sees the failure.
		if (errorMsgs.size() > 0) {
			err("\n\n******************************************************");
			err("Errors during tld creation");
			err(errorMsgs);
			System.exit(1);
		}
	}
}
