/*
 * Renders the options form's sort dropdown, named as the view name plus ".sort", with one option
 * per configured sort column whose value is the column's full name.
 */
package com.quametix.components.table.tags;

import com.quametix.components.formtags.SelectTag;
import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.table.TVSortColConfig;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

import java.util.List;

/**Drop down with sort options. <sort_select>*/
public class SortSelectTag extends SelectTag<TVSortColConfig> {
	List<TVSortColConfig> sortCols;
	
	protected void addAttribs(HtmlBuilder hb) {
		// Submits the enclosing form with jQuery as soon as the selection changes.
		hb.attr("onchange", "$(this).closest('form').submit();");
	}

	protected void addOptions(HtmlBuilder hb) throws Exception {
		for(TVSortColConfig sortCol: sortCols) {
			// The option that equals the request's current sort column is marked selected.
			hb.genOption(sortCol.getDisp(), sortCol.getFullName(), sortCol.equals(selectedVal), optClass);
		}
	}

	@Override
	public void init() {
		OptionsFormTag form = getAncestor(OptionsFormTag.class);
		this.sortCols = form.getTableConfig().getSortCols();
		this.selectedVal = form.getTableConfig().getReqState().getSortCol();
		setId(form.getViewName() + ".sort");
		setName(form.getViewName() + ".sort");
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("sort_select")
                .a(TLDConstants.ts_placeHolderNstyling);
    }
}
