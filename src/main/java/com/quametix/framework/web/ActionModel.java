/*
 * Base class for web actions: it holds the request and response, an error collector, flash
 * messages, a per-request `values` store and the action's metadata. `exec` runs a transaction with
 * the meta's transaction option. Inside it, `checkAndLock` runs first, then `init` through
 * `ActionInitHelper`. After that it runs either a reflectively found multi-action method or
 * `callLogic`. Errors found after either phase are written out or thrown, and the transaction is
 * marked for rollback. The `send*` helpers write the body themselves and return a null `Forward`.
 * `setDetails` and `setMeta` must run before `exec`, because `err` and the transaction option come
 * from them.
 */
package com.quametix.framework.web;

import com.quametix.components.html.Renderer;
import com.quametix.components.table.TVCell;
import com.quametix.components.table.TVRow;
import com.quametix.components.table.TempTVCell;
import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.gen.ActionName;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.metamodel.CurrencyConfig;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.pojo.BasePojo;
import com.quametix.framework.pojo.PojoList;
import com.quametix.framework.pojo.PojoPropUtil;
import com.quametix.framework.util.CBHttpUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.LogProp;
import com.quametix.framework.validation.ActionError;
import com.quametix.framework.validation.ParamError;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.logging.KVL;
import com.quametix.persistence.TxUtil;
import com.google.common.base.Strings;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

/**
 * `U` is the concrete action type: `alias` and `fetchFromReq` return this through an unchecked
 * cast to `U`, which allows chained calls.
 */
@SuppressWarnings("unchecked")
public abstract class ActionModel<M extends ActionMeta,U extends ActionModel> implements BasePojo<ActionMeta, U>, Renderer , PathCompProvider {
	/**
	 * Set by `alias` and read back by `getAlias`; null until `alias` is called.
	 */
	private String alias = null;
	public HttpServletRequest req;
	public HttpServletResponse resp;
	/**
	 * Set only through the package-private `setMatcher`.
	 */
	protected Matcher pathMatcher;
	/**
	 * Created fresh in `setDetails`, so it is null before then; `exec`, `sendError` and
	 * `generateErrors` all depend on it.
	 */
	protected ActionError err;
	protected String currentPath;
    /**
     * Read here only by `isDummyAction`; it is never set to true in this class.
     */
    protected boolean dummyAct = false;
	/**
	 * Filled two ways: `flash(type, message)` creates an empty map for outgoing messages, while
	 * `flash()` loads it through `FlashManager.handleOutputFlash`.
	 */
	protected FlashMap flash;

	/**
	 * Lazily allocated by `prop`; `getProp` falls back to the meta's properties when a key is
	 * missing here.
	 */
	private Map<DefinedProp,Object> prop = null;
	
	private M meta;

	/**
	 * Per-request store. A single record is keyed by its table name converted through
	 * `getTableNameAsColName`. A list of records is keyed by the plain table name. Other values
	 * are keyed by column or parameter name.
	 */
	public Map<String, Object> values = new HashMap<>();
	
	/**
	 * Contains the roles that this logged in user is mapped to
	 */
	protected long userRoles = 0;

	/**
	 * First step inside the transaction in `exec`, run before `init` and before any errors are
	 * checked.
	 */
	public abstract void checkAndLock() throws Exception;

	/** The currency the action works in: by default that of the thread (CurrencyConfig). */
	public CurrencyType getCurrency() {
		return CurrencyConfig.currency();
	}

	/** The features of the account; null when the application has no feature sets. */
	protected FeatureSet featureSet() throws Exception {
		return null;
	}

	/** Whether the account has the named feature; true when there are no feature sets. */
	public boolean hasFeature(String featureName) throws Exception {
		FeatureSet fs = featureSet();
		return fs == null || fs.has(featureName);
	}

	/** The value of the request parameter, as it was sent. */
	public String getParamVal(String paramName) {
		return req.getParameter(paramName);
	}

	/** "_defn" for a single action, "_<actionName in camel case>_defn" for one of a multi action. */
	public String getDefnMethodName(String actionName) {
		return this instanceof MultiActionModel ? "_" + JavaGenUtil.getVarName(actionName) + "_defn" : "_defn";
	}

	/** Whether definition methods may be inherited from a super class. */
	public boolean useInheritedDefnMethods() {
		return false;
	}

	/**
	 * A multi action's name is built from the class name and the definition method's name; a
	 * single action's name comes from the class name alone.
	 */
	public ActionName getActionName(Method defnMethod) {
		return this instanceof MultiActionModel ? ActionName.getMultiActionName(getClass().getName(), defnMethod.getName())
				: ActionName.getActionName(getClass().getName());
	}

	public ActionMeta createMeta(String moduleName, String actionName, boolean isMultiAction) {
		return new ActionMeta(moduleName, actionName, isMultiAction);
	}

	/**
	 * Built with this model at field initialisation; `init` and `getPathCompFor` delegate to it.
	 */
	private ActionInitHelper helper = new ActionInitHelper(this);

	public ActionError getErr() {
		return err;
	}

	public HttpServletRequest getReq() {
		return req;
	}

	public HttpServletResponse getResp() {
		return resp;
	}

	public void flash(FlashManager.FlashType type, String message) {
		if (flash == null) {
			flash = new FlashMap();
		}
		flash.put(type, message);
	}

	/**
	 * `message` is a `String.format` pattern; the arguments are formatted before the text is
	 * stored.
	 */
	public void flash(FlashManager.FlashType type, String message, Object... args) {
		flash(type, String.format(message, args));
	}

	/**
	 * Returns null while no flash map exists, without looking at the request.
	 */
	public String flash(FlashManager.FlashType type) {
		if (flash != null) {
			return flash.get(type);
		}
		return null;
	}

	/**
	 * On first use, the map is loaded from the request and response, so call it only after
	 * `setDetails`. If `flash(type, message)` has already created the map, that map is returned
	 * and nothing is loaded.
	 */
	public FlashMap flash() {
		if (flash == null) {
			flash = FlashManager.handleOutputFlash(req, resp);
		}
		return flash;
	}

	public void setDetails(HttpServletRequest req, HttpServletResponse resp) {
		this.req = req;
		this.resp = resp;
		this.err = new ActionError(req);
	}

	void setMatcher(Matcher pathMatcher) {
		this.pathMatcher = pathMatcher;
	}

	/**
	 * Runs the whole action as a `Callable` inside `TxUtil`. A null result means the response has
	 * already been written or an error was produced.
	 */
	public Forward exec() throws Exception {
		Callable<Forward> c = new Callable<Forward>() {
			@Override
			public Forward call() throws Exception {
				
				checkAndLock();
				init();
				
				// Errors from `checkAndLock` or `init` stop the action before its logic runs.
				// `generateErrors` writes or throws, and rollback keeps any changes from being
				// committed.
				if (err.hasErrors()) {
					generateErrors();
					TxUtil.setRollbackOnly();
					return null;
				}
				
				Forward f = null;
				if (getMeta().getMultiAction()) {
					// Looks up a no-argument method declared directly on the concrete class; an
					// inherited method is not found. Its result is cast to `Forward`.
					Method m = ActionModel.this.getClass().getDeclaredMethod(getMeta().getMultiActionMethod());
					f = (Forward) m.invoke(ActionModel.this);
				}else {
					f = callLogic();
				}
				
				// Logic may have added errors, for example through `sendError`, so the check is
				// repeated with the same rollback.
				if (err.hasErrors()) {
					generateErrors();
					TxUtil.setRollbackOnly();
					return null;
				}
				// Flash messages are handed to the target only for a redirect that has a path. A
				// plain forward keeps them on this model.
				if (flash != null && f != null && f.path != null) {
					if (f.opt == Forward.Option.REDIRECT) {
						FlashManager.handleInputFlash(f.path, flash, req, resp);
					}
				}
				return f;				
			}
		};
		// The transaction option is read from the meta, so `setMeta` must have been called.
		return TxUtil.getInst().call(this.meta.getTxnOpt(), c);
	}

	/**
	 * Default logic renders the meta's view path; subclasses override it to do work.
	 */
	public Forward callLogic() throws Exception {
		return getViewForward();
	}

	public void sendBadRequest() throws Exception {
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}

	public void sendOk() throws Exception {
		resp.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Writes JSON for any request type. Unlike `sendAjaxResponse`, it does not go through the ajax
	 * check in `setJSONHeaders`.
	 */
	public Forward sendJsonResponse(JSONObject respJson) throws Exception {
		resp.setHeader("Content-Type", "application/json;charset=utf-8");
		resp.getWriter().write(respJson.toString());
		return null;
	}

	public Forward sendAjaxRedirect(String path, JSONObject data) throws Exception {
		JSONObject respJSON = new JSONObject();
		respJSON.put("data", data);
		return _sendAjaxRedirect(path, respJSON);
	}

	public Forward sendAjaxRedirect(String path) throws Exception {
		JSONObject respJSON = new JSONObject();
		return _sendAjaxRedirect(path, respJSON);
	}

	/**
	 * With a path, the client gets a `forward` key and the flash is stored for the next page.
	 * Without a path, the flash is serialised into the `flash` key for the current page.
	 * `setJSONHeaders` throws for a non-ajax request before anything is written.
	 */
	public Forward _sendAjaxRedirect(String path, JSONObject respJSON) throws Exception {
		if (path != null) {
			respJSON.put("forward", path);
		}
		if (path != null && flash != null) {
			FlashManager.handleInputFlash(path, flash, req, resp);
		} else if (flash != null) {
			respJSON.put("flash", flash.toJSONString());
		}
		setJSONHeaders(resp, req);
		resp.getWriter().write(respJSON.toString());
		return null;
	}

	public Forward sendAjaxReload() throws Exception {
		return sendAjaxProp("reload", true);
	}

	public Forward sendAjaxProp(String key, Object value) throws Exception {
		JSONObject respJSON = new JSONObject();
		respJSON.put(key, value);
		return sendAjaxResponse(respJSON);
	}
	
	/**
	 * Each line is HTML-escaped and ended with a newline; the joined text is sent under the key
	 * `resp`.
	 */
	public Forward sendAjaxResponseForAdminInvokeActions(List<String> lines) throws Exception {
		StringBuilder sb = new StringBuilder();
		for(String line: lines) {
			sb.append(JspUtils.eh(line)).append("\n");
		}
		return _sendAjaxResponse(sb.toString());
	}
	
	private Forward _sendAjaxResponse(String message) throws Exception {
		return sendAjaxResponse(new JSONObject().put("resp", message));
	}
	

	public Forward sendAjaxResponse(JSONObject respJSON) throws Exception {
		setJSONHeaders(resp, req);
		resp.getWriter().write(respJSON.toString());
		return null;
	}

	public Forward sendAjaxFlashResponse(String flashMsg) throws Exception {
		// Sends a body of the form `{"flash":{"NOTICE":msg}}`.
		return sendAjaxResponse(new JSONObject().put("flash", new JSONObject().put(FlashManager.FlashType.NOTICE.name(), flashMsg)));
	}

	public static void setJSONHeaders(HttpServletResponse resp, HttpServletRequest req) {
		// Only ajax requests and multipart (file upload) requests are allowed.
		if (!CBHttpUtil.isAjax(req) && !ServletFileUpload.isMultipartContent(req)) {
			throw new CBException(WebErrorCodes.NOT_AJAX_REQUEST);
		}
		// A multipart request gets `text/plain` instead of JSON.
		if (ServletFileUpload.isMultipartContent(req)) {
			// File upload use case
			resp.setHeader("Content-Type", "text/plain;charset=utf-8");
		} else {
			resp.setHeader("Content-Type", "application/json;charset=utf-8");
		}
	}

	/**
	 * Logs the first parameter error's name and message through `KVL`. A non-ajax request gets a
	 * `BAD_DATA` exception that carries the error JSON as its log message. An ajax request gets a
	 * 400 status and the error JSON, with any `ERROR` flash copied in as the error message.
	 */
	private void generateErrors() throws Exception {
		ParamError firstErr = err.firstErr();
		if (firstErr != null) {
			KVL.put(LogProp.param_name, firstErr.paramName);
			KVL.put(LogProp.reason, firstErr.message);
		}
		if (!CBHttpUtil.isAjax(req)) {
			throw new CBException(WebErrorCodes.BAD_DATA).logMsg(err.toJSONString());
		}
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		if (flash(FlashManager.FlashType.ERROR) != null) {
			err.errorMessage(flash(FlashManager.FlashType.ERROR));
		}
		resp.getWriter().write(err.toJSONString());
	}

	/**
	 * Fills `inst` from the request as described by the named parameter's meta, then returns this
	 * for chaining.
	 */
	public U fetchFromReq(String paramName, BasePojo inst) throws Exception {
		Param p = getMeta().getParam(paramName);
		RequestToPojoUtils.set(this, inst, p);
		return (U) this;
	}
	
	public U fetchFromReq(String paramName, List l) throws Exception {
		Param p = getMeta().getParam(paramName);
		RequestToPojoUtils.createList(this, l, p);
		return (U) this;
	}
	

	public Forward getViewForward() {
		return new Forward(getMeta().getViewPath());
	}


	@Override
	public M getMeta() {
		return this.meta;
	}

	public void setMeta(M meta) {
		this.meta = meta;
	}

	/**
	 * Tells whether the action is instantiated with the resources and used just
	 * for rendering or screen processing.
	 * 
	 */
	public boolean isDummyAction() {
        return dummyAct;
	}

	/**
	 * The first call allocates the map; a later call with the same key replaces the earlier value.
	 */
	public <T> ActionModel prop(DefinedProp<T> key, T value) {
		if (prop == null) {
			prop  = new HashMap<DefinedProp, Object>(17);
		}
		prop.put(key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> T getProp(DefinedProp<T> key) {
		Object val = null;
		if (prop != null) {
			val = prop.get(key);
		}
		if (val == null) {
			val = getMeta().getProp(key);
		}
		return (T) val;
	}

	/**
	 * `self`, the short name or the full name resolves to the current path. Any other name throws
	 * `UnmappedRelationException`, except `mock.mock` in dev mode, which returns the mock meta's
	 * URL pattern.
	 */
	public String getRelatedLink(String relName) {
		if (isSame(relName)) {
			return getCurrentPath();
		}else {
			throwUnmappedRelExpIfLive(relName);
			return MockUtil.getMockMeta().getURLPattern().pattern();
		}
	}

	public ActionMeta getRelatedAction(String relName) {
		if (isSame(relName)) {
			return getMeta();
		}else {
			throwUnmappedRelExpIfLive(relName);
			return MockUtil.getMockMeta();
		}
	}

	private void throwUnmappedRelExpIfLive(String relName) {
		//If the server is in dev mode, the mock relation is allowed and the error is not thrown
		if(!(GlobalUtil.isServerInDevMode() && relName.equals("mock.mock"))) {
			throw new UnmappedRelationException(relName);
		}		
	}
	public void validateHttpMethod() {
		// The request method is lowercased before it is compared with the enum constant's name.
		// For example, a POST request passes only when that constant's name is `post`.
		if (!req.getMethod().toLowerCase().equals(this.meta.getMethod().name())) {
			throw new CBException(CoreErrorCodes.HTTP_METHOD_NOT_SUPPORTED, req.getMethod());
		}
	}

    /**
     * Checks only when the meta asks for an ajax precheck, and always returns null.
     */
    public Forward validateAjaxRequest(){
        if (this.meta.getAjaxPrecheck() && (!CBHttpUtil.isAjax(this.req))) {
        		throw new CBException(WebErrorCodes.NOT_AJAX_REQUEST);
        }
        return null;
    }
	
	private boolean isSame(String relName) {
		return relName.equals("self") || relName.equals(getMeta().getName()) ||  relName.equals(getMeta().getFullName());
	}
	
	/**
	 * Stored under the attribute `_action` so that `getModel` can find the model again from the
	 * same request.
	 */
	public static void setModel(HttpServletRequest req, ActionModel m) {
		req.setAttribute("_action", m);
	}
	
	public static ActionModel getModel(ServletRequest req) {
		return (ActionModel) req.getAttribute("_action");
	}

	@Override
	public void renderCell(TVCell c) {
        _renderCell(c);
	}

	public void renderCell(TempTVCell c) {
	}

	@Override
	public void renderRow(TVRow c) {
	}

	@Override
	public void renderHeader(TVCell c) {
	}

	public Object getVal(String name) {
		return PojoPropUtil.inst.getVal(this, name);
	}

	public void _renderCell(TVCell c) {
	}

	@Override
	public U alias(String alias) {
		this.alias = alias;
		return (U) this;
	}

	@Override
	public String getAlias() {
		return alias;
	}
	
	public String getCurrentPath() {
		return currentPath;
	}
	
	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	@Override
	public Object getPathCompFor(JQColumn c) {
		// Checked exceptions from the helper are rethrown as unchecked through
		// `GlobalUtil.asRtExp`.
		try {
			return helper.getPathCompFor(c);
		}catch(Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
	}

	/**
	 * Returns null so that logic can write `return sendError(...)`; `exec` then sees the error and
	 * rolls back.
	 */
	public Forward sendError(String paramName, String msg) {
		err.addParamError(paramName, msg);
		return null;
	}
    
    public Forward sendAjaxRedirectTo(Route r) throws Exception {
    	return sendAjaxRedirect(r._path(this));
	}
    
    /**
     * The route's path is resolved against this model, and the result is a redirect rather than a
     * forward.
     */
    public Forward redirectTo(Route r) {
    	return new Forward(r._path(this), Forward.Option.REDIRECT);
    }
    
    /**
     * A null argument fails the assertion. A `Long` is used as is, and any other value is escaped
     * through `JspUtils.escPath`.
     */
    public static String escPath(Object obj) {
    	GlobalUtil.assert_(obj != null);
		if (obj instanceof Long) {
			return obj.toString();
		}else {
			String p = obj.toString();
			return JspUtils.escPath(p);
		}
	}
    
    public static class UnmappedRelationException extends RuntimeException{
    	public final String relName;
		public UnmappedRelationException(String relName) {
			super("Unmapped relation " + relName);
			this.relName = relName;
		}
    }

	public String csrfToken() {
		return null;
	}    
	
	public long userRoles() {
		return userRoles;
	}
	
	public boolean isUserInRoles(long roles) {
		// True when any bit is shared. For example, user roles `0b0101` against `0b0100` gives
		// true, and against `0b0010` gives false.
		return (userRoles & roles) != 0;
	}

	public boolean isUserInRoles(Role... roles) {
		long aroles = Role.allowedRoles(roles);
		return isUserInRoles(aroles);
	}
	
	public boolean isUserAllowed(Route r) {		
		return isUserInRoles(r.getActionMeta().getAllowedRoles());
	}
	
	/**
     * Overriding this method enforces an additional check on an action.
     */
	@SuppressWarnings("unused")
    public boolean isAllowed(Route r) {
		return true;
	}

    @SuppressWarnings("unused")
	public boolean isRequired(Param p) throws Exception {
		return p.isReq();
	}


	/**
	 * Writes one hidden input for each value of each declared parameter present in the request,
	 * with the name and value HTML-escaped. Parameters missing from the request are skipped.
	 */
	public String genHiddenInputs() {
		StringBuilder strBuf =  new StringBuilder();
		for (Param param:(List<Param>) getMeta().getParamsList()) {
			String name = param.getName();
			String[] vals = getReq().getParameterValues(name);
			if (vals != null && vals.length != 0) {
				for(String val: vals) {
					strBuf.append("<input name='").append(JspUtils.eh(name)).append("' type='hidden' value='").append(JspUtils.eh(val)).append("'/>\n");
				}
			}
		}
		return strBuf.toString();
	}

	/**
	 * Appends the same declared parameter values to the buffer as query parameters instead of
	 * hidden inputs.
	 */
	public void genAdditionalInputs(StringBuilder strBuf) {
		for (Param param:(List<Param>) getMeta().getParamsList()) {
			String name = param.getName();
			String[] vals = getReq().getParameterValues(name);
			if (vals != null && vals.length != 0) {
				for(String val: vals) {
					JspUtils.appendQueryParam(strBuf, name, val);
				}
			}
		}
	}

	public void addXFrameHeader() {
		// The header value is the enum constant's name; `DONT_SET` leaves the header off.
		if(getMeta().xframeOpt != ActionMeta.XFrameOption.DONT_SET) {
			resp.addHeader("X-Frame-Options", getMeta().xframeOpt.name());
		}
	}
	
	public static class UnmappedPathCompException extends RuntimeException{
		public final JQColumn c;
		public UnmappedPathCompException(JQColumn c, ActionModel m) {
			super("Unmapped path comp " + c.getFullName() +  " The current action is " + m.getMeta().getFullName());
			this.c = c;
		}
	}
	
	
	/**
	 * Uses the same converted key as `set(JQTable, R)`, so a record stored there is found here.
	 */
	public <R extends JQRecord> R get(JQTable<R> t) {
		return (R) values.get(JavaGenUtil.getTableNameAsColName(t.getName()));
	}

	public <R extends JQRecord> PojoList<R> getList(JQTable<R> t) {
		return (PojoList<R>) values.get(t.getName());
	}

	public <R extends JQRecord> void set(JQTable<R> t, R rec) {
		values.put(JavaGenUtil.getTableNameAsColName(t.getName()), rec);
	}

	public <R extends JQRecord> void set(JQTable<R> t, PojoList<R> rec) {
		values.put(t.getName(), rec);
	}

	public Object get(String colName) {
		return values.get(colName);
	}

	/**
	 * A missing lock parameter raises `CBParamException`, which is turned into null; other
	 * exceptions propagate.
	 */
	public Object getLockParam(String colName) throws Exception {
		try {
			Param p = getMeta().getParam(colName);
			return RequestToPojoUtils.get(this, colName, p);
		} catch (CBParamException exp) {
			// Ignore. A lock param may not be present.
		}
		return null;
	}

	public <T extends Column> String getString(T col) {
		return (String) get(col.getColName());
    }

	public String getString(String colName) {
		return (String) get(colName);
    }

	public Long getLong(String colName) {
		return (Long) get(colName);
    }

	public Integer getInt(String colName) {
		return (Integer) get(colName);
    }

	public Boolean getBool(String colName) {
		return (Boolean) get(colName);
    }
    
    public Boolean getBool(String colName, boolean defaultVal) {
        Object val = get(colName);
        // The default applies only when the value is missing or null; any non-null value is cast
        // to `Boolean`.
        return val == null? defaultVal: (Boolean) val;
    }

    public List getList(String colName) {
        return (List) values.get(colName);
    }

	public <R extends JQRecord> void set(String colName, Object value) {
		values.put(colName, value);
	}
	
	public List<Param> getAdditionalParams() throws Exception{
		return null;
	}
	/**
	 * Called after checkAndLock. Used to fetch the resources of the action.
	 */
	public void init() throws Exception {
		helper.init();
	}
	
	/**
	 * The parameter name defaults to the column's own name. A null value gives a blank-parameter
	 * error, and no matching row gives a wrong-value error that carries the value as text.
	 */
	public <R extends JQRecord, T> R fetchResource(JQTableColumn<R,T,?> jCol, Object val, String paramName) throws Exception {
		paramName = Strings.isNullOrEmpty(paramName) ? jCol.paramName() : paramName;
		if (val == null) {
			throw ValidateErrorCodes.PARAM_CANNOT_BE_BLANK.err(paramName);
		}
        R r = jCol.dbFetchOne((T) val);
		if (r == null) {
			throw ValidateErrorCodes.PARAM_WRONG_VALUE.err(paramName, String.valueOf(val));
		}
		return r;
	}
	
	public <R extends JQRecord, T> R fetchResource(JQTableColumn<R,T,?> jCol, Object val) throws Exception {
		return fetchResource(jCol, val, null);
	}
	
	public <R extends JQRecord, T> R fetchResource(JQTableColumn<R,T,?> jCol, String paramName) throws Exception {
    	// The value is taken from the `values` store under the parameter name and cast without any
    	// check.
    	T val = (T) get(paramName);
		return fetchResource(jCol, val, paramName);
	}
}
