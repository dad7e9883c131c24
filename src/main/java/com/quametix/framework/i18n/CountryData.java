/*
 * Loads country records from XML files under WEB_APP_DIR/data and serves them from static maps
 * keyed by alpha-2 code, alpha-3 code or upper-cased ISO name. countries, countriesByName and
 * countriesByAlpha3 each parse the ISO file on their first call and return the cached map
 * afterwards. euCountriesList parses eu_countries.xml again on every call. Each record stores
 * camel-cased names, with the display name falling back to the ISO name and the VAT code falling
 * back to alpha-2. countryCode accepts either form by trying the alpha-2 map before the name map.
 */
package com.quametix.framework.i18n;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.xml.XmlElem;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.text.WordUtils;

public class CountryData {

  /**
   * These maps stay null until their first accessor call; each holds the same records under a
   * different key.
   */
  private static Map<String, CountryData> alpha2VsDataMap;
  private static Map<String, CountryData> nameVsDataMap;
  private static Map<String, CountryData> alpha3VsDataMap;
  /**
   * Holds the alpha-2 keys of the EU file and is filled by whichever of euCountries or isEU runs
   * first.
   */
  private static Set<String> _EU_CODES;
  private static final String ISO_COUNTRY_FILE = "iso_3166-1_list_en.xml";

  public String alpha2;
  public String alpha3;
  public String isoCountryName;
  public String displayName;

  private String vatCountryCode;

  private enum Key {
    BY_ALPHA2, BY_ALPHA3, BY_NAME
  }

  private CountryData(String alpha2, String alpha3, String isoCountryName, String displayName, String vatCountryCode) {
    this.alpha2 = alpha2;
    this.alpha3 = alpha3;
    this.isoCountryName = isoCountryName;
    // Example: an entry with an empty Display_Name element gets its camel-cased ISO name as
    // displayName.
    this.displayName = Strings.isNullOrEmpty(displayName) ? isoCountryName : displayName;
    // An empty VAT_Country_Code means the VAT code equals the alpha-2 code, which
    // isAlpha2SameAsVATCode then reports as true.
    this.vatCountryCode = Strings.isNullOrEmpty(vatCountryCode) ? alpha2 : vatCountryCode;
  }

  public String isoCountryName() {
    return camelizeSentence(isoCountryName);
  }

  private static Map<String, CountryData> loadCountries(File cFile, Key byKey) {
    try {
      // LinkedHashMap keeps file order for countriesList. If two entries share a key, the later
      // record replaces the earlier one but keeps the earlier one's position.
      Map<String, CountryData> countriesPool = new LinkedHashMap<String, CountryData>(250);
      String content = FileUtils.readFileToString(cFile, GlobalUtil.UTF_8);
      XmlElem xml = XmlElem.create(content);
      List<XmlElem> list = xml.nlist("ISO_3166-1_Entry");
      for (XmlElem elem : list) {
        String alpha2 = elem.ntext$("ISO_3166-1_Alpha-2_Code_element");
        String alpha3 = elem.ntext$("ISO_3166-1_Alpha-3_Code_element");
        String isoCountryName = elem.ntext$("ISO_3166-1_Country_name");
        String disp = elem.ntext$("Display_Name");
        String vatCode = elem.ntext$("VAT_Country_Code");
        // Names are camel-cased before storage, so BY_NAME keys are the upper-cased camel-cased
        // name.
        CountryData cdata = new CountryData(alpha2, alpha3, camelizeSentence(isoCountryName), camelizeSentence(disp),
            vatCode);
        countriesPool.put(getKey(byKey, cdata), cdata);
      }
      return countriesPool;
    } catch (Exception exp) {
      // Any read or parse failure surfaces as an unchecked exception, so the caller's cached map
      // stays null and the next call retries the load.
      throw GlobalUtil.asRtExp(exp);
    }
  }

  private static String getKey(Key byKey, CountryData cdata) {
    switch (byKey) {
    case BY_ALPHA2:
      return cdata.alpha2;
    case BY_ALPHA3:
      return cdata.alpha3;
    case BY_NAME:
      // Upper-cased so that countryCode, which upper-cases its input, matches names
      // case-insensitively.
      return cdata.isoCountryName.toUpperCase();
    default:
      // Lets every path return or throw; none of the three constants reaches it.
      throw new RuntimeException();
    }
  }

  /**
   * Synchronized so concurrent first calls parse the file once and all callers get the same map.
   */
  public static synchronized Map<String, CountryData> countries() throws Exception {
    if (alpha2VsDataMap != null)
      return alpha2VsDataMap;
    alpha2VsDataMap = loadCountries(new File(Env.inst.WEB_APP_DIR + File.separator + "data" + File.separator
        + ISO_COUNTRY_FILE), Key.BY_ALPHA2);
    return alpha2VsDataMap;
  }

  public static synchronized Map<String, CountryData> countriesByName() throws Exception {
    if (nameVsDataMap != null)
      return nameVsDataMap;
    nameVsDataMap = loadCountries(new File(Env.inst.WEB_APP_DIR + File.separator + "data" + File.separator
        + ISO_COUNTRY_FILE), Key.BY_NAME);
    return nameVsDataMap;
  }

  public static synchronized Map<String, CountryData> countriesByAlpha3() throws Exception {
    if (alpha3VsDataMap != null)
      return alpha3VsDataMap;
    alpha3VsDataMap = loadCountries(new File(Env.inst.WEB_APP_DIR + File.separator + "data" + File.separator
        + ISO_COUNTRY_FILE), Key.BY_ALPHA3);
    return alpha3VsDataMap;
  }

  public static synchronized Set<String> euCountries() throws Exception {
    if (_EU_CODES == null) {
      _EU_CODES = euList();
    }
    return _EU_CODES;
  }

  public static boolean isEU(String alpha2) {
    if (_EU_CODES == null) {
      _EU_CODES = euList();
    }
    // A null code is reported as non-EU instead of being looked up.
    return alpha2 != null && _EU_CODES.contains(alpha2);
  }

  private static Set<String> euList() {
    return euCountriesList().keySet();
  }

  public static Map<String, CountryData> euCountriesList() {
    // Not cached, so every call re-reads and re-parses the EU file.
    return loadCountries(new File(Env.inst.WEB_APP_DIR + "/data", "eu_countries.xml"), Key.BY_ALPHA2);
  }

  public static Collection<CountryData> countriesList() throws Exception {
    return countries().values();
  }

  public static CountryData getCountryData(String alpha2) throws Exception {
    return countries().get(alpha2);
  }

  public static String getCountryName(String alpha2) {
    // Null or empty input is returned unchanged, and an unknown code is returned as given rather
    // than failing.
    if (Strings.isNullOrEmpty(alpha2))
      return alpha2;
    else {
      try {
        CountryData cd = countries().get(alpha2);
        return cd != null ? cd.displayName : alpha2;
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  private static String camelizeSentence(String s) {
    // capitalizeFully lowercases the text and capitalizes each letter after a space, '(' or '.',
    // so "KOREA (REPUBLIC OF)" becomes "Korea (Republic Of)".
    return WordUtils.capitalizeFully(s, new char[] { ' ', '(', '.' });
  }

  public String vatCountryCode() {
    return vatCountryCode;
  }

  public boolean isAlpha2SameAsVATCode() {
    return alpha2.equals(vatCountryCode);
  }

  public static String vatCountryCode(String alpha2) {
    if (Strings.isNullOrEmpty(alpha2))
      return alpha2;
    // Only EU entries carry a separate VAT code, so any code missing from the EU file is returned
    // unchanged. The EU file is parsed again on each call.
    CountryData cd = euCountriesList().get(alpha2);
    if (cd == null)
      return alpha2;
    else {
      return cd.vatCountryCode;
    }
  }

  // Converts an Alpha-2 code or a full country name to the Alpha-2 code.
  // Returns null if neither matches.
  public static String countryCode(String nameOrCode) {
    if (nameOrCode == null)
      return null;
    try {
      // The input is upper-cased for both lookups, so a code typed in lower case still matches an
      // alpha-2 key that is stored in upper case.
      CountryData cData = countries().get(nameOrCode.toUpperCase());

      // If cData is not null given value is aplha2 code
      if (cData == null) {
        // Reached when the input is not an alpha-2 key, for example a full name such as "germany",
        // which matches the key "GERMANY".
        cData = countriesByName().get(nameOrCode.toUpperCase());
      }
      return cData == null ? null : cData.alpha2;
    }
    catch (Exception ex) {
      // A failure to load either map is reported with the input value only; the original exception
      // is not attached.
      throw new RuntimeException("Wrong country " + nameOrCode);
    }
  }
}
