/*
 * Describes one web action through a chain of $-prefixed builder calls that register request
 * params, nested model and list columns, foreign-key fetch steps and route parts. Each
 * registration also appends a small map, keyed by "type", to the ActionCodeHelper as an init-code
 * entry, so entries keep the order of the calls. Params are kept twice: in a name map used for
 * lookup and for rejecting duplicates, and in a list that keeps declaration order. actionEnded
 * must run after the definition, because it calls configured, which resolves the route and URL
 * pattern that getRoute, getURLPattern and firstIdCol read. The remaining getters return settings
 * such as HTTP method, transaction option, allowed roles, lock columns and data source module,
 * with defaults where none was set.
 */
package com.quametix.framework.web;

import com.quametix.framework.api.VersionedObject;
import com.quametix.framework.auth.AuthType;
import com.quametix.framework.gen.ActionCodeHelper;
import com.quametix.framework.gen.ActionName;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQFkInfo;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ForeignKey;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.metamodel.MetaModel;
import com.quametix.framework.metamodel.ModelCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.pojo.PojoHelper;
import com.quametix.framework.scheduler.RequestSource;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.MetaBasedParamProvider;
import com.quametix.framework.validation.ValidationStrategy;
import com.quametix.persistence.DataSourceModule;
import com.quametix.persistence.TxnOpt;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;

@SuppressWarnings("serial")
public class ActionMeta<U extends ActionMeta> extends MetaModel<PojoHelper,U> implements Param.ParamList {

	public static enum XFrameOption { DONT_SET,DENY,SAMEORIGIN}

	/*
	 * meta stuff
	 */
	private final Map<String,Param> paramsMap = new HashMap<String,Param>();
	/**
	 * Holds the same Param objects as paramsMap, in the order add was called. paramsMap is keyed
	 * by Param.getName(), while getParam and isParamPresent look up Param.getStarred(name), so a
	 * query only finds a param whose stored name equals the starred form of the query.
	 */
	private final List<Param> paramsList = new ArrayList<Param>();
	private ActionCodeHelper codeHelper = new ActionCodeHelper();
	private final String moduleName;
	/**
	 * Cached script generated with no model; it is only filled and read when condValidation is
	 * false.
	 */
	private String jsValidation;
	/**
	 * When true, getJSValidation builds a fresh script on every call against the given model
	 * instead of using the cache.
	 */
	public boolean condValidation;
	private Map<DefinedProp,Object> props = new HashMap<DefinedProp,Object>(17);
	private Pattern urlPattern;
	private String viewPath;
	private RouteDefn routeDefn;
	private String parentModelClass;
	private boolean stripEmptyParams;
	private boolean ajaxPrecheck;
	public boolean isMultiAction;
	private ValidationStrategy vStrategy = ValidationStrategy.onsubmit;
	private RouteImpl route;
	private String title;
	private String description;
	public RequestSource source = RequestSource.ADMIN_CONSOLE;
	public String defaultReqSourceUser;
	/**
	 * Passed to ActionModel.isUserInRoles by isAllowed, and checked against Role.adminConsRoles by
	 * dsModule to pick the default data source.
	 */
	protected long allowedRoles = Role.allAppRoles();
	protected FeatureSet.Feature feature;
	
	protected AuthType authType = AuthType.Authenticated;
	private HttpMethod method = HttpMethod.post;
	private TxnOpt txnOpt = TxnOpt.REQUIRED;
	public String layout;
	
	public XFrameOption xframeOpt = XFrameOption.SAMEORIGIN;
	/**
	 * While true, every param added through $param(Column) is named as if its column belonged to
	 * this action, gets skipAutoFill set, and has a null "var" in its init-code entry.
	 */
	public boolean defaultSkipAutoFill;
	public boolean visibility = true;
	/**
	 * Stays -1 until $size sets it.
	 */
	public int size = -1;
	public boolean isCriticalPath;
	public boolean bootstrapBased;
	
	public boolean showSiteSwitch = true;
	public String errorPage = null;
	
	//Concurrent/DB row locking 
	protected List<JQColumn> paramLockCols = null;
	/**
	 * At most one of $lock or $paramLock can succeed, and only once. After $paramLock this also
	 * holds the first param lock column, so lockCol answers for both forms.
	 */
	protected JQColumn resourceLockCol = null;
	protected Boolean enableDBRecordLocking;
	protected boolean disableDBRecordLocking;
	
	private final VersionedObject.Config<U> vconfig;
	private DataSourceModule dsModule = null;
	

	/**
	 * The model class name is derived from module, action name and the multi-action flag. The
	 * versioned config is marked as API-disabled before any other setting.
	 */
	public ActionMeta(String moduleName, String actionName,boolean isMultiAction) {
		super(actionName);
		
		vconfig = new VersionedObject.Config<U>(this);
		vconfig.$apiDisable();//mark as private by default
		
		this.moduleName = moduleName;
		modelClassName = ActionName.getActModelName(moduleName, actionName,isMultiAction);
		this.isMultiAction = isMultiAction;
	}
	
	public void setModelClassName(String newModelClassName) {
		this.modelClassName = newModelClassName;
	}

	@SuppressWarnings("unchecked")
	@Override
	public VersionedObject.Config<U> vconfig() {
		return super.vconfig();
	}
	
	public String getModuleName() {
		return moduleName;
	}
	
	/**
	 * Falls back to the module name with underscores turned into spaces and each word capitalized,
	 * e.g. "user_admin" gives "User Admin".
	 */
	public String titlePrefix() {
		return Strings.isNullOrEmpty(getTitle())?  WordUtils.capitalize(getModuleName().replaceAll("_", " "))
                : getTitle();
	}
	
	public String metaFileName;
	public String getTextFileName() {
		return metaFileName + ".txt";
	}
	public String getMetaFileName() {
		return metaFileName + ".json";
	}

	//====================================
	//            PARAMS
	//====================================	

	public Param add(Param p) {
		// The duplicate check relies on the return value of put. On a repeated name the map
		// already holds the new Param when the exception is thrown, while paramsList keeps only
		// the first one.
		if (paramsMap.put(p.getName(), p) != null) {
			throw new RuntimeException("Param already of name " + p.getName() + " exists in " + modelClassName);
		}
		
		paramsList .add(p);
		return p;
	}
	
	
	/**
	 * Never returns null: a missing name raises ParamNotFoundException, whose message shows the
	 * name as passed in, not its starred form.
	 */
	@Override
	public Param getParam(String name) {
		String starredName = Param.getStarred(name);
		Param p = null;
		p = paramsMap.get(starredName);
		if (p == null) {
			throw new ParamNotFoundException(name, modelClassName);
		}
		return p;
	}
	
	/**
	 * Non-throwing counterpart of getParam, using the same starred-name lookup.
	 */
	public boolean isParamPresent(String name) {
		String starredName = Param.getStarred(name);
		return paramsMap.containsKey(starredName);
	}
	
	
	/**
	 * Sets only the HTTP method. $method also picks the matching transaction option.
	 */
	public ActionMeta method(HttpMethod method) {
		this.method = method;
		return this;
	}
	public HttpMethod getMethod() {
		return method;
	}
	
	public ActionMeta txnOpt(TxnOpt opt) {
		this.txnOpt = opt;
		return this;
	}
	public TxnOpt getTxnOpt() {
		return txnOpt;
	}
    
	public AuthType getAuth() {
    	return authType;
    }
	public long getAllowedRoles() {
		return allowedRoles;
	}

	/**
	 * 
	 * @param model can be null if condValidation is not activated
	 */
	public String getJSValidation(ActionModel model) throws Exception {
		// With conditional validation, the model is passed through on every call. Otherwise the
		// script is built once with a null model and reused on later calls.
		if (condValidation) {
			return new JSValidatorBuilder().generateFor(new MetaBasedParamProvider(this, model));
		}
		if (jsValidation == null) {
			jsValidation = new JSValidatorBuilder().generateFor(new MetaBasedParamProvider(this, null));
		}
		
		return jsValidation;
	}
	
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PojoHelper createHelper() throws Exception {
		return new ActionHelper(this);
	}

	public List<Param> getParamsList() {
		return paramsList;
	}

	@Override
	public String getFullName() {
		return getModuleName() + "." + getName();
	}

	
	
	//======================================
	//           URL MAPPING STUFF
	//======================================
	
	public Pattern getURLPattern() {
		// Whatever urlPattern(String) set is replaced once configured runs, because configured
		// takes the pattern from the route definition.
		return urlPattern;
	}
	
	/**
	 * Pattern.compile throws PatternSyntaxException for an invalid regex, so a bad pattern fails
	 * when the action is defined.
	 */
	@SuppressWarnings("unchecked")
	public ActionMeta urlPattern(String urlPattern) {
		this.urlPattern = Pattern.compile(urlPattern);
		return this;
	}
	
	public String getViewPath() {
		return viewPath;
	}
	
	@SuppressWarnings("unchecked")
	public ActionMeta viewPath(String viewPath) {
		this.viewPath = viewPath;
		return this;
	}
	
	/**
	 * Returns null when the key was never set. The cast is unchecked, so the stored value's type
	 * is only as good as the one passed to prop.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProp(DefinedProp<T> key) {
		return (T) props.get(key);
	}
	@SuppressWarnings("unchecked")
	public <T> ActionMeta prop(DefinedProp<T> key, T value) {
		props.put(key, value);
		return this;
	}

	/**
	 * A route definition can be set only once. If none is set, configured builds a default one.
	 */
	public void setPath(RouteDefn path) {
		if (routeDefn != null) {
			throw new RuntimeException("Path already configured");
		}
		this.routeDefn = path;
	}
	
	
	public void setMultiAction() {
		this.isMultiAction = true;
	}
	
	/** The no-arg method of a multi action model that runs this action: its name in camel case. */
	public String getMultiActionMethod() {
		return JavaGenUtil.getVarName(getName());
	}

	public boolean getMultiAction() {
		return isMultiAction;
	}

	//=========
	// common
	//=========
	
	public RouteImpl getRoute() {
		return route;
	}
	/**
	 * Creates a default route definition when none was given, then takes the URL pattern and route
	 * entry from it. Both getRoute and firstIdCol depend on this having run.
	 */
	public void configured() {
		if (routeDefn == null) {
			routeDefn = new RouteDefn(this);
			routeDefn.setToDefaultPath();
		}
		urlPattern = routeDefn.getURLPattern();
		route = routeDefn.getEntry();
	}

	public String getParentModelClass() {
		return parentModelClass;
	}

	public void setParentModelClass(String parentModelClass) {
		this.parentModelClass = parentModelClass;
	}
	
	public ActionCodeHelper getCodeHelper() {
		return codeHelper;
	}

	public void setValidationStrategy(ValidationStrategy vStrategy) {
		this.vStrategy = vStrategy;
	}
	
	public ValidationStrategy getValidationStrategy() {
		return vStrategy;
	}

	public boolean getStripEmptyParams() {
		return stripEmptyParams;
	}

	public boolean getAjaxPrecheck() {
		return ajaxPrecheck;
	}

	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}

	public String getErrorPage() {
		return errorPage;
	}
	
	/**
	 * Role membership is decided by the model, using the allowedRoles value of this action.
	 */
	public boolean isAllowed(ActionModel m)  throws Exception{
        return  m.isUserInRoles(allowedRoles);
    }
	
	//============
	// EXP
	//============
	
	
	public static class ParamNotFoundException extends RuntimeException {

		/**
		 * In getParam the second argument is the model class name, so the message names the
		 * generated class.
		 */
		private final String paramName;
		private final String modelFullName;

		public ParamNotFoundException(String paramName, String modelFullName) {
			super("No param of name '" + paramName + "' found in " + modelFullName + ". Add in defn");
			this.paramName = paramName;
			this.modelFullName = modelFullName;
		}
		
	}
	

	//=============
	//  DSL
	//=============
	
	public StringCol $password(final String colName) {
		// Passwords get 8 to 56 characters through configurePasswordCol.
		return configurePasswordCol($string(colName));
	}
	public StringCol $newPassword(final String colName) {
		return configureNewPasswordCol($string(colName));
	}
	
	
	public static StringCol configurePasswordCol(StringCol col) {
		return col.$minChars(8).$maxChars(56);
	}

	/**
	 * Adds to the length rule two lookaheads that need at least one digit and one ASCII letter
	 * anywhere in the value: "abcdefg1" passes and "abcdefgh" fails.
	 */
	public static StringCol configureNewPasswordCol(StringCol col) {
		return configurePasswordCol(col).
		$regex("((?=.*[0-9])(?=.*[a-zA-Z]).*)", "Password should contain at least 1 letter and a number").
		$regexErrMsgKey(I18nKey.k("error.password.format"));
	}

	/**
	 * GET actions get TxnOpt.NOT_REQUIRED and every other method gets REQUIRED. A $txnOpt call
	 * must come after $method to take effect, because this call overwrites the option.
	 */
	@SuppressWarnings("unchecked")
	public U $method(HttpMethod method) {
    	method(method);
		txnOpt(method == HttpMethod.get? TxnOpt.NOT_REQUIRED : TxnOpt.REQUIRED);
		return (U) this;
    }
	
	@SuppressWarnings("unchecked")
	public U $errorPage(String errorPage) {
    	this.errorPage = errorPage;
		return (U) this;
    }
	
	@SuppressWarnings("unchecked")
	public U $reqSource(RequestSource source) {
		this.source = source;
		return (U) this;
	}

	/**
	 * Stores the enum's toString() as the default request-source user. A null enum throws
	 * NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public U $reqSource(RequestSource source, Enum externalServiceApp) {
		this.source = source;
		this.defaultReqSourceUser = externalServiceApp.toString();
		return (U) this;
	}

	@SuppressWarnings("unchecked")
	public U $txnOpt(TxnOpt opt) {
		txnOpt(opt);
		return (U) this;
    }
	
	/**
	 * Temporarily turns on defaultSkipAutoFill for one param. It resets the flag to false, not to
	 * its earlier value, so an earlier $defaultSkipAutoFill(true) is cleared after this call.
	 */
	public Param $param_wm(JQColumn c) {
		defaultSkipAutoFill = true;
		Param param = $param(c);
		defaultSkipAutoFill = false;
		return param;
	}

@SuppressWarnings("unchecked")
public Param $param(JQColumn c) {
		return $param(c.getColMeta());
	}
/**
 * Picks the param name and the variable to fill. Same-model columns, or any column while
 * defaultSkipAutoFill is set, keep their own name (the JQ param name when available) and fill
 * "this". A column of another model is prefixed by the column that holds that model, found first
 * by the table name converted to a column name and then by the raw table name. For example, holder
 * "order" and column "qty" give "order.qty", and a list holder "orders" gives "orders.*.qty".
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public Param $param(Column c) {
		
		try {
		String name = c.getColName();
		String varName = "this";
		if (c.parMeta == this || this.defaultSkipAutoFill) {//Same model
			if (c.asJQCol() != null) {
				name = ((JQColumn)c.asJQCol()).getParamName(null);
			}
		} else {
			String colName = JavaGenUtil.getTableNameAsColName(c.parMeta.getName());
			Column parCol = findColumn(colName);
			if (parCol == null) {
				parCol = findColumn(c.parMeta.getName());//Could be multi col
			}
			// Fails when the model that owns the column was never added as a column (or list
			// column) of this action.
			GlobalUtil.assert_(parCol != null, "Mismatch. Model (/List of Model) not open for column " + c.getFullName());
			name = parCol.getColName() + "." + (parCol instanceof ListCol ? "*." : "") + c.getColName(); 
			varName =  parCol.getVarName();
		}
		
		Param p = add(new Param(c, this, name));
		if (defaultSkipAutoFill) {
			p.skipAutoFill = true;
		}
		Map hm = new HashMap(3);
			hm.put("type", "param");
			hm.put("param", p);
			hm.put("var", p.skipAutoFill? null : varName);
		getCodeHelper().addInitCode(hm);
		return p;
		}catch(Exception ex) {
			// Checked exceptions from the lookups and code helper are rethrown unchecked through
			// GlobalUtil.asRtExp.
			throw GlobalUtil.asRtExp(ex);
		}
	}

	/**
	 * Lists of models are rejected here; only lists of simple items can be a direct param. The
	 * list column's own name becomes the param name.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Param $param(ListCol c) {
		String paramName = c.getColName();
		
		if (c.getItemType() instanceof ModelCol) {
			throw new RuntimeException("The inner item cannot be of type model.. Use other methods.");
		}

		Param p = add(new Param(c, this, paramName));
			Map hm = new HashMap(3);
			hm.put("type", "param");
			hm.put("param", p);
			hm.put("var", c.getVarName());
		getCodeHelper().addInitCode(hm);
		return p;
	}

	/**
	 * Builds a hidden int-list param for the list's indexes, with the same min and max size,
	 * registered through create. A fillListModel entry then ties the original list to that index
	 * variable. The index param's entries come before the fill entry because they are added first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void $param_idx(ListCol c) {
		
		try {
		String paramName = c.getColName();
		String idsColName = JavaGenUtil.getTableNameAsIdxParamName(paramName);
		// $list removes the new int column from the main column list and wraps it as the item type
		// of a list column.
		ListCol idxCol = $list($int(idsColName));
		idxCol.$maxSize(c.getMaxSize());
		idxCol.$minSize(c.getMinSize());
		$param($create(idxCol)).$hidden();
		
		addFillListCode(c, c.getColName(), idxCol.getVarName());
		}catch(Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
	}

	@SuppressWarnings("unchecked")
	public U $xframeOption(XFrameOption opt) {
		this.xframeOpt = opt;
		return (U) this;
	}

	/**
	 * Records a fillListModel entry: the list column, the variable holding its indexes, and the
	 * param-name prefix used for its items.
	 */
	private void addFillListCode(ListCol c, String paramName, String  idxVarName) throws Exception {
		Map hm = new HashMap(17);
		hm.put("type", "fillListModel");
		hm.put("listCol", c);
		hm.put("idsVarName", idxVarName);
		hm.put("paramPrefix", paramName);
		getCodeHelper().addInitCode(hm);
	}

	public ModelCol $model(JQTable jqTbl) {
		return $model(jqTbl.getMeta());
	}
	/**
	 * The column name comes from the table name through JavaGenUtil.getTableNameAsColName, and the
	 * column is attached to this action's meta.
	 */
	public ModelCol $model(Table t) {
		String colName = JavaGenUtil.getTableNameAsColName(t.getTableName());
		ModelCol m = new ModelCol(colName,t).meta(this);
		return m;
	}


	/**
	 * Use this to transfer the member vars of the model to VO etc
	 * @param m
	 */
	public ModelCol $create(ModelCol m) {
		return create(m);
	}
	
	public ListCol $create(ListCol l) {
		return create(l);
	}

	/**
	 * Records a "create" entry for the column and returns the same object, so calls can be
	 * chained.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public  <T> T create(T m) {
		Map hm = new HashMap(3);
		hm.put("type", "create");
		hm.put("col", m);
		getCodeHelper().addInitCode(hm);
		return m;
	}
	
	
	//Give some wrapped ListCol
	public ListCol $list(Column c) {
		// Removes the plain column so that only the list wrapper stays as a column of this action.
		removeColumn(c);//Remove from main list
		//Replace with list
		String colName = c.getColName() + (c instanceof ModelCol ? "s" : "");
		ListCol lc = new ListCol(colName).meta(this).itemType(c);
		return lc;
	}
	
	
	
	/**
	 * Copies the column definition under a new name and attaches the copy to this action. The cast
	 * to C is unchecked.
	 */
	public <T,C extends Column<T, ? extends Column>> C $basedOn(JQTableColumn<?, T, C> col, String name) {
		C newCol = (C) col.getColMeta().createBasedOnCol(name);
		newCol.meta(this);
		return newCol;
	}
	
	@SuppressWarnings("unchecked")
	public <T> U $prop(DefinedProp<T> key,T value) {
		prop(key, value);
		return (U) this;
	}

	//===========
	//  PATH STUFF
	//===========
	
	public void $path_fetch(JQTable t) {
		// Path helpers delegate to RouteDefn with this action, so routes are only resolved once
		// configured runs.
		RouteDefn.$path_fetch(t, this);
	}
	
	
	public RouteDefn $path(String constantStr) {
		return RouteDefn.$path(this).$c(constantStr);
	}
	public RouteDefn $path() {
		return RouteDefn.$path(this);
	}
	
	public void $path_id(JQTableColumn c) {
		RouteDefn.$path_id(c, this);
	}

	@SuppressWarnings("unchecked")
	public U $view(String path) {
		viewPath(path);
		return (U) this;
	}
	
	@SuppressWarnings("unchecked")
	public U $criticalPath(boolean isCriticalPath) {
		this.isCriticalPath = isCriticalPath;
		return (U) this;
	}

	/**
	 * Uses the same column as both the link side and the model side.
	 */
	public void $pathMap(JQTableColumn linkColumn) {
		$pathMap(linkColumn, linkColumn);
	}
	
	public void $pathMap(JQTableColumn linkColumn, JQTableColumn modelColumn) {
		getCodeHelper().addPathComp(linkColumn, modelColumn);
	}

	@SuppressWarnings("unchecked")
	public U $validationStrategy(ValidationStrategy vStrategy) {
		setValidationStrategy(vStrategy);
		return (U) this;
	}
	
	@SuppressWarnings("unchecked")
	public U $stripEmptyParams(boolean stripEmptyParams) {
		this.stripEmptyParams = stripEmptyParams;
		return (U) this;
	}

	@SuppressWarnings("unchecked")
	public U $condValidation(boolean condValidation) {
		this.condValidation = condValidation;
		return (U) this;
	}
	
	@SuppressWarnings("unchecked")
	public U $layout(String layout) {
		 this.layout = layout;
		 return (U) this;
	}
	
	@SuppressWarnings("unchecked")
	public U $defaultSkipAutoFill(boolean skipAutoFill) {
		 this.defaultSkipAutoFill = skipAutoFill;
		 return (U) this;
	}
	

	@SuppressWarnings("unchecked")
	public U $ajaxPrecheck(boolean ajaxPrecheck) {
		this.ajaxPrecheck = ajaxPrecheck;
		return (U)this;
	}
	@SuppressWarnings("unchecked")
	public U $title(String title) {
		this.title = title;
		return (U)this;
	}

	@SuppressWarnings("unchecked")
	public U $description(String desc) {
		this.description = desc;
		return (U)this;
	}
	

	//------
	//Model
	//------
	private Column $dbFetchUsingFk(JQFkInfo fkInfo, String methName, boolean list) {
		// Builds a model column for the table from fkInfo.getTableMeta, wraps it in a list when
		// asked, and records a dbFetchUsingFK entry. The entry carries the fetch method name, this
		// column's variable, the variable of the other table's model, and the column name as param
		// prefix.
		ForeignKey fk = fkInfo.getFkInfo();
		//Assuming, the parent table provided the key
		Table t =  fkInfo.getTableMeta();
		Table parentTable = fk.getParentTable();
		Table childTable = fk.getChildTable();//this side
		
		// $model derives the column name from the table, so fetching the same table twice gives
		// two columns with one name.
		Column c = $model(t);
		if (list) {
			c = $list(c);
		}
		
		Map hm = new HashMap(3);
			hm.put("type", "dbFetchUsingFK");
			hm.put("varName",c.getVarName());
			hm.put("fkInfo", fkInfo);
			hm.put("method", methName);
			hm.put("otherVarName", fkInfo.getOtherTableMeta().getModelVarName());
			hm.put("paramPrefix", c.getColName());
			
	getCodeHelper().addInitCode(hm);
	return c;
}
	
	/**
	 * The one side gives a single model. The many side gives either the whole list or only its
	 * first row as a single model.
	 */
	public Column $dbFetchOne(JQFkInfo.JQFkOneSide fkInfo) {
		return $dbFetchUsingFk(fkInfo, "dbFetchOne", false);
	}
	public Column $dbFetchList(JQFkInfo.JQFkManySide fkInfo) {
		return $dbFetchUsingFk(fkInfo, "dbFetchList", true);
	}
	public Column $dbFetchFirst(JQFkInfo.JQFkManySide fkInfo) {
		return $dbFetchUsingFk(fkInfo, "dbFetchFirst", false);
	}
	/**
	 * Fetches rows of a table with no foreign key into a list column. The size value is passed on
	 * unchanged in the entry.
	 */
	public void $dbFetchList(JQTable t,int size) {
		Column c = $list($model(t));
		Map hm = new HashMap(3);
		hm.put("type", "dbFetchList");
		hm.put("varName",c.getVarName());
		hm.put("table", t);
		hm.put("size", size);
		getCodeHelper().addInitCode(hm);
	}

	/**
	 * Optional predicate stored for callers to decide per model whether to skip currency
	 * validation. It is null unless set.
	 */
	private Predicate<ActionModel> skipCurrencyValidateFunc;
	@SuppressWarnings("unchecked")
	public U $skipCurrValidateFunc(Predicate<ActionModel> skipCurrValidateFunc) {
		skipCurrencyValidateFunc = skipCurrValidateFunc;
		return (U)this;
	}
	public Predicate<ActionModel> skipCurrValidateFunc() {
		return skipCurrencyValidateFunc;
	}

	
	
	//------
	//Lifecycle 
	//------
	//Mark the end of model
	void actionEnded() {
		// Must be the last definition call: the column set is closed and the route is resolved
		// from whatever path calls came before.
		newCol(null);//Just lock it
		configured();
	}

	/**
	 * Replaces any view path set earlier with the default view path built from module and action
	 * name.
	 */
	public void setDefaults() {
		viewPath(ActionName.getDefaultJspFilePath(getModuleName(), getName()));
	}

	public void $isVisible(boolean visibility){
		this.visibility = visibility;
	}

	@SuppressWarnings("unchecked")
	public void $size(int size) {
		this.size = size;
	}

	//Record locking
	
	//Action is locked based on this column. 
	
	public List<JQColumn> getParamLockCols(){
		// Returns an empty list, never null, when no param lock was declared.
		return paramLockCols == null ? Collections.EMPTY_LIST : paramLockCols;
	}

	/**
	 * Rejected when locking was disabled or a lock of either form already exists. The check is
	 * made through GlobalUtil.assert_.
	 */
	@SuppressWarnings("unchecked")
	public ActionMeta $lock(JQColumn lockColumn){
		GlobalUtil.assert_(!this.disableDBRecordLocking,"locking disabled");
		GlobalUtil.assert_(this.paramLockCols == null && this.resourceLockCol == null,"lock already exists");
		this.resourceLockCol = lockColumn;
		return this;
	}

	public JQColumn lockCol(){
		return this.resourceLockCol;
	}

	@SuppressWarnings("unchecked")
	public ActionMeta $paramLock(JQColumn... lockColumns){
		GlobalUtil.assert_(!this.disableDBRecordLocking,"locking disabled");
		GlobalUtil.assert_(this.paramLockCols == null && this.resourceLockCol == null,"lock already exists");
		// Arrays.asList gives a fixed-size list backed by the varargs array.
		this.paramLockCols = Arrays.asList(lockColumns);

		// Calling this with no columns throws IndexOutOfBoundsException here.
		this.resourceLockCol = this.paramLockCols.get(0);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ActionMeta $disableLocking(){
		this.disableDBRecordLocking = true;
		return this;
	}

	/**
	 * Boxes the primitive flag, so the result is never null.
	 */
	public Boolean disableLocking(){
		return this.disableDBRecordLocking;
	}

	/**
	 * Needs the route from configured; before that, getRoute() is null. Returns null when the
	 * route has no id columns.
	 */
	public JQColumn firstIdCol(){
		List<JQTableColumn> idCols = getRoute().getIdCols();
		return idCols.isEmpty() ? null : idCols.get(0);
	}

	@SuppressWarnings("unchecked")
	public U $dsModule(DataSourceModule module) {
		dsModule = module;
		return (U) this;
	}
	
	public DataSourceModule dsModule() {
		DataSourceModule module = dsModule;
		if (module == null) {
			// An explicit $dsModule wins. Otherwise actions whose allowed roles include admin
			// console roles use ADMIN, and all others use APP.
			module = Role.has(getAllowedRoles(), Role.adminConsRoles) ? DataSourceModule.ADMIN : DataSourceModule.APP;
		}
		return module;
	}
	
	@SuppressWarnings("unchecked")
	public U $feature(FeatureSet.Feature feature) {
		this.feature = feature;
		return (U) this;		
	}

	public FeatureSet.Feature feature() {
		return feature;
	}

	}
