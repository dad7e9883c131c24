/*
 * Describes one API endpoint and turns that description into a runnable route. A chain of builder
 * calls links the config to its resources through res, then sets the HTTP method, path components,
 * params, return attributes, roles and locking. end must come last: it derives the id, compiles
 * the regex from the accumulated path text, binds the handler method on the resource's
 * implementation class and publishes the config in ApiStore. At request time, invoke builds the
 * model, checks it and runs the bound method inside transaction, request-source, segment and
 * query-mode wrappers before sending the JSON response.
 */
package com.quametix.framework.api;

import com.quametix.framework.env.Env;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.FkCol;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.scheduler.RequestSource;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.UniqueMap;
import com.quametix.framework.web.Role;
import com.quametix.persistence.QueryMode;
import com.quametix.persistence.TxUtil;
import com.quametix.persistence.TxnOpt;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ApiURLConfig {

	public static final String IS_JS_CALL = "is_js_call";
	public Resource res;
	public Resource urlRes;

	Pattern pattern;
	public String defn;
	/**
	 * Holds the regex text that pathComp builds up; compilePattern sets it to null, so every path
	 * component must be added before the pattern is compiled.
	 */
	private StringBuffer patBuilder = new StringBuffer();

	/**
	 * Holds, in order, constant strings or the Column that a regex segment stands for; optional
	 * slashes add nothing here. compilePattern and getUrlPathCompsAsCsv walk this list.
	 */
	public List pathComps = new ArrayList(5);
	public ApiHttpMethod httpMethod;
	public boolean hasHandle;

	TxnOpt txnOpt;

	Method methodToCall;
	public String title;
	public String desc;
	public String id; // unique id to uniquely identify this url config (used in HTML doc generation).
	

	public String methodName; // name of the java method in the Api class which is used to invoke this url

	private boolean isList = false;
	
	// "Return" attributes for this url.
	public List<ReturnedAttr> retAttrs = new ArrayList<ReturnedAttr>(5);

	// The list of input parameters for this call.
	public List<InputParam> inputParams = new ArrayList<InputParam>();
	
	private List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();

	public SegmentParamConfig segmentConfig;

	/**
	 * Keyed by each param's column; paramName and isInputParam look params up through it.
	 */
	public UniqueMap<Column, InputParam> paramsAsMap = new UniqueMap<Column, InputParam>("InputParam");
	
	// whether the default values of the input params are taken from their columns
	public boolean defValFromCol = true;
	
	public String analyticsEvent;
	/**
	 * Combined role bits: httpMethod ORs in the full-access group, while setAllowedRoles replaces
	 * the whole value, so the order of these two calls matters.
	 */
	public long allowedRoles;
	
	public boolean deprecated = false;
	
	private Boolean enableDBLocking = null; // when not set explicitly, end() decides it using enableLockingPredicate.
	private List<JQColumn> lockingCols = null;
	
	public ApiURLConfig res(Resource res, Resource urlRes) {
		this.res = res;
		this.urlRes = urlRes;

		// Register this url config for the resource.
		res.listConfigs.add(this);
		urlRes.urlConfigs.add(this);

		return this;
	}
	
	public ApiURLConfig defaultFromCol(boolean defValFromCol){
		this.defValFromCol = defValFromCol;
		return this;
	}
	
	public ApiURLConfig deprecated(boolean deprecated){
		this.deprecated = deprecated;
		return this;
	}
	
	/**
	 * For list endpoints, the first two input params alone don't call for an input object: a list
	 * with 2 params gives false and with 3 gives true, while a non-list with 1 param gives true.
	 */
	public boolean needsInputObj(){
		return isList ? inputParams.size() > 2 : inputParams.size() > 0;
	}
	
	/**
	 * GET runs without a required transaction and other methods require one. txnOpt can override
	 * this only after this call, because it throws while httpMethod is null.
	 */
	ApiURLConfig httpMethod(ApiHttpMethod method) {
		this.httpMethod = method;
		this.txnOpt = (ApiHttpMethod.get == httpMethod) 
				? TxnOpt.NOT_REQUIRED : TxnOpt.REQUIRED;
		
		allowedRoles |=	Role.FULL_ACCESS.group();
				
		return this;
	}

	ApiURLConfig methodName(String methodName) {
		this.methodName = methodName;
		return this;
	}

	public ApiURLConfig title(String title) {
		this.title = title;
		return this;
	}

	public ApiURLConfig desc(String desc) {
		this.desc = desc;
		return this;
	}


	public ApiURLConfig paramConfig(SegmentParamConfig paramConfig) {
		this.segmentConfig = paramConfig;
		return this;
	}

	public ApiURLConfig $recordAnalytics(String analyticsEvent) {
		this.analyticsEvent = analyticsEvent;
		return this;
	}

	public ApiURLConfig $allowedRoles(Role... allowedRoles) {
		setAllowedRoles(allowedRoles);
		return this;
	}

	/**
	 * Unlike httpMethod, this leaves txnOpt and allowedRoles as they are.
	 */
	public ApiURLConfig $httpMethod(ApiHttpMethod httpMethod) {
		this.httpMethod = httpMethod;
		return this;
	}

	/**
	 * Throws on an empty array and on any role missing from Role.allApiRoles, so allowedRoles is
	 * replaced only when every role passes.
	 */
	private void setAllowedRoles(Role... allowedRoles) {

		if (allowedRoles.length == 0)
			throw new RuntimeException("Specify role for this api action");

		List<Role> allowedRoleList = Role.allApiRoles;
		for ( Role role : allowedRoles) {
			if (!allowedRoleList.contains(role)) throw new RuntimeException("This role is not allowed - " + role.displayName());
		}

		this.allowedRoles = Role.allowedRoles(allowedRoles);
	}

	public boolean hasReqParams(){
		for(InputParam param : inputParams){
			if(param.req) return true;
		}
		return false;
	}
	
	public boolean deprecated(){
		return deprecated;
	}
	
	public boolean hasInputParams() {
		return ((inputParams.size() > 0 )? true : false);
	}

	public boolean containsInRetAttr(String name) {
		for (ReturnedAttr attr : retAttrs) {
			if (attr.name.equals(name)) return true;
		}
		return false;
	}

	public boolean hasInpParamsWithExVals(){
		boolean hasExVals = false;
		if(inputParams.isEmpty()) return hasExVals;
		
		 for(InputParam param : inputParams){
			 if(param.exVal != null){
				 hasExVals = true;
				 break;
			 }
		 }
		return hasExVals;
	}
	
	ApiURLConfig txnOpt(TxnOpt opt) {
		if (httpMethod == null)
			throw new RuntimeException("Http method has to be configured first");
		txnOpt = opt;
		return this;
	}

	TxnOpt txnOpt() {
		return txnOpt;
	}

	// A path component can be a constant string or a regex expression. If it
	// is a regex expression, pathComp specifies the column that it refers to
	// and it will be used to construct the href when the doc is generated.
	ApiURLConfig pathComp(String s, Object pathComp) {
		// if the last thing that was added was an optional /, trim it out so
		// that there are no two consecutive /.
		trimOptSlash();
		// After handle and then operation("test"), the regex reads /([^/]+)/test/?; the optional
		// slash that handle added is trimmed before /test is appended.
		patBuilder.append('/').append(s);
		if (null != pathComp)
			pathComps.add(pathComp);
		return this;
	}

	/**
	 * The string itself is also recorded in pathComps, so it appears verbatim in the doc URL.
	 */
	ApiURLConfig pathComp(String s) {
		return pathComp(s, s);
	}

	/**
	 * Appends /? to make a trailing slash optional; the null component keeps it out of pathComps,
	 * and the next pathComp trims it away again.
	 */
	ApiURLConfig optSlash() {
		return pathComp("?", null);
	}

	ApiURLConfig handle() {
		this.hasHandle = true;
		// Matches one non-slash segment and records the table's external-id column, which
		// compilePattern renders as a placeholder; urlRes must already be set through res.
		return pathComp("([^/]+)", urlRes.t.getMeta().getExternalIdCol()).optSlash();
	}

	ApiURLConfig operation(String operation) {
		pathComp(operation, operation).optSlash();
		// initMethod later looks up a handler by this derived name.
		this.methodName = JavaGenUtil.getVarName(operation);
		return this;
	}

	public ApiURLConfig isList(boolean isList){
		this.isList = isList;
		return this;
	}
	
	public boolean isList(){
		return isList;
	}
	
	public List<ReturnedAttr> retAttrs() {
		return retAttrs;
	}

	public List<InputParam> inputParams() {
		return inputParams;
	}

	public ApiURLConfig addParams(InputParam...inputParams){
		for(InputParam inputParam : inputParams){
			// Each param gets a back-link to this config before it is indexed by its column.
			inputParam.urlConfig(this);
			paramsAsMap.put(inputParam.col, inputParam);
		}
		this.inputParams.addAll(Arrays.asList(inputParams));
		return this;
	}
	public ApiURLConfig errorCodes(ErrorCode...errorCodes){
		this.errorCodes.addAll(Arrays.asList(errorCodes));
		return this;
	}
	
	public List<ErrorCode> errorCodes(){
		return this.errorCodes;
	}

	public String paramName(ColumnWrap col){
		return paramsAsMap.get(col.getColMeta()).getParamName(); // if not a param, will throw exception
	}
	
	public boolean isInputParam(ColumnWrap col){
		return paramsAsMap.getIfPresent(col.getColMeta()) != null;
	}

	/**
	 * Adds all the table mapping for the specified return resources as returned
	 * attributes. The parameter is resource because, we don't know that they
	 * are return relationships or not. Some of the resources listed may not be
	 * related to the main resource at all.
	 * 
	 * @param retResources
	 */
	public ApiURLConfig returns(JQTable... retResources) {
		for (JQTable t : retResources) {
			retAttrs.add(ApiDefnUtils.$r(t));
		}
		return this;
	}
	
	/**
	 * Adds the given attributes as returned attributes.
	 */
	public ApiURLConfig returns(ReturnedAttr... retResources) {
		retAttrs.addAll(Arrays.asList(retResources));
		return this;
	}

	public String defn() {
		return defn;
	}

	
	/**
	 * Scans the public methods of c for exactly one method named methodName that takes a single
	 * ApiModel or subtype; no match, more than one match, or a return type other than exactly
	 * ApiResponseObj all throw. The error messages read pattern, so compilePattern must run first,
	 * as it does in end.
	 */
	ApiURLConfig initMethod(Class c) {
		Method methods[] = c.getMethods();
		methodToCall = null;
		for (Method m : methods) {
			if (m.getParameterTypes().length == 1
					&& m.getName().equals(methodName)
					&& (ApiModel.class.isAssignableFrom(m.getParameterTypes()[0]))) {
				if (null != methodToCall)
					throw new RuntimeException("Already a method with name "
							+ methodName + " exists in class " + c.getName()
							+ " . The pattern is " + pattern.pattern());
				methodToCall = m;
			}
		}
		if (null == methodToCall)
			throw new RuntimeException("No such method " + methodName
					+ " exists in class " + c.getName() + " . The pattern is "
					+ pattern.pattern());
		if (methodToCall.getReturnType() != ApiResponseObj.class) {
			throw new RuntimeException("Method " + methodName
					+ " in class " + c.getName()
					+ " does not return ApiResponseObj . The pattern is "
					+ pattern.pattern());
		}
		return this;
	}

	/**
	 * Removes a trailing '?' and then one trailing '/', so /x/? becomes /x; text shorter than two
	 * characters is left alone.
	 */
	private void trimOptSlash() {
		int size = patBuilder.length();
		if (size < 2)
			return;
		if (patBuilder.charAt(size - 1) == '?') {
			patBuilder.deleteCharAt(size - 1);
			--size;
		}
		// trim the last slash
		if (patBuilder.charAt(size - 1) == '/')
			patBuilder.deleteCharAt(size - 1);
	}

	Matcher matcher(String path) {
		return pattern.matcher(path);
	}

	public ApiURLConfig end() {
		GlobalUtil.assert_(title != null, "Title cannot be null");
		// A title of "List Customers" gives the id list_customers, which keys ApiStore.configs and
		// serves as the doc anchor in apiDocURL.
		this.id = title.toLowerCase().replace(' ', '_').intern();
		compilePattern();
		initMethod(res.apiImpl);
		// The predicate decides locking only when neither $locking nor $lockUsingParams set it, so
		// it must be assigned before end runs.
		if(enableDBLocking == null){
			enableDBLocking = enableLockingPredicate.test(this);
		}
		ApiStore.configs.put(id, this);
		return this;
	}

	public static Predicate<ApiURLConfig> enableLockingPredicate = null;

	/**
	 * Besides compiling the regex, builds the readable defn from pathComps. A non-FK column
	 * becomes a placeholder span built from the singularized parent table name, an underscore and
	 * the column's API name; an FK column uses only its API name. The result is prefixed with
	 * urlRes.urlPrefix.
	 */
	ApiURLConfig compilePattern() {
		pattern = Pattern.compile(patBuilder.toString());
		patBuilder = null;
		StringBuilder defnBuf = new StringBuilder();
		for (Object comp : pathComps) {
			defnBuf.append('/');
			if (comp instanceof Column) {
				Column idCol = (Column) comp;
				defnBuf.append("<span class='cb-api-url-placeholder'>{");
				if(!(idCol instanceof FkCol)){
					defnBuf.append(JavaGenUtil.singularize(idCol.parMeta.getName()))
				    .append("_").append(idCol.getApiName()).append("}</span>");
				}else{
					defnBuf.append(idCol.getApiName()).append("}</span>");
				}
			} else {
				// Constant strings are appended as they are.
				defnBuf.append(comp);
			}
		}
		defn = urlRes.urlPrefix + defnBuf.toString();
		return this;
	}
	// The first result is the quoted plural resource name; column components
	// become nullCheck(id) and the other components are quoted as they are.
	public String getUrlPathCompsAsCsv() {
		StringBuilder buf = new StringBuilder();
		buf.append('"').append(urlRes.pluralName()).append('"');
		for (Object comp : pathComps) {
			buf.append(", ");
			if (comp instanceof Column) {
				buf.append("nullCheck(id)");
			} else {
				buf.append('"').append(comp).append('"');
			}
		}
		return buf.toString();
	}

	private ApiURLConfig testConfig(String testURL) {
		// Logs the pattern, the URL and whether the whole URL matches.
		GlobalUtil.log(pattern + " " + testURL + " " + matcher(testURL).matches());
		return this;
	}

	// Runs the api method inside the transaction, request source, segment and
	// query mode wrappers and sends its response.
	void invoke(final HttpServletRequest req, final HttpServletResponse resp, 
			final AbstractApiImpl impl, final Matcher m) throws Exception {
		final ApiModel model = (ApiModel) Env.inst.createApiModel(req, resp)
				.pathMatcher(m).urlConfig(this);

		// The blocking and API-key checks run before any wrapper, so they fall outside the
		// transaction and query-mode scope.
		model.checkIfBlocked();
		
		model.validateApiKey();

		Callable c = new Callable() {
			public Object call() throws Exception {
				if (Env.isDev()) {
					GlobalUtil.log("Api:" + impl.getClass().getName() + "." + methodToCall.getName());
				}

				// Rate limiting, param validation and locking run inside the wrappers, before the
				// reflective call. Auditing follows only when the handler returns without
				// throwing.
				model.validateRateLimit(req);
				
				model.validateParam(req, inputParams);
				
				impl.checkAndLock(model);

				// Method.invoke wraps an exception thrown by the handler in
				// InvocationTargetException.
				Object resp = methodToCall.invoke(impl, model);
				
				model.reuseResponseForEvent((ApiResponseObj)resp);
				
				model.auditRequest(req);
				
				return resp;
			}
	
		};
		
		// Each wrap encloses the previous callable, so the transaction from txnOpt sits innermost
		// around the handler and the query mode outermost.
		c = TxUtil.getInst().wrap(c, txnOpt);
		c = model.wrapCall(c);
		// The request counts as a JS call only when the IS_JS_CALL attribute is Boolean.TRUE.
		RequestSource source = isJsCall(req) ? RequestSource.JS_API: RequestSource.API;
		
		c = RequestSource.wrap(c, source, model.keyName());
		c = SegmentConfig.wrap(c, model.getSegmentValue());

		int seconds = canUseSlaveDB();
		// Any delay of 0 or more selects read-only mode with that delay, and -1 keeps read-write.
		c = QueryMode.wrap(c, (seconds > -1)? QueryMode.Mode.READ_ONLY : QueryMode.Mode.READ_WRITE, seconds);
		JSONObject object = (JSONObject) c.call();
		model.sendResponse(object);
	}
	
	/**
	 * Only GET endpoints qualify. The delay comes from QueryMode.maxDelay under list_api or
	 * get_api, and a returned 0 still selects read-only because invoke tests for greater than -1.
	 */
	private int canUseSlaveDB() {
		if(httpMethod != ApiHttpMethod.get) return -1;
		if(isList){
			return QueryMode.maxDelay("list_api", 0);
		}
		return QueryMode.maxDelay("get_api", 0);
	}

	private static void test(ApiURLConfig config) {
		String[] testUrls = { "", "/", "//", "/fsfs", "/:sfs", "/:sfs/", "/:sfsf/test", "/:fsfs/as", };
		for (String url : testUrls) {
			config.testConfig(url);
		}
	}

	public String apiDocURL(HttpServletRequest req, boolean absolute) {
		// The doc link uses res's prefix and the id as its anchor, whereas fullPathPattern uses
		// urlRes's prefix.
		return Env.inst.apiDocPrefix(absolute) + res.urlPrefix + "#" + id;
	}

	public String fullPathPattern() {
		// A prefix of /customers with the pattern /([^/]+)/? gives /api/v1/customers/([^/]+)/?.
		return new StringBuilder().append("/api/v1").append(urlRes.urlPrefix).append(pattern.pattern()).toString();
	}

	public static boolean isJsCall(HttpServletRequest req) {
		return Boolean.TRUE.equals(req.getAttribute(IS_JS_CALL));
	}
	
	public static void main(String args[]) {
		System.out.println(new File(".").getAbsolutePath());
		ApiURLConfig index = new ApiURLConfig().optSlash().compilePattern();
		test(index);
		ApiURLConfig handle = new ApiURLConfig().handle().compilePattern();
		test(handle);
		ApiURLConfig method = new ApiURLConfig().handle().operation("test")
				.compilePattern();
		test(method);
		method.initMethod(ApiURLConfig.class);
	}

	/**
	 * Has a value only after end or an explicit $locking, since the field starts unset.
	 */
	public boolean isLockingEnabled(){
		return enableDBLocking;
	}

	/**
	 * Turning locking on asserts that the url resource hasn't disabled locking; turning it off
	 * needs no check.
	 */
	public ApiURLConfig $locking(boolean val){
		this.enableDBLocking = val;
		if(enableDBLocking) {
			GlobalUtil.assert_(!urlRes.isLockingDisabled());
		}

		return this;
	}

	/**
	 * Forces locking on; repeated calls add to the same column list.
	 */
	public ApiURLConfig $lockUsingParams(JQColumn...cols){
		$locking(true);
		if(this.lockingCols == null) this.lockingCols = new ArrayList<JQColumn>();
		this.lockingCols.addAll(Arrays.asList(cols));
		return this;
	}

	public List<JQColumn> getLockParams(){
		// Returns the shared immutable empty list when no lock columns were set, so callers must
		// not add to the result.
		return lockingCols == null ? Collections.EMPTY_LIST : lockingCols;
	}

}
