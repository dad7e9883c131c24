/*
 * Routes tie an action to a URL path. Static routes build the path with no arguments, while
 * dynamic ones fill path components from a PathCompProvider, a record or typed arguments, in one-,
 * two- and many-argument variants.
 */
package com.quametix.framework.web;

import org.jooq.Record;

public interface Route
{

	public boolean is(ActionMeta ci);

	public String _path(PathCompProvider pcp);

	public String path(Record rec);

	public ActionMeta getActionMeta();

	public interface SRoute extends Route
	{

		public String path();

		public URLBuilder pathBuilder();
	}

	public interface DRoute extends Route
	{
		public String path(PathCompProvider pcp);

		public URLBuilder pathBuilder(PathCompProvider pcp);
	}

	public interface SingleArgRoute<T> extends DRoute {
		public String path(T t);
		public URLBuilder pathBuilder(T t);
	}

	public interface MultiArgRoute extends DRoute {
		public String path(Object... t);
		public URLBuilder pathBuilder(Object... t);
	}

	public interface TwoArgRoute<T,V> extends DRoute {
		public String path(T t, V v);
		public URLBuilder pathBuilder(T t, V v);
	}
}
