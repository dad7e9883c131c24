/*
 * Renders the navigation container div and holds the required tableResult, which nested nav tags
 * such as NavFromToTag and NavLinkTag read through getResult to work out offsets and page links.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TableViewResult;
import com.quametix.components.tags.ComponentWithBodyTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

/**
 * Container of the table navigation. <nav_div>
 */
public class NavDivTag extends ComponentWithBodyTag {

	private TableViewResult result;

	public NavDivTag() {
		super("div", "cb-table-navigation");
	}

	public void setTableResult(TableViewResult res) {
		this.result = res;
	}

	TableViewResult getResult() {
		return result;
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("nav_div").body("JSP")
                .req(TLDConstants.ttableResult).a(TLDConstants.ts_tagNstyling);
    }
}
