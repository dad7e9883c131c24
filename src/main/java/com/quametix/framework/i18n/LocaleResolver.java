package com.quametix.framework.i18n;

import com.quametix.framework.env.Env;
import com.quametix.logging.KVL;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * These are the rules:
 * 
 * dy.xyz = treated as a dynamic value and can come from the merchant language pack.
 *
 * If not found we return what is given as the default value.
 *
 * 
 * Other keys are static. Customizable ones are looked up in the merchant pack first,
 * then the given default value, then the base and framework packs.
 *
 * Non-customizable ones (like errors) come from the base and framework packs:
 *
 * 1. Look for the customer language
 *
 * 2. If not found look for the siteLocale
 *
 * 3. If not found look for the default locale, then return what is given as the default.
 */

public class LocaleResolver {
  private LanguagePack basePack;
  private LanguagePack merchantPack;
  private static LanguagePack frameworkPack;
  protected CbLocale customerCbLocale;
  protected CbLocale siteCbLocale;
  private CbLocale defaultLocle = CbLocale.en;
  private boolean overrideSiteLocales = false;

  public enum KeyType {
    // Keys that are in merchants' hands to change.
    DYNAMIC,

    // For all regular keys, but that can be changed on merchant site.
    STATIC_CUSTOMIZABLE,

    // For all messages like errors which cannot be changed.
    STATIC_NON_CUSTOMIZABLE

  }

  static {
    frameworkPack = new LanguagePack("framework");
    frameworkPack.fill(new File(Env.inst.WEB_APP_DIR + "/i18n/framework"));
  }

  protected LocaleResolver siteLocale(CbLocale siteLocale) {
    this.siteCbLocale = siteLocale;
    return this;
  }

  protected LocaleResolver customerCbLocale(CbLocale customerCbLocale) {
    this.customerCbLocale = customerCbLocale;
    return this;
  }

  protected LocaleResolver basePack(LanguagePack basePack) {
    this.basePack = basePack;
    return this;
  }

  protected LocaleResolver merchantPack(LanguagePack merchantPack) {
    this.merchantPack = merchantPack;
    return this;
  }

  /**
   * Placeholders are filled only when a translation was found; a null result is logged under
   * missed_keys.
   */
  public String resolve(I18nKey key) throws IOException {
    String translatedMessage = resolve(new Pair<String, String>(key.key(), key.defaultValue()));

    if (null != translatedMessage) {
      if (!key.placeHolders().isEmpty()) {
        return replacePlaceHoldersWithValues(translatedMessage, key.placeHolders());
      }
    } else {
      KVL.put("missed_keys", key.key());
    }
    return translatedMessage;
  }

  public String resolve(Pair<String, String> input) throws IOException {
    KeyType type = _determineType(input.getKey());
    return _resolveType(type, input);
  }

  /**
   * A "dy." key is dynamic only when a base pack is set; with no base pack every key is
   * non-customizable.
   */
  private KeyType _determineType(String key) {
    if (basePack != null) {
      LocalizedData baseData = this.basePack.localeKeyData().getLocalizedData(key);
      if (key.startsWith("dy.")) {
        return KeyType.DYNAMIC;
      } else if (baseData != null && !baseData.isCustomizable()) {
        return KeyType.STATIC_NON_CUSTOMIZABLE;
      } else {
        return KeyType.STATIC_CUSTOMIZABLE;
      }
    } else {
      return KeyType.STATIC_NON_CUSTOMIZABLE;
    }
  }

  private String _resolveType(KeyType type, Pair<String, String> input) throws IOException {
    switch (type) {
    case DYNAMIC:
      return _resolveDynamic(input);
    case STATIC_CUSTOMIZABLE:
      return _resolveStaticCustomizable(input);
    case STATIC_NON_CUSTOMIZABLE:
      return _resolveStaticNonCustomizable(input);
    }
    return null;
  }

  private String _resolveDynamic(Pair<String, String> input) throws IOException {
    String merchantPackValue = _lookupValueInMerchantPack(input.getKey());
    return merchantPackValue != null ? merchantPackValue : input.getValue();
  }

  /**
   * The merchant pack is consulted only when the customer locale differs from the site locale.
   */
  String _lookupValueInMerchantPack(String key) throws IOException {
    String output = null;
    if (customerCbLocale != null && merchantPack != null) {
      if (customerCbLocale != siteCbLocale) {
        LocalizedData merchantLocalizedData = merchantPack.localeKeyData().getLocalizedData(key);
        if (merchantLocalizedData != null) {
          output = merchantLocalizedData.getValue(customerCbLocale);
        }
      }
    }
    return output;
  }

  private String _resolveStaticCustomizable(Pair<String, String> input) throws IOException {

    String merchantPackValue = _lookupValueInMerchantPack(input.getKey());
    if (merchantPackValue != null) {
      return merchantPackValue;
    } else if (customerCbLocale != null && customerCbLocale == siteCbLocale && input.getValue() != null) {
      return input.getValue();
    } else if (customerCbLocale == null && input.getValue() != null) {
      return input.getValue();
    } else
      return _resolveStaticNonCustomizable(input);
  }

  private String _resolveStaticNonCustomizable(Pair<String, String> input) throws IOException {
    String output = null;
    if (basePack != null) {
      output = _resolveFromPack(basePack, input);
    }

    if (output == null) {
      output = _resolveFromPack(frameworkPack, input);
    }

    return output == null ? input.getValue() : output;
  }

  /**
   * Lookup order is customer locale (only if it differs from the site locale), then site locale,
   * then English. Null means the key or every locale is missing.
   */
  private String _resolveFromPack(LanguagePack languagePack, Pair<String, String> input) throws IOException {
    LocalizedData localizedData = languagePack.localeKeyData().getLocalizedData(input.getKey());

    if (localizedData == null) {
      return null;
    }

    String output = null;
    if (customerCbLocale != null && customerCbLocale != siteCbLocale) {
      output = localizedData.getValue(customerCbLocale);
      if (output != null) {
        return output;
      }
    }
    // Giving higher precident for site locale if we don't find customer locale.
    output = localizedData.getValue(this.siteCbLocale);
    if (output != null) {
      return output;
    }
    
    // Try falling back to default CbLocale
    output = localizedData.getValue(this.defaultLocle);
    if (output != null) {
      return output;
    }
    return null;
  }

  // example: Hi, %{name}
  private String replacePlaceHoldersWithValues(String message, Map placeHolders) {
    // Placeholders use the %{name} form; a name with no value is left as written.
    StrSubstitutor strSubstitutor = new StrSubstitutor(placeHolders, "%{", "}");
    return strSubstitutor.replace(message);
  }

  public static void main(String[] args) throws Exception {

    Map t = new HashMap();
    t.put("name", "");
    System.out.println(new StrSubstitutor(t, "%{", "}").replace("test %{name}"));
  }

}
