/*
 * Defines a Timestamp-typed column mapped to a MySQL timestamp, with its range capped at 32-bit
 * Unix seconds. Form input is parsed through a date pattern, while API values travel as whole Unix
 * seconds in both directions. The option set through $auto decides whether the database or the
 * application fills the value, and isDBNull and the createable and updateable flags follow from
 * it. Uniqueness and defaults are refused outright.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.scheduler.RequestSource;
import com.quametix.framework.util.DateFmts;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.FormatterUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimestampCol extends Column<Timestamp, TimestampCol> {
  
  public static final long MAX_DATE_SECS = 2147483647; // 2038-01-19 03:14:07
  /**
   * Computed in long arithmetic, so the product 2147483647000 does not overflow.
   */
  public static final long MAX_DATE_MILIS = MAX_DATE_SECS * 1000;
  public static final long MIN_DATE_SECS = 1; // 1970-01-01 00:00:01
  
  public TimestampCol(String colName) {
    super(colName, Timestamp.class);
    mysqlDataType("timestamp");
  }

  /**
   * precision is the number of fractional second digits, e.g. 3 for milliseconds.
   */
  public TimestampCol(String colName, int precision) {
    this(colName);
    colSize(precision);
  }

  private boolean resourceUpdatedCol;

  /**
   * Marks the column that records when its API resource last changed.
   */
  public TimestampCol $resourceUpdatedCol() {
    resourceUpdatedCol = true;
    return this;
  }

  public boolean isResourceUpdatedCol() {
    return resourceUpdatedCol;
  }
  
  @Override
  public TimestampCol $unique() {
    throw new UnsupportedOperationException("Timestamp column cannot be made unique");
  }

  @Override
  public TimestampCol $default(Timestamp defaultValue) {
    throw new UnsupportedOperationException("Not yet supported");
  }
  
  public TimestampCol $autoInitAndUpdate() {
    return $auto(Auto.INIT_AND_UPDATE);
  }

 public static enum Auto {
   APP_INIT_ONLY, INIT_AND_UPDATE;
 }; 

 private Auto auto;
 /**
  * Can be set only once; a second call fails the assert. Both options make the column not null and
  * not updateable, but only APP_INIT_ONLY leaves it createable, so the application supplies the
  * first value.
  */
 public TimestampCol $auto(Auto autoOpt)  {
   GlobalUtil.assert_(auto == null, "Already set as [AUTO_" + auto + "]");
   auto = autoOpt;
   $notNull();
   $updateable(false);
   if (auto != Auto.APP_INIT_ONLY) {
     $createable(false);
   }
   return this;
 }

  @Override
  protected Timestamp _conv(String val, String paramName) throws ParseException {
    return conv(DateFmts.YYYY_MM_DD_HH_MM_SS.get(), val, paramName);
  }
  
  /**
   * Parses, checks the upper bound, then formats the result back and compares it with the input.
   * If the format is lenient, a value such as minute 61 rolls over to the next hour, reformats
   * differently, and is rejected with the expected pattern.
   */
  public static Timestamp conv(SimpleDateFormat fmt, String val, String paramName) throws ParseException {
    Timestamp ts = new Timestamp(fmt.parse(val).getTime());
    GlobalUtil.assert_(ts.getTime() <= MAX_DATE_MILIS, ValidateErrorCodes.PARAM_EXCEEDED_ERROR, paramName, "2038-01-19 03:14:07 UTC");
    String reformatted = fmt.format(ts);
    if (!val.equals(reformatted)) {
       throw ValidateErrorCodes.WRONG_FORMAT_PATTERN.err(paramName, fmt.toPattern());
    }
    return ts;
  }
  
  @Override
  public Object convToAPI(Timestamp val) {
    // Integer division drops the milliseconds, e.g. 1500 ms becomes 1.
    long unixTime = val.getTime() / 1000;
    return unixTime;
  }

  @Override
  public Timestamp _convFromAPI(String val, String paramName){
    // Seconds are scaled to milliseconds, so 1700000000 becomes 1700000000000. A non-numeric
    // string makes parseLong throw NumberFormatException.
    Long unixTimeStamp = Long.parseLong(val);
    GlobalUtil.assert_(unixTimeStamp <= MAX_DATE_SECS, ValidateErrorCodes.PARAM_EXCEEDED_ERROR, paramName, Long.toString(MAX_DATE_SECS));
    return new Timestamp(unixTimeStamp * 1000l);
  }
  

  @Override
  public String getDispValue(Timestamp ts) {
    return FormatterUtil.dateTime(ts);
  }

  public boolean is(Auto val) {
    return auto == val;
  }

  /**
   * True unless the option is INIT_AND_UPDATE.
   */
  public boolean isDBNull() {
    return auto == null || auto == Auto.APP_INIT_ONLY;
  }

  @Override
  public String getApiTypeDoc() {
    return "timestamp(UTC) in seconds";
  }

  @Override
  public String getColumnType() {
    return "date";
  }

  /**
   * Null passes. Otherwise the text must be whole Unix seconds from 1 to MAX_DATE_SECS. A
   * non-numeric value becomes PARAM_WRONG_FORMAT, with the parse error as its cause.
   */
  public static void validate(String val, String paramName) {
    boolean isApi = RequestSource.get(false) == RequestSource.API;
    if (val == null) {
      return;
    }
    Long unixTimeStamp;
    try {
      unixTimeStamp = Long.parseLong(val);
    } catch (Exception ex) {
      throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(ex);
    }
    // API callers see the bound as raw seconds, and other callers see it as a date.
    GlobalUtil.assert_(unixTimeStamp <= MAX_DATE_SECS, ValidateErrorCodes.PARAM_EXCEEDED_ERROR, paramName, (isApi) ? Long.toString(MAX_DATE_SECS) : "2038-01-19");
    GlobalUtil.assert_(unixTimeStamp >= MIN_DATE_SECS, ValidateErrorCodes.PARAM_VALUE_LESSER_ERROR, paramName, (isApi) ? Long.valueOf(MIN_DATE_SECS) : "1970-01-01");
  }
}
