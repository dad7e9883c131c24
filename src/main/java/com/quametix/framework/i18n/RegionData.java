/*
 * Loads region lists for the country codes US and CA from CSV files on first use and answers
 * lookups between region codes and names. A static map from upper-cased country code to Country is
 * built lazily and kept. Each Country holds two maps over the same RegionData entries: one keyed
 * by upper-cased code, the other by name with all whitespace removed and upper-cased. The static
 * lookups find the country first and return null or false when it is unknown. RegionInfo uses them
 * to fill in whichever of state name or state code is missing.
 */
package com.quametix.framework.i18n;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.CSVUtils;
import com.quametix.framework.util.GlobalUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionData {
  
  /**
   * Region table for one country; both maps keep CSV insertion order, so values() iterates in file
   * order.
   */
  public static class Country {
    
    private String countryCode;
    
    private Map<String, RegionData> codeVsName = new LinkedHashMap<String, RegionData>();
    private Map<String, RegionData> nameVsCode = new LinkedHashMap<String, RegionData>();
    
    public Country(String countryCode) {
      this.countryCode = countryCode;
    }
    
    /**
     * A later row with the same upper-cased code, or the same normalized name, replaces the
     * earlier entry in that map only.
     */
    private void addRegion(String code, String name) {
      RegionData rd = new RegionData(code, name);
      codeVsName.put(upperCase(code), rd);
      nameVsCode.put(normalize(name), rd);
    }

    /**
     * Matching ignores case and surrounding whitespace; a null code becomes the empty string
     * before the lookup.
     */
    public boolean isValidCode(String stateCode) {
      return (codeVsName.get(upperCase(stateCode)) != null);
    }
    
    public Collection<RegionData> values() {
      return codeVsName.values();
    }
    
    public String stateNameForCode(String stateCode) {
      RegionData rd = codeVsName.get(upperCase(stateCode));
      return (rd != null) ? rd.name : null;
    }

    public String stateCodeForName(String stateName) {
      // A value that is already a known code is returned upper-cased, so " ca" gives "CA";
      // otherwise the name is matched ignoring case and all whitespace.
      if (this.isValidCode(stateName) == true) {
        return upperCase(stateName);
      }
      RegionData rd = nameVsCode.get(normalize(stateName));
      return (rd != null) ? rd.code : null;
    }
    
    /**
     * Unlike upperCase, this also strips inner whitespace, so "North Dakota" and "northdakota"
     * both become "NORTHDAKOTA".
     */
    private static String normalize(String val) {
      if (val == null) {
        return "";    
      }
      return val.replaceAll("\\s+", "").toUpperCase();
    }
    
  }
  
  /**
   * Every static lookup goes through countriesMap(), so the first call reads both CSV files and
   * can throw if either cannot be read.
   */
  public static boolean isCountrySupported(String countryCode) throws Exception {
    return countriesMap().containsKey(upperCase(countryCode));
  }
  
  
  public static boolean isValidStateCode(String countryCode, String stateCode) throws Exception {
    Country country = countriesMap().get(upperCase(countryCode));
    return (country != null) && country.isValidCode(stateCode); 
  }
  
  
  public static String stateNameForCode(String countryCode, String stateCode) throws Exception {
    Country country = countriesMap().get(upperCase(countryCode));
    if (country == null) {
      return null;
    }
    return country.stateNameForCode(stateCode);
  }
      
  
  public static String stateCodeForName(String countryCode, String stateName) throws Exception {
    Country country = countriesMap().get(upperCase(countryCode));
    if (country == null) {
      return null;
    }
    return country.stateCodeForName(stateName);
  }
  
  
  /**
   * The RegionInfo constructor does its lookups at once, so this can throw on the first load of
   * the data.
   */
  public static RegionInfo getRegionInfo(final String country, final String state, final String stateCode) 
    throws Exception 
  {
    return new RegionInfo(country, state, stateCode);
  }
  
  
  public final String code;
  public final String name;
  
  public RegionData(String code, String name) {
    // The non-null check for both parts is handed to GlobalUtil.assert_ before the fields are set.
    GlobalUtil.assert_(code != null && name != null);    
    this.code = code;
    this.name = name;
  }
  
  
  
  public static class RegionInfo {
    
    public String country;
    public String state;    
    public String stateCode;
    
    public RegionInfo(String country, String state, String stateCode) throws Exception {
      this.country = country;
      this.state = state;
      this.stateCode = stateCode;
      
      // Fill up the missing state or state code for given values
      // Leaving state name or state code null is ok if it is not available
      init();
    }
    
    /**
     * Only one branch runs. Given a code and no name, the name is looked up from the code.
     * Otherwise, if state is itself a known code, it becomes stateCode and replaces any code
     * passed in, keeping the caller's casing. Otherwise, given a name and no code, the code is
     * looked up; for ("US", "California", null) from main, only this last branch runs.
     */
    private void init() throws Exception {      
      
      if (this.stateCode != null && this.state == null) {
        // Stays null when the code is not found for that country.
        this.state = stateNameForCode(this.country, this.stateCode);
      } else if (this.state != null && Strings.isNullOrEmpty(stateNameForCode(this.country, this.state)) == false) {
        // The given "state" is itself a valid state code, so use it
        // as "state_code" and resolve the actual state name.
        this.stateCode = this.state;
        this.state  = stateNameForCode(this.country, this.stateCode);
      } else if (this.state != null && this.stateCode == null) {
        this.stateCode = stateCodeForName(this.country, this.state);
      }
    }
    
    public String toString() {
      return this.country + " - " + this.state + " - " + this.stateCode;
    }
    
  }
  
  
  /**
   * Produces {countryCode: {regionCode: regionName}} in load order, with region codes spelled as
   * in the CSV rather than upper-cased.
   */
  public static JSONObject allDataAsJson() throws Exception {
    JSONObject json = new JSONObject();
    for (Map.Entry<String, Country> entry : countriesMap().entrySet()) {      
      json.put(entry.getKey(), regionsAsJson(entry.getValue()));
    }
    return json;
  }
      
  private static JSONObject regionsAsJson(Country country) throws JSONException {
    JSONObject regionsJson = new JSONObject();
    for (RegionData rd : country.values()) {
      regionsJson.put(rd.code, rd.name);
    }
    return regionsJson;
  }
  
  
  /**
   * Stays null until the first lookup and is set once a full load succeeds.
   */
  private static Map<String, Country> _countriesMap;
  
  /**
   * The map is filled completely before it is assigned, so a load that throws leaves the field
   * null and the next call reads both files again.
   */
  private static Map<String, Country> countriesMap() throws Exception {    
    if (_countriesMap == null) {
      Map<String, Country> map = new LinkedHashMap<String, Country>();
      map.put("US", loadCountryFile("US"));
      map.put("CA", loadCountryFile("CA"));    
      _countriesMap = map;
    }
    return _countriesMap;
  }

  /**
   * Evaluated when the class is initialized, so Env.inst must be ready before this class is first
   * used.
   */
  private static final String baseDir = Env.inst.WEB_APP_DIR + File.separator + "data" + 
      File.separator + "state_codes";
  
  /**
   * Reads baseDir/<countryCode>.csv and skips the first record as a header. Every later record
   * needs at least two columns, code then name, or the array access throws.
   */
  private static Country loadCountryFile(String countryCode) throws Exception {
    
    String filePath = baseDir + File.separator + countryCode + ".csv";
    
    CSVParser csv = CSVUtils.getCsvParser(new FileReader(filePath));

    Country country = new Country(countryCode);
    
    boolean skipFirst = true;
    for (CSVRecord rec : csv.getRecords()) {
      if (skipFirst == true) {
        skipFirst = false;
        continue;
      }      
      String[] values = CSVUtils.toArray(rec);      
      country.addRegion(values[0], values[1]);
    }
    
    return country;
  }
  
  /**
   * Null maps to the empty string, so map lookups never receive a null key.
   */
  private static String upperCase(String val) {
    return (val != null) ? val.toUpperCase().trim() : "";
  }

  /**
   * Manual check that logs the info resolved from one state name, then exits the JVM in every
   * case, including after an error.
   */
  public static void main(String[] args) {
    try {
      GlobalUtil.log(getRegionInfo("US", "California", null));
    }
    catch (Throwable t) {      
      GlobalUtil.printTrace(t);
    }
    finally {
      System.exit(0);
    }
  }
  
}
