/*
 * Loads one JSON file of per-country state data on first use and caches it, keyed by the file's
 * top-level keys. Each entry keeps that country's JSON object. getStateName treats that object as
 * state name to code and searches it in reverse. camelizeSentence is a separate helper for
 * title-casing text.
 */
package com.quametix.framework.i18n;

import com.quametix.framework.env.Env;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class StateCodeData {
  
  private static Map<String,StateCodeData> stateCodeData;
  private static final String STATE_CODE_DATA_FILE = "state_code_data.json";
  
  public String alpha2;
  public JSONObject stateCodes;
  
  private StateCodeData(String alpha2, JSONObject stateCodes) {
    this.alpha2 = alpha2;
    this.stateCodes = stateCodes;
  }
  
  /**
   * Synchronized, so concurrent first callers share a single load; later calls return the cached
   * map.
   */
  public static synchronized Map<String,StateCodeData> stateCodeData() throws Exception {
    if (stateCodeData != null) {
      return stateCodeData;
    }
    
    stateCodeData = new HashMap<String,StateCodeData>();
    
    String file = Env.inst.WEB_APP_DIR + File.separator + "data" + File.separator + 
        STATE_CODE_DATA_FILE;
    
    JSONObject json = new JSONObject(FileUtils.readFileToString(new File(file)));
    for(Iterator it =json.keys(); it.hasNext(); ) {
      String alpha2 = (String) it.next();
      JSONObject stateJson = json.getJSONObject(alpha2);
      stateCodeData.put(alpha2, new StateCodeData(alpha2, stateJson));
    }    
    
    return stateCodeData;
  }
  
  public static String camelizeSentence(String sentence) {
    // Each word split on spaces or hyphens gets a capital first letter and lower-case remainder,
    // so "NEW york-upper" becomes "New York-Upper".
    return WordUtils.capitalizeFully(sentence, new char[] { ' ', '-' });
  }
  
  /**
   * Scans all entries, compares codes exactly and with case, and returns the first matching key,
   * or null when none matches. The country code must be a key of the loaded map.
   */
  public static String getStateName(String countryCode, String stateCode) throws Exception {
    JSONObject states = stateCodeData().get(countryCode).stateCodes;
    for(Iterator itr = states.keys(); itr.hasNext();) {
      String key = (String) itr.next();
      if (stateCode.equals(states.getString(key))) {
        return key;
      }
    }
    return null;
  }
  
  public static void main(String[] args) {
  }
  
}
