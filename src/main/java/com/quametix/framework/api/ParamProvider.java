/*
 * Gives request parameters one string-based interface over several stores: a servlet request, a
 * JSON object holding an array per name, a flat JSON object, and maps of single strings or string
 * arrays. Each store implements only get, getParameterValues, getParameterNames and remove.
 * ParamProviderSupport derives asMap and the required and numeric getters from these, so parsing
 * works the same whatever the source.
 */
package com.quametix.framework.api;

import com.quametix.framework.util.GlobalUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParamProvider {
  abstract public String get(String name);

  abstract public String[] getParameterValues(String name);

  abstract public Collection<String> getParameterNames();

  abstract public Map<String, String[]> asMap();

  abstract public String req(String key);

  abstract public Integer reqInt(String key);
  
  abstract public Long reqLong(String key);

  abstract public void remove(String name);

  abstract static public class ParamProviderSupport extends ParamProvider {
    @Override
    public Map<String, String[]> asMap() {
      Map<String, String[]> map = new HashMap<String, String[]>();
      for (String key : getParameterNames()) {
        String[] val = getParameterValues(key);
        // Names with null or empty value arrays are dropped, so asMap never holds an empty entry.
        if (val == null || val.length == 0) {
          continue;
        }
        map.put(key, val);
      }
      return map;
    }

    @Override
    public String req(String key) {
      return GlobalUtil.nc(get(key));
    }
    
    @Override
    public Integer reqInt(String key) {
      // Base-ten parse: "12a", "" or a value beyond the int range throws NumberFormatException.
      return Integer.parseInt(req(key));
    }
    
    @Override
    public Long reqLong(String key) {
      return Long.parseLong(req(key));
    }
  }

  public static class HttpReqParamProvider extends ParamProviderSupport {
    HttpServletRequest req;

    public HttpReqParamProvider(HttpServletRequest req) {
      this.req = req;
    }

    @Override
    public String get(String name) {
      return req.getParameter(name);
    }

    @Override
    public Collection<String> getParameterNames() {
      // The Servlet API makes this map unmodifiable, so callers must not remove names through the
      // returned set.
      return req.getParameterMap().keySet();
    }

    @Override
    public String[] getParameterValues(String name) {
      return req.getParameterValues(name);
    }

    /**
     * Parameters stay readable after remove.
     */
    public void remove(String key) {
      // not supported
    }
  }

  public static class JSONParamProvider extends ParamProviderSupport {

    /**
     * Each name maps to a JSON array of strings, like a multi-valued request parameter.
     */
    JSONObject obj;

    public JSONParamProvider() {
      obj = new JSONObject();
    }

    public JSONParamProvider(JSONObject obj) {
      this.obj = obj;
    }

    public JSONObject json() {
      return obj;
    }

    @Override
    public String get(String name) {
      try {
        JSONArray arr = obj.optJSONArray(name);
        // Only element 0 is returned. A missing or non-array value gives null, an empty array
        // makes get(0) throw, and a non-string element throws ClassCastException.
        return arr != null ? (String) arr.get(0) : null;
      } catch(JSONException ex) {
        throw new RuntimeException(ex);
      }
    }

    @Override
    public Collection<String> getParameterNames() {
      // org.json's keySet is backed by the object, so this removal deletes __url_config__ from obj
      // itself.
      Set s = obj.keySet();
      s.remove("__url_config__");
      return s;
    }

    @Override
    public String[] getParameterValues(String name) {
      JSONArray arr = obj.optJSONArray(name);
      if (arr == null) return null;
      String[] values = new String[arr.length()];
      // An element that is not a String throws ArrayStoreException.
      values = (String[])arr.toList().toArray(values);
      return values;
    }
    
    public void set(String name, String value) {
      try {
        JSONArray arr = obj.optJSONArray(name);
        if (arr == null) arr = new JSONArray();
        // Overwrites index 0 and keeps the rest: ["a","b"] set to "x" becomes ["x","b"], and a new
        // name gets ["x"].
        arr.put(0, value);
        obj.put(name, arr);
      } catch(JSONException ex) {
        throw new RuntimeException(ex);
      }
    }

    @Override
    public void remove(String name) {
      obj.remove(name);
    }
  }
  
  /**
   * Flat JSON, where each name holds one value rather than an array; it reuses the parent's
   * getParameterNames and remove.
   */
  public static class JSONParamProvider2 extends JSONParamProvider {
    public JSONParamProvider2(JSONObject json) {
      super(json);
    }
    
    public String get(String name) {
      // With a null default, an absent name returns null, while numbers and booleans come back as
      // their text.
      return (String)obj.optString(name, null);
    }
    
    @Override
    public String[] getParameterValues(String name) {
      // With no default, optString yields "" for an absent name, so this returns {""}, not null.
      String val = (String)obj.optString(name);
      return val == null ? null : new String[] {val};
    }
    
    @Override
    public void set(String name, String value) {
      try {
        obj.put(name, value);
      } catch(JSONException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  public static class MapParamProvider extends ParamProviderSupport {
    private Map<String, String> map;

    public MapParamProvider(Map<String, String> map) {
      this.map = map;
    }
    
    public MapParamProvider() {
      this.map = new HashMap<String, String>();
    }

    @Override
    public String get(String name) {
      return (String) map.get(name);
    }

    @Override
    public String[] getParameterValues(String name) {
      String val = (String) map.get(name);
      return val == null ? null : new String[] { val };
    }

    @Override
    public Collection<String> getParameterNames() {
      return map.keySet();
    }

    /**
     * Returns this so puts chain, e.g. new MapParamProvider().put("a","1").put("b","2").
     */
    public ParamProvider.MapParamProvider put(String key, String value) {
      map.put(key, value);
      return this;
    }

    @Override
    public void remove(String name) {
      map.remove(name);
    }

  }
  
  public static class StringArrayMapParamProvider extends ParamProviderSupport {
	    private Map<String, String[]> map;

	    public StringArrayMapParamProvider(Map<String, String[]> map) {
	      this.map = map;
	    }
	    
	    public StringArrayMapParamProvider() {
	      this.map = new HashMap<String, String[]>();
	    }
	    
	    @Override
  	    public String get(String name) {
  	      // Gives the first element, or null for a missing name or an empty array.
  	      return this.map.get(name) != null && this.map.get(name).length != 0  ? this.map.get(name)[0] : null;
  	    }
  	    
	    @Override
	    public String[] getParameterValues(String name) {
	      // Both branches return the stored array itself, so writes to it show in the map.
	      return (String[]) map.get(name) == null ? null : (String[])map.get(name);
	    }

	    @Override
	    public Collection<String> getParameterNames() {
	      return map.keySet();
	    }

	    public ParamProvider.StringArrayMapParamProvider put(String key, String[] value) {
	      map.put(key, value);
	      return this;
	    }

	    @Override
	    public void remove(String name) {
	      map.remove(name);
	    }

	  }
}
