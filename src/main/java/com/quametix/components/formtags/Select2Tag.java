/*
 * Renders an autocomplete select as one hidden input whose settings are carried in data-cb-*
 * attributes. The setters hold the tag attributes, and gen writes them all when the tag opens.
 */
package com.quametix.components.formtags;

import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;

public class Select2Tag extends FormBaseTags.FormInputBase {

	private String placeHolder;
	protected String optClass = "cb-select-opt"; 
	private boolean multiple;
	private String target;
	private String onChangeHandler;
	private Object jsonVal;
	private boolean prefetch;
	private String extraParamContainer;
	/**
	 * On by default; when it is off, or the tag has no input helper, no validate attribute is
	 * written.
	 */
	private boolean validate = true; 
	private String dataSource;
	private String screeningList;
	
	/**
	 * The element is always an input, and gen marks it hidden.
	 */
	public Select2Tag() {
		setTag("input");
	}
	
	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
	
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	
	public void setOptClass(String optClass) {
		this.optClass = optClass;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setOnChangeHandler(String onChangeHandler) {
		this.onChangeHandler = onChangeHandler;
	}
	
	public void setJsonVal(Object jsonVal) {
		this.jsonVal = jsonVal;
	}
	
	public void setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
	}
	
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	
	public void setExtraParamContainer(String extraParamContainer) {
		this.extraParamContainer = extraParamContainer;
	}
	
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setScreeningList(String screeningList) {
		this.screeningList = screeningList;
	}
	
	/**
	 * Only the opening call writes output. The id falls back to the param name, and target must be
	 * set, or a RuntimeException is thrown after the component has already been opened.
	 */
	@Override
	public void gen(boolean start) throws Exception {
		if(!start) {
			return;
		}
		
		if(getId() == null) {
			setId(getParamName());
		}
		b.openComp(this, false);
		
		b.attr("type", "hidden");
		b.attr(autofocus, "autofocus", "autofocus").
		  attr(tabIndex != Integer.MIN_VALUE,"tabindex", tabIndex);
		
		if(placeHolder != null) {
			b.attr("placeholder", placeHolder);
		}
		
		if(target == null) {
			throw new RuntimeException("target is required for autocomplete select");
		} else {
			b.attr("data-cb-remote-target", target);
		}

		b.attr("data-cb-onchange-handler", onChangeHandler);
		b.attr("data-cb-prefetch", prefetch);
		b.attr("data-cb-extra-param-id", extraParamContainer);
		b.attr("value", jsonVal);
		b.attr("data-cb-datasource", dataSource);
		b.attr("data-cb-screening-list", screeningList);
		b.attrs(dataAttrs);
		
		// validate gets "true" when the input helper resolves a model parameter for this tag, and
		// "false" otherwise.
		if (inh != null && validate) {
			b.attr("validate", inh.jsValidateOption());
		}
		
		// multiple chooses between the multiselect and select modes of the data-cb-select
		// attribute.
		if (multiple) {
			b.attr("data-cb-select","multiselect");
		} else {
			b.attr("data-cb-select","select");
		}
		
		b.a('>');
		b.closeComp(this);
		
	}
	
	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("autocomplete-select").a(TLDConstants.ts_autocomplete_select)
				.a("target","onChangeHandler","prefetch", "extraParamContainer","jsonVal", "validate", "dataSource","screeningList");
	}
}
