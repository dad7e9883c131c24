/*
 * Base tag that holds a Renderable given to its constructor and forwards the tag name, default CSS
 * class and default style to it.
 */
package com.quametix.components.tags;

import com.quametix.components.html.Renderable;
import com.quametix.components.tldgen.TLDProvider;

import javax.servlet.jsp.tagext.TagSupport;

public abstract class RenderableTag<R extends Renderable, U extends RenderableTag> extends TagSupport implements TLDProvider {
	
	protected R r;
	
	public RenderableTag(R r) {
		this.r = r;
	}
	
	public void setTag(String tag) {
		r.setTag(tag);
	}
	
	public void setCssClass(String className) {
		r.setDefaultClass(className);
	}
	
	public void setStyle(String style) {
		r.setDefaultStyle(style);
	}
	
}
