/*
 * Resolves, for one form input tag, the value to show, its model parameter and its enum choices,
 * reading from the enclosing form tag's model and target metadata. The constructor finds that form
 * and binds the tag's name. Failed reads go through throwIfNotDevMode, so in dev mode a missing
 * property or parameter yields a logged error and a null result.
 */
package com.quametix.components.formtags;

import com.quametix.components.tags.ComponentTag;
import com.quametix.framework.crypto.CryptoUtil;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.metamodel.MetaModel;
import com.quametix.framework.pojo.PojoPropUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ActionError;
import com.quametix.framework.web.ActionMeta;
import com.quametix.framework.web.Param;
import com.quametix.framework.web.RequestToPojoUtils;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class InputHelper {
	public ComponentTag t;
	public FormTag f;
	private Param param;
	private boolean paramFetched=false;
	
	/**
	 * f may be null because the form is not required here; the standard CSS is copied only when a
	 * form is found.
	 */
	public InputHelper(ComponentTag t) {
		this.t = t;
		this.f = TagUtils.findForm(t, t.getParamName());
		if (f!=null) {
			// when we entered in to the tag, don't assume that the standardCSS
			// would have been set.
			t.b.standardCss = f.standardCss;
		}
		checkForName(t);
	}

	/**
	 * A tag named "@" takes its name from the nearest enclosing name provider; if none supplies
	 * one, a dev-mode error is recorded and the name is set to null.
	 */
	public static void checkForName(ComponentTag t) {
		if("@".equals(t.getParamName())) {
			String name = (String)TagUtils.getName(t);
			if(name == null) {
				ActionError.addToDevModeErrors("The tag " + t.getClass().getSimpleName() + " has been named @ but has not been properly enclosed inside wrapped name tag." , t.getRequest());
			}
			t.setName(name);
		}
	}

	/**
	 * An explicitly set value wins, with null turned into ""; otherwise the model's edit value is
	 * used, decrypted first when the tag is marked encrypted.
	 */
	public Object valueForEdit() {
		if (t.isValueSet()) {
			Object val =  t.getValue();
			return val != null ? val : "";
		}
		
		try {
			Object value = (t.getParamName() != null) ? valueForEditInternal(): null;
			if(t.isEncrypted()) {
				value = CryptoUtil.decrypt((String)value);
			}
			return value;
		} catch(Exception ex) {
			throwIfNotDevMode(ex);
			return null;
		}
	}

	private Object valueForEditInternal() throws Exception {
		// With auto-fill skipped, the raw value is read directly and converted by the parameter's
		// column; the NULL_OBJ marker counts as no value.
		if (f.getModel().getMeta().defaultSkipAutoFill) {
			Object val = valueDirect();
			if (val !=null && !RequestToPojoUtils.NULL_OBJ.equals(val)) {
				Param p = param(); 
				return p.getCol().getEditVal(val);
			} else {
				return null;
			}
		} else {
			return PojoPropUtil.inst.getEditVal(f.getModel(), t.getParamName());
		}
	}

	private Object valueDirect() throws Exception {
		JQColumn col = t.getQname(); 
		// A table-qualified column reads that table's record; with no record it falls back to a
		// request parameter of the column's name, if one is present.
		if (col instanceof JQTableColumn) { // table.col
			JQRecord r = f.getModel().get(((JQTableColumn)col).getParTable());
			if (r!=null) {
				return r.getValue(col);
			} else {
				String paramName = col.getParamName(null);
				if (f.getModel().getMeta().isParamPresent(paramName)) {
					return  f.getModel().getParamVal(paramName);
				}
				return null; //no table matches this
			}
		} else {
			return f.getModel().get(t.getParamName()); 
		}
	}

	/**
	 * Raw counterpart of valueForEdit: there is no edit conversion or decryption, and an
	 * explicitly set null stays null.
	 */
	public Object value() {
		if(t.isValueSet()) {
			return t.getValue();
		}
		try {
			if (f.getModel().getMeta().defaultSkipAutoFill) {
				Object val = valueDirect();
				if (val !=null && !RequestToPojoUtils.NULL_OBJ.equals(val)) {
					return val;
				}
				return null;
			} else {
				return t.getParamName() != null ? f.getModel().getVal(t.getParamName()) : null;
			}
		} catch(Exception ex) {
			throwIfNotDevMode(ex);
			return null;
		}
	}

	public boolean isReq() throws Exception {
		return param() != null && f.getModel().isRequired(param());
	}

	
	/**
	 * Yields " v_name='X' ", where X is getStarred's result, only when that result is a different
	 * String object from the param name.
	 */
	public String getVNameAttr() {
		if (t.getParamName() == null) {
			return "";
		}
		String vName = Param.getStarred(t.getParamName());
		if (vName == t.getParamName()) { //strange Java pointer equal test
			return ""; 
		}
		return " v_name='" + vName + "' ";
	}
	
	public String jsValidateOption() {
		return param() != null ? "true" : "false";
	}
	
	//getParam throws exception if one is not found rather than returning null. 
	//initialized lazily.
	private Param param() {
		if(!paramFetched 
				&& t.getParamName() != null 
				&& f.isLiveTarget()
				&& t.paramModeled) {
			try {
				param = f.getTargetMeta().getParam(t.getParamName());
				paramFetched = true;
			} catch(Exception ex) {
				throwIfNotDevMode(ex);
			}
		} 
		return param;
	}

	
	public List<EnumEntry> getEnumEntries() {
		if (t.getQname() != null) {
			return ((EnumColumn)t.getQname().getColMeta()).visibleEntries();	
		}
		if (param() == null) {
			return null;
		}
		Column col = PojoPropUtil.inst.getColumnFromPath(f.getTargetMeta(), t.getParamName());
		// For a list column, the enum entries belong to its item type.
		EnumColumn c = (EnumColumn) (col instanceof ListCol ? ((ListCol)col).getItemType() : col);
		return c.visibleEntries();
	}

	/**
	 * Outside dev mode every exception is rethrown. In dev mode, a property- or
	 * parameter-not-found error, found directly or as the root cause, is logged and added to the
	 * request's dev-mode errors instead of being rethrown.
	 */
	public void throwIfNotDevMode(Throwable origCause) {
		if(!f.isInDevMode()) {
			throw GlobalUtil.asRtExp(origCause);
		}

		Throwable ex = origCause;
		if(!isDevModeTypeExp(ex)) {
			ex = ExceptionUtils.getRootCause(ex);
		}
		if(isDevModeTypeExp(ex)) {
			GlobalUtil.log("**********");
			GlobalUtil.log(ex.getMessage());
			addToErrors(ex.getMessage());
			GlobalUtil.log("**********");
		} else {
			throw GlobalUtil.asRtExp(origCause);
		}
	}
	
	private boolean isDevModeTypeExp(Throwable ex) {
		return (ex instanceof MetaModel.PropertyNotFoundException) || (ex instanceof ActionMeta.ParamNotFoundException);
	}
	
	private void addToErrors(String msg) {
		ActionError.addToDevModeErrors(msg, f.getRequest());
	}
	
	public boolean isBootStrap() {
		return f.getModel().getMeta().bootstrapBased;
	}
	
}
