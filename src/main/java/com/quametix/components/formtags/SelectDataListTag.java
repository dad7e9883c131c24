/*
 * Select whose options come from the rows of a DataList. valProp names the column giving each
 * option's value, and either dispProp or dispFunc supplies its label. The current edit value, a
 * single value or a List, marks which options are selected.
 */
package com.quametix.components.formtags;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.components.tldgen.TLDConstants;
import com.quametix.components.tldgen.TLDTag;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.pojo.DataList;
import com.quametix.framework.util.GlobalUtil;
import com.google.common.base.Function;

import java.util.List;

public class SelectDataListTag<T> extends SelectTag<T> {
	private DataList dataList = null;
	private JQColumn dispProp;
	private Function<JQRecord, String> dispFunc;
	private JQColumn valProp;
	
	public void setDataList(DataList dataList) {
		this.dataList = dataList;
	}

	public void setDispProp(JQColumn dispProp) {
		this.dispProp = dispProp;
	}
	
	public void setDispFunc(Function dispFunc) {
		this.dispFunc = dispFunc;
	}
	
	public void setValProp(JQColumn valProp) {
		this.valProp = valProp;
	}
	

	@Override
	protected void init() {
		try {
			super.init();
			// The edit form of the value is used so that it compares with the edit-value strings
			// the options carry.
			this.selectedVal = (T) inh.valueForEdit();
		} catch(Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		} 	
	}
	
	//selectedVal may be a single value or a List
	@Override
	protected void addOptions(HtmlBuilder hb) {
		// No data list means no options; valProp must be set, and dispProp and dispFunc cannot
		// both be set.
		if (dataList ==null) {
			return;
		}
		if ((valProp == null) || (dataList == null))
			throw new RuntimeException("valProp and dataList properties should be set");
		if ((dispProp != null) && (dispFunc != null)) 
			throw new RuntimeException("dispProp and dispFunc cannot be set at the same time");

		int j = dataList.size();
		for (int i = 0; i < j; ++i)
		{
			String val = dataList.getEditValueFor(i, valProp.getName());
			if ((val == null) || (val.isEmpty()))
					// null/empty option values are treated as an error.
					throw new RuntimeException("Null/Empty values not allowed . Name: " + 
								this.getParamName() + " valprop " + valProp.getFullName());
			
			boolean selected = false;
			// With a List, an option is selected when the list contains its string value;
			// otherwise the single value must equal it, so a non-String selected value never
			// matches.
			if (this.selectedVal instanceof List)
				selected = ((List)(this.selectedVal)).contains(val);
			else
				selected = val.equals(this.selectedVal);
			
			String disp = null;
			
			// dispProp reads the row's display value for that column; without it, dispFunc is
			// applied to the row's record.
			if (dispProp != null)
				disp = (String)(dataList.getDispValueFor(i, dispProp.getName()));
			else
				disp = dispFunc.apply((JQRecord)(dataList.getData(i)));
			
			hb.genOption(disp, val, selected, optClass);
		}	
	}
	
	@Override
	public TLDTag tldTag(TLDTag tld) {
		return tld.name("select-datalist")
				.a(TLDConstants.ts_select_input)
				.a("dataList", "dispProp", "dispFunc", "valProp");
	}
}
