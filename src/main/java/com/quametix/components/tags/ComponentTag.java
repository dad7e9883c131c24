/*
 * Base JSP tag that holds the attributes shared by rendered components: element tag, CSS class,
 * style, value, field name and index, plus gating by account feature. setPageContext binds an
 * HtmlBuilder to the page's output, which subclasses write through. The request parameter name
 * comes from either a plain name or a column reference plus an optional index, and it is cached
 * until one of those inputs changes. Name and qname exclude each other: once one is set, setting
 * the other is refused and recorded as a dev-mode error.
 */
package com.quametix.components.tags;

import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.ActionModel;
import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.tldgen.TLDProvider;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.validation.ActionError;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringUtils;

public abstract class ComponentTag extends TagSupport implements TLDProvider {
	private String style;
	private String tag;
	private String cssClass;
	private String name;
	private String paramName;
	private Integer index;
	private JQColumn qname;

	/**
	 * Holds Integer.MIN_VALUE until setTabIndex is called.
	 */
	public int tabIndex = Integer.MIN_VALUE;
	/**
	 * Sentinel that separates a value never set from an explicit setValue(null); getValue reports
	 * both as null, and only isValueSet tells them apart.
	 */
	private static final Object DEFAULT_VAL = new Object();
	private Object value = DEFAULT_VAL;
	/**
	 * Null until the container calls setPageContext, which replaces it for each new page context.
	 */
	public HtmlBuilder b;
	public boolean paramModeled = true;
	public Map<String, Object> dataAttrs;
	protected String feature;
	protected String featureRestrictionAction;
	public ComponentTag() {}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	/** "js": a disabled feature's element is left for the page's script to disable. */
	public void setFeatureRestrictionAction(String featureRestrictionAction) {
		this.featureRestrictionAction = featureRestrictionAction;
	}

	/** The feature the tag names is not one of the request's model's account. */
	protected boolean isFeatureDisabled() {
		try {
			// When feature is null the result is false without reading the request model; checked
			// exceptions from the lookup are rethrown as runtime exceptions.
			return feature != null && !ActionModel.getModel(pageContext.getRequest()).hasFeature(feature);
		} catch (Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
	}

	protected void addJsDisabledClass() {
		// The class is added only when the restriction action is exactly "js" and the feature is
		// missing, so any other action leaves the markup unchanged.
		if ("js".equals(featureRestrictionAction) && isFeatureDisabled()) {
			addCssClass("cb-js-disabled");
		}
	}

	/**
	 * These defaults stay in place until the setters replace them; a blank attribute then trims to
	 * null and clears the default.
	 */
	public ComponentTag(String defaultTag, String defaultCss) {
		tag = defaultTag;
		cssClass = defaultCss;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		// Whitespace-only input becomes null, so a later addCssClass starts the list fresh instead
		// of appending after blanks.
		this.cssClass = StringUtils.trimToNull(cssClass);
	}

	public void setTag(String tag) {
		this.tag = StringUtils.trimToNull(tag);
	}

	public String getTag() {
		return tag;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Computed once and cached until name, qname or index is set again. With
	 * name "qty" and index 2 the result is "qty.2"; with no index it is "qty".
	 */
	public String getParamName() {
		if (paramName == null) {
			// Only one of qname and name can be set, so at most one branch applies; with neither
			// set the result stays null and is recomputed on the next call.
			if (qname != null) paramName = qname.getParamName(index);
			else if (name != null) paramName = name + (index != null ? "." + index : "");
		}

		return paramName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (qname != null) {
			// The name that was set first wins; this call only records the conflict for the
			// request.
			ActionError.addToDevModeErrors("Name is being set to "+ name + " But qname " + qname.getFullName() + " is already set.", getRequest());
			return;
		}

		this.name = name;
		this.paramName = null;
	}

	public void addCssClass(String newClass) {
		// Example: with "btn" already set, adding "active" gives "btn active"; with no class set,
		// it gives "active".
		cssClass = cssClass == null ? newClass : cssClass + " " + newClass;
	}

	public JQColumn getQname() {
		return qname;
	}

	public void setQname(JQColumn qname) {
		if (name != null) {
			// Mirrors setName: an existing name blocks qname, and the conflict is only recorded.
			ActionError.addToDevModeErrors("Name has already been set to "+ name + " But not qname " + qname.getFullName() + " is set.", getRequest());
			return;
		}

		this.qname = qname;
		this.paramName = null;
	}

	public Object getValue() {
		return value == DEFAULT_VAL ? null : value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setParamModeled(boolean paramModeled) {
		this.paramModeled = paramModeled;
	}

	public void setDataAttrs(Map<String, Object> map) {
		this.dataAttrs = map;
	}

	public boolean isValueSet() {
		return value != DEFAULT_VAL;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		// The message uses the param name from before this change; the null is still stored, which
		// drops the index suffix.
		if (index == null) ActionError.addToDevModeErrors("Index cannot be null in " + getParamName(), getRequest());
		this.index = index;
		this.paramName = null;
	}

	public void setTabIndex(Integer tabIndex) {
		// The argument is unboxed into an int field, so passing null throws NullPointerException.
		this.tabIndex = tabIndex;
	}

	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		// The builder writes to the new page's JspWriter, so a reused tag instance never writes to
		// an earlier page's output.
		b = new HtmlBuilder().setOut(pageContext.getOut());
	}

	protected <T> T getAncestor(Class<T> ancestorType) {
		// Fails with the default "enclosed inside" message when no matching ancestor exists.
		return getAncestor(ancestorType, true, null);
	}

	protected <T> T getAncestor(Class<T> ancestorType, boolean throwIfNotFound, String errorMsg) {
		// findAncestorWithClass walks the parent chain; the cast is unchecked but matches the
		// class that was searched for.
		T ancestor = (T) findAncestorWithClass(this, ancestorType);
		if (ancestor == null && throwIfNotFound) {
			if (errorMsg == null) errorMsg = "The tag should have been enclosed inside " + ancestorType.getName();
			throw new RuntimeException(errorMsg);
		}

		return ancestor;
	}

	public TLDTag tldTag1(TLDTag tag) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public ServletRequest getRequest() {
		return pageContext.getRequest();
	}

	public boolean isEncrypted() {
		// Tags named only by a plain name always report false.
		return qname == null ? false : qname.getColMeta().isEncrypted();
	}
}
