package com.quametix.framework.i18n;

import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.error.CBException;
import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.Money;
import com.quametix.framework.web.FormatterUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jooq.Record;

/**
 * Holds separate locales for currency, dates and text; text lookups are handed to the
 * LocaleResolver.
 */
public class Localizer {
  LocaleResolver localeResolver = new LocaleResolver();
  Locale currLocale = null;
  Locale dateLocale = null;
  Locale customerLocale = null;

  public Localizer forCurrency(Locale currencyLocale) {
    this.currLocale = currencyLocale;
    return this;
  }

  public Localizer forDate(Locale dateLocale) {
    this.dateLocale = dateLocale;
    return this;
  }

  public Localizer forText(CbLocale siteCbLocale) {
    return forText(siteCbLocale, null, null);
  }

  /**
   * A null customer Locale keeps any earlier one, while the customer CbLocale is always replaced,
   * even with null.
   */
  public Localizer forText(CbLocale siteCbLocale, CbLocale customerCbLocale, Locale customerLocale) {
    localeResolver.siteLocale(siteCbLocale).customerCbLocale(customerCbLocale);
    if (customerLocale != null)
      this.customerLocale = customerLocale;
    return this;
  }

  public Localizer setBasePack(LanguagePack basePack) {
    localeResolver.basePack(basePack);
    return this;
  }

  public Localizer setMerchantPack(LanguagePack merchantPack) {
    localeResolver.merchantPack(merchantPack);
    return this;
  }

  public Locale forCurrency() {
    return currLocale;
  }

  public Locale forDate() {
    // Without a date locale, the site CbLocale name is used as a language tag, so a site locale
    // must be set first.
    return dateLocale == null ? Locale.forLanguageTag(forSite().name()) : dateLocale;
  }

  public Locale forCustomer() {
    return customerLocale;
  }

  /**
   * The customer Locale wins; otherwise the site locale is used, in the same way as forDate.
   */
  public Locale forText() {
    return customerLocale == null ? Locale.forLanguageTag(forSite().name()) : customerLocale;
  }

  public CbLocale forSite() {
    return localeResolver.siteCbLocale;
  }

  public CbLocale forCustomerCbLocale() {
    return localeResolver.customerCbLocale;
  }

  /**
   * User to get message when there is no defaultVal
   * 
   * @param key
   * @return
   */
  public String l(String key) {
    return l(new I18nKey.Builder().k(key).build());
  }

  /**
   * User to get message when there is defaultVal
   * 
   * @param key
   * @return
   */
  public String l(String key, String defaultValue) {
    return l(new I18nKey.Builder().k(key).v(defaultValue).build());
  }

  /**
   * User to get localized message with place holders for dyanmic contents
   * 
   * @param key
   * @return
   */
  public String l(I18nKey key) {
    // IOException from the language packs is wrapped as an internal-error CBException.
    try {
      return localeResolver.resolve(key);
    }
    catch (IOException ex) {
      throw new CBException(CoreErrorCodes.INTERNAL_ERROR, ex);
    }
  }

  /**
   * True only when a customer locale is set and differs from the site locale.
   */
  public boolean isSiteLocaleAndCustomerLocaleDifferent() {
    return !(localeResolver.customerCbLocale == null || localeResolver.customerCbLocale
        .equals(localeResolver.siteCbLocale));
  }

  /**
   * convenience method to format dates for now.
   */

  public String date8(Date dt) {
    return FormatterUtil.date8(dt, forDate());
  }

  public String date7(Date dt) {
    return FormatterUtil.date7(dt, forDate());
  }

  public String date(Date dt) {
    return FormatterUtil.date(dt, forDate());
  }

  public String dateTime(Date t) {
    return FormatterUtil.dateTime(t, forDate());
  }

  public String dateTime2(Date dt) {
    return FormatterUtil.dateTime2(dt, forDate());
  }

  public DateFormat formatDateTime(String pattern) {
    return new SimpleDateFormat(pattern, forDate());
  }

  public String dateRange(Date from, Date to) {
    return FormatterUtil.dateRange(from, to, forDate());
  }

  /**
   * The currency locale is not derived from anything and may be null unless forCurrency(Locale)
   * was called.
   */
  public String l(Money m) {
    return FormatterUtil.money(m.amount(), m.currency(), forCurrency());
  }

  public String dateTime4WithUTC(Timestamp date) {
    return FormatterUtil.dateTime4WithUTC(date, forDate());
  }

  /**
   * Constructs dynamic key, given record and column
   * 
   * @param rec record whose column value will be used as dynamic_part in the key
   * @param col column for which key will be constructed
   * @return String dynamic key
   */
  public String constructDynamicKey(Record rec, Column col) {
    return DynamicKeyUtils.constructKey(rec, col);
  }

  /**
   * Construct Key for Enum value
   * 
   * @param cbEnum CBEnum
   * @return String internationalization key for Enum
   */
  public static String constructEnumKey(CBEnum cbEnum) {
    return DynamicKeyUtils.constructKeyForEnum(cbEnum);
  }

  /**
   * Do Enum value translation.
   * 
   * @param cbEnum CBEnum
   * @return String internationalized representation of Enum value
   */
  public String lEnum(CBEnum cbEnum) {
    return l(Localizer.constructEnumKey(cbEnum));
  }

  /**
   * Returns internationalized representation of column value in the record // * <p/> <pre> // * Note:1. This method is internally // * calls l(dynamicKey,colVal) of Localizer, // * if internationalization entry is not found // * in the dynamic language pack, it just // * returns the same column value in the // * given record. // * </pre> <p/> // * @param rec Record // * @param col Column // * @return String - returns corresponding record's column value // * if internationalized name not found. */

  public String lDb(Record rec, Column col) {
    // A null record yields null, and a null column value in a non-null record has no default
    // value.
    if (rec == null) {
      return null;
    }
    Object dbValue = rec.getValue((org.jooq.Field) col.asJQCol());
    String key = constructDynamicKey(rec, col);
    if (key != null) {
      // With a dynamic key, the raw DB value is the default, so it is returned when no translation
      // exists.
      return l(key, dbValue == null ? null : dbValue.toString());
    } else {
      return dbValue == null ? null : dbValue.toString();
    }
  }
}
