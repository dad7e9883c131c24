package com.quametix.framework.web;

import com.quametix.framework.jooq.JQColumn;

/**
 * Supplies the value of each dynamic segment when a route path is built.
 */
public interface PathCompProvider
{
	/**
	 *  Returns the value for x, in path /investment/x/xyz/select
	 */
	public Object getPathCompFor(JQColumn col);
}
