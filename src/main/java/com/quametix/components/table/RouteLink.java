/*
 * Builds a link by reading the id field values from a DataProvider in order and passing them to
 * the route's path; isLinkDataPresent reports whether every one of them is non-null.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.web.RouteImpl;

public class RouteLink implements TableLinkConfig {

	public JQTableColumn[] idFields;
	public RouteImpl route;
	
	public RouteLink(RouteImpl r, JQTableColumn[] idFields) {
		this.route = r;
		this.idFields = idFields;
	}
	
	@Override
	public String link(LinkConfig.DataProvider dp){
		// Arguments keep the order of idFields and null values are passed through.
		Object[] linkArgs = new Object[idFields.length];
		for (int i = 0; i < linkArgs.length; i++) {
			linkArgs[i] = dp.getRelatedValue(idFields[i]);
		}
		return route.path(linkArgs);
	}

	@Override
	public boolean isLinkDataPresent(LinkConfig.DataProvider dp) {
		for (int i = 0; i < idFields.length; i++) {
			if(dp.getRelatedValue(idFields[i]) == null) return false;
		}
		return true;
	}

	
}
