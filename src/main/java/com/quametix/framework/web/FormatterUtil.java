/*
 * Static helpers that turn dates, money amounts, quantities with units and byte counts into
 * display strings. Each date helper builds a new SimpleDateFormat from a fixed pattern, sometimes
 * with a locale or a UTC/GMT zone, and returns "" for a null date. Money helpers convert cents to
 * decimals through BaseMoneyCol and format them with the LocaleHelper kept in a static field.
 * configureLocaleHelper must therefore run once before any helper that reads that field, and a
 * second call fails its assertion.
 */
package com.quametix.framework.web;

import java.util.Locale;
import java.util.Currency;
import com.quametix.framework.data.CurrencyType;

import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.metamodel.BaseMoneyCol;
import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.util.GlobalUtil;
import com.ocpsoft.pretty.time.Duration;
import com.ocpsoft.pretty.time.PrettyTime;
import com.ocpsoft.pretty.time.units.Day;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormatterUtil {

  /**
   * Prints the absolute date and, when the moment is near enough to now, a relative phrase in
   * parentheses after it.
   */
  public static String prettyDate(Timestamp ts) {
    return ts == null ? "" : date(ts) + _prettyDate(ts);
  }

  public static String prettyDateWithTime(Timestamp ts) {
    return ts == null ? "" : dateTime2(ts) + _prettyDate(ts);
  }

  /**
   * A new PrettyTime measures the date against the current time, and approximateDuration picks one
   * unit for the gap. The phrase is dropped, giving "", when isLessOrEquals10Days rejects that
   * duration.
   */
  private static String _prettyDate(Date d) {
    PrettyTime pt = new PrettyTime();
    Duration du = pt.approximateDuration(d);
    return isLessOrEquals10Days(du) ? " (" + pt.format(du) + ')' : "";
  }

  /**
   * Only durations in Day units are checked against the limit; every other unit returns true.
   */
  private static boolean isLessOrEquals10Days(Duration du) {
    if (!(du.getUnit() instanceof Day)) return true;
    long days = du.getQuantity();
    // A leftover of more than MILLI_IN_12H rounds the day count one step away from zero, so -3
    // days with such a remainder counts as -4.
    if (Math.abs(du.getDelta()) > GlobalUtil.DateTimeMisc.MILLI_IN_12H) {
      if (days >= 0) days++;
      else days--;
    }
    return Math.abs(days) <= GlobalUtil.DateTimeMisc.QTY_10;
  }


  /**
   * Integer division by MILLI_IN_SEC drops the remainder, and Java's long division truncates
   * toward zero for times before the epoch.
   */
  public static String unixTimestamp(Timestamp timestamp) {
    return timestamp == null ? "" : String.valueOf(timestamp.getTime() / GlobalUtil.DateTimeMisc.MILLI_IN_SEC);
  }

  /**
   * The formatter uses the default locale and time zone. A ParseException is rethrown unchecked
   * through asRtExp, and a null pattern or string is not checked here.
   */
  public static Date parseDate(String pattern, String dateStr) {
    try { return new SimpleDateFormat(pattern).parse(dateStr);}
    catch (ParseException exp) { throw GlobalUtil.asRtExp(exp); }
  }

  /**
   * A fresh formatter on each call keeps SimpleDateFormat's mutable state out of any shared use.
   */
  public static String formatDate(String pattern, Date dt) {
    return dt == null ? "" : new SimpleDateFormat(pattern).format(dt);
  }

  public static String date(Date dt) {return formatDate("dd-MMM-yyyy", dt);}
  public static String date2(Date dt) {return formatDate("EEE, d MMM", dt);}
  public static String date3(Date dt) {return formatDate("dd, MMM yyyy", dt);}

  public static String date4(Date dt) {return formatDate("dd-MMM", dt);}
  public static String date5(Date dt) {return formatDate("dd MMM yy", dt);}
  public static String date6(Date dt) {return formatDate("dd MMM, yyyy", dt);}

  /**
   * Collapses to a single date when the end is missing or equal to the start; otherwise the result
   * is "start - end".
   */
  public static String dateRange(Date from, Date to) {
    return to == null || to.equals(from) ? date(from) : date(from) + " - "  + date(to);
  }

  public static String dateTime(Date dt) {return formatDate("dd-MMM-yyyy HH:mm", dt);}
  public static String dateTimeWithUTC(Date dt) {return dateTime(dt).concat(" UTC");}
  public static String dateTime2(Date dt) {return formatDate("dd-MMM-yyyy HH:mm:ss", dt);}
  public static String dateTime3(Date dt) {return formatDate("yyyy-MM-dd HH:mm:ss", dt);}

  // The same formats in the language of a locale.
  public static String formatDate(String pattern, Date dt, Locale locale) {
    return dt == null ? "" : new SimpleDateFormat(pattern, locale).format(dt);
  }

  public static String date(Date dt, Locale locale) {return formatDate("dd-MMM-yyyy", dt, locale);}
  public static String date7(Date dt, Locale locale) {return formatDate("MMM d, yyyy", dt, locale);}
  public static String date8(Date dt, Locale locale) {return formatDate("d MMMM yyyy", dt, locale);}
  public static String dateTime(Date dt, Locale locale) {return formatDate("dd-MMM-yyyy HH:mm", dt, locale);}
  public static String dateTime2(Date dt, Locale locale) {return formatDate("dd-MMM-yyyy HH:mm:ss", dt, locale);}

  public static String dateRange(Date from, Date to, Locale locale) {
    return to == null || to.equals(from) ? date(from, locale) : date(from, locale) + " - "  + date(to, locale);
  }

  /**
   * The formatter's zone is set to UTC, so the printed clock fields are UTC values whatever the
   * JVM's default zone is.
   */
  public static String dateTime4WithUTC(Timestamp ts, Locale locale) {
    if (ts == null) return "";
    SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm", locale);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(ts) + " UTC";
  }

  /**
   * Cents in the currency's format for the locale, e.g. "$12.50" or "12,50 €"; without a locale
   * the default format is used, and without a currency the amount alone.
   */
  public static String money(Number amountInCents, CurrencyType currency, Locale locale) {
    if (amountInCents == null) return "";
    if (currency == null) return money(amountInCents);
    NumberFormat nf = NumberFormat.getCurrencyInstance(locale == null ? Locale.getDefault() : locale);
    // Currency.getInstance throws IllegalArgumentException for an unknown code. setCurrency also
    // switches the symbol and the fraction digits to that currency's, so a currency without minor
    // units prints no decimals.
    nf.setCurrency(Currency.getInstance(currency.getCurrencyCode()));
    return nf.format(BaseMoneyCol.toDecimal(amountInCents));
  }

  public static String year_month_day(Date dt) {return formatDate("yyyy-MM-dd", dt);}
  public static String hour_min_sec(Date dt) {return formatDate("HH_mm_ss", dt);}
  public static String hourMin(Date dt) {
    return formatDate("HH:mm", dt);
  }
  /**
   * Month is 1-based and is shifted to Calendar's 0-based field. The day is set to 1 first, so a
   * current day such as the 31st cannot push a short month into the next one. There is no range
   * check here, so the lenient calendar turns month 13 into January of year + 1.
   */
  public static String monthAndYear(Integer month, Integer year) {
    GlobalUtil.assert_(month != null && year != null);
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DATE, 1);
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.YEAR, year);
    return monthAndYear(cal.getTime());
  }
  public static String monthAndYear(Date dt) {return formatDate("MMM-yyyy", dt);}
  /**
   * Unlike monthAndYear, this rejects months outside 1..12 and prints them as numbers, so month 3
   * gives "03/" followed by the year.
   */
  public static String monthAndYear2(Integer month, Integer year) {
    GlobalUtil.assert_(month != null && year != null);
    GlobalUtil.assert_(month > 0 && month < 13);
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DATE, 1);
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.YEAR, year);
    return new SimpleDateFormat("MM/yyyy").format(cal.getTime());
  }

  /**
   * Cents become a decimal before the helper's currency format is applied.
   */
  public static String money(Number amountInCents) {
    return amountInCents == null ? "" : money(BaseMoneyCol.toDecimal(amountInCents));
  }

  public static String money(BigDecimal amount) {
    return amount == null ? "" : lh.getCurrencyFormat().format(amount);
  }

  public static String reportMoney(Number amountInCents) {
    return amountInCents == null ? "" : lh.getReportCurrencyFormat().format(BaseMoneyCol.toDecimal(amountInCents));
  }

  /**
   * The amount is already in dollars, so it is formatted as given with no conversion from cents.
   */
  public static String reportMoneyForAmtInDollars(Number amountInDollars) {
    return amountInDollars == null ? "" : lh.getReportCurrencyFormat().format(amountInDollars);
  }

  public static String moneyValue(Number amountInCents) {
    return amountInCents == null ? "" : moneyValue(BaseMoneyCol.toDecimal(amountInCents));
  }

  /**
   * Returns 0 rather than "" for null, and rounding to dollars is left to
   * BaseMoneyCol.roundToDollars.
   */
  public static Long reportMoneyValue(Number amountInCents) {
    return amountInCents == null ? 0L : BaseMoneyCol.roundToDollars(amountInCents).longValue();
  }

  public static String prettyMoney(Number amountInCents) {
    return amountInCents == null ? "" : _prettyMoney(BaseMoneyCol.toDecimal(amountInCents));
  }

  public static String prettyMoneyForAmtInDollars(Number amountInDollars) {
    return amountInDollars == null ? "" : _prettyMoney(new BigDecimal(amountInDollars.toString()));
  }

  /**
   * Picks a suffix by magnitude, scales the amount and rounds to two places half-even: 1234567.89
   * becomes 1.23 with "M". Every negative value is below 1000.0, so negatives keep all their
   * digits and get no suffix.
   */
  private static String _prettyMoney(BigDecimal amt) {
    BigDecimal _1000 = new BigDecimal(1000);
    BigDecimal _million = new BigDecimal(1000 * 1000);
    BigDecimal _billion = new BigDecimal(1000 * 1000 * 1000);
    // 1000*1000*1000 still fits in an int but a trillion would not; the double literal is exact at
    // this size.
    BigDecimal _trillion = new BigDecimal(1.0e12);
    Double d = amt.doubleValue();
    if (d < 1000.0)
      return _prettyMoney(amt, "");
    else if (d < 1.0e6) {
      // Dividing by a power of ten always terminates, so divide without a MathContext cannot throw
      // here.
      amt = amt.divide(_1000).setScale(2, RoundingMode.HALF_EVEN);
      return _prettyMoney(amt, "K");
    } else if (d < 1.0e9) {
      amt = amt.divide(_million).setScale(2, RoundingMode.HALF_EVEN);
      return _prettyMoney(amt, "M");
    } else if (d < 1.0e12) {
      amt = amt.divide(_billion).setScale(2, RoundingMode.HALF_EVEN);
      return _prettyMoney(amt, "B");
    } else {
      amt = amt.divide(_trillion).setScale(2, RoundingMode.HALF_EVEN);
      return _prettyMoney(amt, "T");
    }
  }

  /**
   * A negative amount is wrapped in parentheses, and substring(1) strips the leading minus from
   * toPlainString. For example, -12.50 becomes "(" + symbol + "12.50)".
   */
  private static String _prettyMoney(BigDecimal amt, String suffix) {
    StringBuilder sb = new StringBuilder();
    if (amt.signum() == -1) {
      sb.append("(");
      sb.append(currencySymbol());
      sb.append(amt.toPlainString().substring(1));
      sb.append(suffix);
      sb.append(")");
      return sb.toString();
    }
    sb.append(currencySymbol());
    sb.append(amt.toPlainString());
    sb.append(suffix);
    return sb.toString();
  }

  /**
   * Splits a formatted amount at its first separator: "1,234.56" with '.' gives "1,234" or "56".
   * Empty input gives "0" or "00", and input with no separator gives the whole string or "00".
   */
  public static String moneyPart(String money, char decimalSeparator, boolean firstPart) {
    if (money.isEmpty()) return firstPart ? "0" : "00";
    int index = money.indexOf(decimalSeparator);
    if (index == -1) return firstPart ? money : "00";
    return firstPart ? money.substring(0, index) : money.substring(index + 1);
  }

  /**
   * The helper's number format is forced to exactly two decimals, so 3.5 prints as "3.50" with
   * that format's grouping.
   */
  public static String moneyValue(BigDecimal amount) {
    if (amount == null) return "";
    NumberFormat nf = lh.getNumberFormat();
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    return nf.format(amount);
  }

  public static String currencySymbol() {
     return lh.getCurrencySymbol();
  }

  /**
   * The value is read as a percent and scaled to a fraction before formatting. A null value fails
   * on unboxing.
   */
  public static String percentage(Double value) {
    return lh.getPercentageFormat().format(value / 100.0);
  }

  /**
   * A missing quantity is treated as 1.
   */
  private static Integer nc(Integer quantity) { return quantity != null ? quantity : 1; }

  // ------------------------------------- quantityAndUnit -------------------------------------

  public static String quantityAndUnit(Integer quantity, CBEnum unit) {
    return quantityAndUnit(quantity, unit.entry().getDisplayName());
  }

  /**
   * The count is printed only above 1, so 1, 0 or null show the unit name alone.
   */
  public static String quantityAndUnit(Integer quantity, String unit) {
    quantity = nc(quantity);
    String unitPart = unit(quantity, unit);
    return quantity > 1 ? quantity + " " + unitPart : unitPart;
  }

  /**
   * Returns null when either argument is missing, while the one-argument-unit overload above
   * dereferences unit directly.
   */
  public static String quantityAndUnit2(Integer quantity, CBEnum unit) {
    if (quantity == null || unit == null) return null;
    return quantityAndUnit2(quantity, unit.entry().getDisplayName());
  }

  /**
   * Always prefixes the number, even for a quantity of 1.
   */
  public static String quantityAndUnit2(Integer quantity, String unit) {
    quantity = nc(quantity);
    return quantity + " " + unit(quantity, unit);
  }

  public static String quantityCrossUnit2(Integer quantity, String unitName) {
    quantity = nc(quantity);
    return quantity + " x " +  unitName;
  }

  public static String unitCrossQuantity(String unitName, Integer quantity) {
    quantity = nc(quantity);
    return unitName + " x " +  quantity;
  }
  /**
   * Capitalises the first letter and pluralises only from 2 upward, so 0, negative values and null
   * stay singular.
   */
  public static String unit(Integer quantity, String unitName) {
    GlobalUtil.assert_(unitName != null, "unitName is null");
    unitName = JavaGenUtil.firstCharUpper(unitName);
    return quantity != null && quantity >= 2 ? JavaGenUtil.pluralize(unitName) : unitName;
  }

  /**
   * Builds an HTTP-style date in GMT, with a new instance on each call. Day and month names come
   * from the default locale.
   */
  public static DateFormat htmlExpiresDateFormat() {
    DateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
    httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    return httpDateFormat;
  }

  /**
   * Uses decimal units: the exponent is the base-1000 logarithm, so 1500000 gives exp 2, prefix
   * "M" and "1.5 MB". Values below 1000, negatives included, print as plain bytes, and
   * String.format follows the default locale's decimal separator.
   */
  public static String humanReadableByteCount(long bytes) {
    int unit = 1000;
    if (bytes < unit)
      return bytes + " B";
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String pre = ("kMGTPE").charAt(exp - 1) + "";
    return String.format("%.1f %sB", bytes/Math.pow(unit, exp), pre);
  }

  /**
   * One-time setup; until it runs, lh is null and every helper that reads it throws.
   */
  public static void configureLocaleHelper(LocaleHelper lhArg){
    GlobalUtil.assert_(lh == null);
    lh = lhArg;
  }
  /**
   * Shared by all money, currency-symbol and percentage helpers, which fetch their formats from it
   * on each call.
   */
  private static LocaleHelper lh;
  public static LocaleHelper localHelper() { return lh; }
  /**
   * Supplies the locale-specific formats; the methods above format with whatever instances it
   * returns.
   */
  public interface LocaleHelper {
    NumberFormat getNumberFormat();
    DecimalFormat getCurrencyFormat();
    DecimalFormat getReportCurrencyFormat();
    String getCurrencyCode();
    String getCurrencySymbol();
    NumberFormat getPercentageFormat();
}
}
