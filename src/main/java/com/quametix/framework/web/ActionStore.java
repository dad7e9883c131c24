/*
 * Registry of action routes, indexed both by action full name and by URL pattern string.
 * findMatchedModel scans the routes for one whose pattern matches the whole request path and
 * creates an action model wired to it. replace swaps a route under the same full name and keeps
 * both indexes in step.
 */
package com.quametix.framework.web;

import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.UniqueMap;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;

public class ActionStore {
	//<ModelName,Path>
	private final UniqueMap<String, RouteImpl> modelMap = new UniqueMap<String, RouteImpl>("action defn");
	private final UniqueMap<String, RouteImpl> urlPatternMap = new UniqueMap<String, RouteImpl>("route");

	public final static ActionStore _inst = new ActionStore();
	/**
	 * Both maps are UniqueMap instances labelled "action defn" and "route", and each route is
	 * added to both under its full name and pattern string.
	 */
	public void add(RouteImpl r) {
		modelMap.put(r.fullName, r);
		urlPatternMap.put(r.urlPattern.pattern(), r);
	}
	
	public Route getRoute(String fullName) {
		return modelMap.get(fullName);
	}
	
	/**
	 * Matcher.matches needs the whole path to match. When several patterns match, the map's
	 * iteration order decides the winner, and null means no route matched.
	 */
	public ActionModel findMatchedModel(String path) throws Exception {
		for (RouteImpl r : modelMap.getInnerMap().values()) { 
			Matcher m = r.urlPattern.matcher(path);
			if (m.matches()) {
				ActionModel actModel = (ActionModel) r.getActionMeta().getHelper().createNewInstance();
				actModel.setMeta(r.getActionMeta());
				actModel.setMatcher(m);
				actModel.setCurrentPath(path);
				return actModel;
			}
		}
		
		return null;
	}
	  
	public Map<String,RouteImpl> getModelMap() {
		return Collections.unmodifiableMap(modelMap.getInnerMap());
	}
	
	public void replace(RouteImpl r) {
		String fullName = r.getFullName();
		// The old route's pattern is taken out of the pattern map before add runs, so a
		// replacement whose pattern changed does not leave a stale pattern entry behind.
		RouteImpl oldRoute = modelMap.getInnerMap().remove(fullName);
		if (oldRoute == null) {
			GlobalUtil.log("New action " + fullName);
		} else {
			urlPatternMap.getInnerMap().remove(oldRoute.getPatternStr());
			if (!oldRoute.getPatternStr().equals(r.getPatternStr())) {
				GlobalUtil.log(oldRoute.getPatternStr() + " has been replaced for pattern " + r.getPatternStr());
			}
		}
		add(r);
	}
}
