/*
 * Renders a prev or next paging link for a table view inside a NavDivTag. init asks the request
 * state for the target URL and passes the current action model and whether the database holds more
 * rows. When no URL comes back, the tag switches to the disabled element and class, so no href is
 * written. The Tie class limits nav to prev or next when the page is translated.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TVRequestState;
import com.quametix.components.table.TVRequestState.NavAction;
import com.quametix.components.tags.ComponentWithBodyTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.web.ActionModel;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.ValidationMessage;

/**
 * Prev/next link. <nav_link>
 */
public class NavLinkTag extends ComponentWithBodyTag  {
	
	private String url;
	private NavAction nav;
	private String disabledTag = "span";
	private String disabledClass = "cb-table-nav-link";

	public NavLinkTag() {
		super("a", "cb-table-nav-link");
	}
	
	public void setNav(String nav) {
        // valueOf throws IllegalArgumentException for any name outside NavAction, so an invalid
        // nav that gets past validation fails at runtime.
        this.nav = NavAction.valueOf(nav);
    }
	
	public void setDisabledClass(String disabledClass) {
		this.disabledClass = disabledClass;
	}
	

	public void setDisabledTag(String disabledTag) {
        this.disabledTag = disabledTag;
    }

	
	protected void addAttribs() {
		if (url != null) b.attr("href", url);
	}
	
	@Override
	protected void init() {
		NavDivTag container = (NavDivTag) TagSupport.findAncestorWithClass(this, NavDivTag.class);
		ActionModel act = ActionModel.getModel(pageContext.getRequest());

		TVRequestState state = container.getResult().getConfig().getReqState();
		url = state.getNavURL(nav, act, container.getResult().hasMoreInDB());
		// With the defaults, a disabled link renders as a plain span with the same
		// cb-table-nav-link class as an enabled link.
		if (url == null) {
			setTag(disabledTag);
			setCssClass(disabledClass);
		}
	}

	public static class Tie extends TagExtraInfo {
		public ValidationMessage[] validate(TagData data) {
			Object o = data.getAttribute("nav");
			if (!NavAction.prev.name().equals(o) && !NavAction.next.name().equals(o)) {
				return new ValidationMessage[]{new ValidationMessage(data.getId(),
						"Wrong info. Only  '"+ NavAction.prev + "' or '" + NavAction.next +"' supported.")};
			}
			return null;
		}
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("nav_link").body("JSP")
                .a(TLDConstants.ts_styling).req("nav").a(new String[]{"disabledTag", "disabledClass"})
                .tieClass(Tie.class.getName());
    }
}
