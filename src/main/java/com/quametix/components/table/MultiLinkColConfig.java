/*
 * Fluent settings for a link column: link config, label, title and columns that decide whether a
 * link shows. The Route overloads wrap the route in a RouteLink using either the route's id
 * columns or the given ones. showLink hides the link when isNotPresentCol has a value or when the
 * count columns add up to zero.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.web.Route;
import com.quametix.framework.web.RouteImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiLinkColConfig {

	 public TVColCustomLink filterBasedLink;
	 public LinkConfig linkConfig;
	 public String displayLabel;
	 public String title;
	 public JQColumn isNotPresentCol;
	 public List<JQColumn> isNotPresentCountCols = new ArrayList<>();
	
	public MultiLinkColConfig $filterBased(TVColCustomLink filterBasedLink) {
		this.filterBasedLink = filterBasedLink;
		return this;
	}
	
	public MultiLinkColConfig $linkConfig(LinkConfig linkConfig) {
		this.linkConfig = linkConfig;
		return this;
	}
	
	public MultiLinkColConfig $linkConfig(Route r) {
		// The Route must be a RouteImpl, or the cast fails.
		RouteImpl rImpl = ((RouteImpl)r);
		JQTableColumn[] idFields = rImpl.getIdCols().toArray(new JQTableColumn[] {});
		return $linkConfig(r, idFields);
	}
	
	public MultiLinkColConfig $linkConfig(Route r, JQTableColumn... idFields) {
		this.linkConfig = new RouteLink((RouteImpl)r, idFields);
		return this;
	}

	public MultiLinkColConfig $displayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
		return this;
	}
	
	public MultiLinkColConfig $title(String title) {
		this.title = title;
		return this;
	}
	
	
	public MultiLinkColConfig $isNotPresentCol(JQColumn isNotPresentCol) {
		this.isNotPresentCol = isNotPresentCol;
		return this;
	}
	
	/**
	 * Appends, so repeated calls add up and a column given twice is counted twice.
	 */
	public MultiLinkColConfig $isNotPresentCountCol(JQColumn ... isPresentCountCols) {
		this.isNotPresentCountCols.addAll(Arrays.asList(isPresentCountCols));
		return this;
	}

	public boolean showLink(TempTVCell cell) {
		// Any non-null value in this column hides the link.
		if(isNotPresentCol != null && cell.getRelatedValue(isNotPresentCol) != null) {
			return false;
		}
		if(!isNotPresentCountCols.isEmpty()) {
			int totalCount = 0;
			for (JQColumn c : isNotPresentCountCols) {
				Object val = cell.getRelatedValue(c); 
				if(val != null) {
					// Null counts are skipped and other values must be Numbers; counts null and 0
					// give 0 and hide the link, while null and 2 show it.
					totalCount += ((Number) val).intValue();
				}
			}
			if(totalCount == 0) {
				return false;
			}
		}
		return true;
	}
}
