/*
 * Renders the table options form as a GET form that submits back to the current request path, so
 * its fields become query parameters. Search and sort tags inside it find it as an ancestor and
 * prefix their field names with getViewName.
 */
package com.quametix.components.table.tags;

import com.quametix.components.table.TableViewConfig;
import com.quametix.components.tags.ComponentWithBodyTag;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.web.ActionModel;

/**<options_form>*/
public class OptionsFormTag extends ComponentWithBodyTag {
	
	private TableViewConfig tvConfig;
	private ActionModel actModel;
	
	public OptionsFormTag() {
		super("form","cb-table-options");
	}
	
	public void setTableConfig(TableViewConfig tvConfig) {
		this.tvConfig = tvConfig;
	}

	public String getViewName() {
		return tvConfig.name;
	}
	
	public TableViewConfig getTableConfig() {
		return tvConfig;
	}
	
	@Override
	protected void addAttribs() {
		// actModel is loaded in init, so init must run before this method.
		b.attr("action", actModel.getCurrentPath());
		b.attr("method", "get");
	}
	
	@Override
	protected void init() {
		this.actModel = ActionModel.getModel(pageContext.getRequest());
	}

    @Override
    public TLDTag tldTag(TLDTag tld) {
        return tld.name("options_form").body("JSP")
                .req(TLDConstants.ttableconfig)
                .a(TLDConstants.ts_styling);
    }
}
