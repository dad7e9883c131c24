package com.quametix.framework.i18n;

import com.quametix.framework.env.Env;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/*
 Reads the postal_code_data.json file into memory, keyed by the alpha2 code.
 Each entry holds the postal code pattern (a regular expression) of that country.
 */
public class PostalCodeData {
  private static Map<String, PostalCodeData> postalCodes;
  private static final String POSTAL_CODE_FILE = "postal_code_data.json";
  
  public String alpha2; // available if required
  public String pattern;
  
  private PostalCodeData(String alpha2, String pattern) {
    this.alpha2 = alpha2;
    this.pattern = pattern;
  }
  
  
  /**
   * The map is built once and cached. The file is read with the platform default charset, and
   * every value must be a string or getString throws.
   */
  public static synchronized Map<String, PostalCodeData> postalCodes() throws Exception {
    if (postalCodes != null) {
      return postalCodes;
    }
    // The cache field is set before the file is read, so a read failure leaves an empty map that
    // is returned on every later call.
    postalCodes = new HashMap<String, PostalCodeData>();
    String file =Env.inst.WEB_APP_DIR + File.separator + "data" + File.separator + POSTAL_CODE_FILE;
    JSONObject json= new JSONObject(FileUtils.readFileToString(new File(file)));
    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
      String key = it.next();
      String val = json.getString(key);
      postalCodes.put(key,new PostalCodeData(key,val));
    }
    return postalCodes;
  }
  
  public static void main(String[] args) {
    
  }
  
}
