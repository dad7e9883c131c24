/*
 * Static helpers that build jOOQ expressions: a new JQFactory per call, constants bound through
 * val, and fields that render as named SQL function calls such as month, date_sub or datediff.
 * Conditional and aggregate fields come from the package's IfCheck, IfNull and AggregateFunction
 * classes. The function names are sent to the database exactly as written.
 */
package com.quametix.framework.jooq;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.jooq.Condition;
import org.jooq.DataType;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.TableLike;
import org.jooq.impl.Function;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.SQLField;

public class SqlUtils {
    // enumerations
    public enum Interval {MICROSECOND, SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, QUARTER, YEAR, SECOND_MICROSECOND, MINUTE_MICROSECOND, MINUTE_SECOND, HOUR_MICROSECOND, HOUR_SECOND, HOUR_MINUTE, DAY_MICROSECOND, DAY_SECOND, DAY_MINUTE, DAY_HOUR, YEAR_MONTH};

    /**
     * Every call creates a new factory, so no factory state is shared between the queries these
     * helpers build.
     */
    public static JQFactory Sql() {
        return new JQFactory();
    }
    public static JQPojoList pojoList() {
        return new JQPojoList();
    }

    /**
     * The value is wrapped with val, so it becomes a constant field rather than raw SQL text.
     */
    public static org.jooq.Field fldConst(Object constVal) {
        return Sql().val(constVal);
    }

    public static Field<Integer> fnMonth(Field<? extends Date> origField) {
        return new Function("month", SQLDataType.INTEGER, origField);
    }

    public static Field<Integer> fnDayOfWeek(Field<? extends Date> origField) {
        return new Function("dayofweek", SQLDataType.INTEGER, origField);
    }

    public static Field<Integer> fnHour(Field<? extends Date> origField) {
        return new Function("hour", SQLDataType.INTEGER, origField);
    }

    /**
     * Calls sum on a raw Field, and the Field<BigDecimal> type comes only from the declaration.
     * fnIntSum builds the same sum typed as Field<Integer>.
     */
    public static Field<BigDecimal> fnSum(Field origField) {
        return origField.sum();
    }

    public static Field<Integer> fnIntSum(Field origField) {
        return origField.sum();
    }

    public static Field<Integer> fnDay(Field<? extends Date> origField) {
        return new Function("day", SQLDataType.INTEGER, origField);
    }

    public static Field<Timestamp> fnNow() {
        return new Function("now", SQLDataType.TIMESTAMP);
    }

    public static Field<Timestamp> fnNow(int precision) {
        // The precision is passed as a constant field, which is the single argument of now.
        return new Function("now", SQLDataType.TIMESTAMP, fldConst(precision));
    }

    public static Field<java.sql.Date> fnLastDay(Field<? extends Date> origField) {
        return new Function("last_day", SQLDataType.DATE, origField);
    }

    public static Field<java.sql.Date> fnDateSub(Field<? extends Date> origField, int interval, Interval unit) {
        // The second argument is raw interval text, so fnDateSub(f, 7, Interval.DAY) passes f and
        // " interval 7 DAY".
        return new Function("date_sub", SQLDataType.DATE, origField, fldInterval(interval, unit));
    }

    public static Field<java.sql.Date> fnDateAdd(Field<? extends Date> origField, int interval, Interval unit) {
        return new Function("date_add", SQLDataType.DATE, origField, fldInterval(interval, unit));
    }

    private static Field<Integer> fldInterval(int interval, Interval unit) {
        // The text is built only from an int and an enum constant name, and that text is rendered
        // as written.
        return new SQLField(" interval " + interval + " " + unit, SQLDataType.INTEGER, null);
    }

    public static Field<java.sql.Date> fnDate(Field<? extends Date> origField) {
        return new Function("date", SQLDataType.DATE, origField);
    }

    public static Field<java.sql.Date> fnDateFormat(Field<? extends Date> origField) {
        return new Function("date", SQLDataType.DATE, origField);
    }

    public static Field<Integer> fnDateDiff(Field<? extends Date> field1, Field<? extends Date> field2) {
        return new Function("datediff", SQLDataType.INTEGER, field1, field2);
    }
    public static Field<Integer> fnDateDiff(Field<? extends Date> field1, Date date) {
        // The Java date becomes a constant field that is passed as datediff's second argument.
        Function<Integer> yyy = new Function("datediff", SQLDataType.INTEGER, field1, fldConst(date));
        return yyy;
    }

    public static Field<Integer> fnFloor(Field<? extends Number> field1) {
        return new Function("floor", SQLDataType.INTEGER, field1);
    }

    public static Field<Integer> fnDateDiff(Field<? extends Number> field1) {
        return new Function("datediff", SQLDataType.INTEGER, field1);
    }

    public static boolean isTableEmpty(JQTable table) throws Exception {
        // Selects the constant 1 with limit 1, so at most one row is fetched however large the
        // table is; an empty result means the table has no rows.
        Result<Record> result = Sql().select(Sql().val(1,Integer.class)).from(table).limit(1).fetch();
        return result.isEmpty();
    }

    public static Field ifCheck(Condition condition, Object result1, Object result2) {
        // Both results are wrapped as constants, while the overload below takes fields that can
        // refer to columns.
        return new IfCheck(condition, fldConst(result1), fldConst(result2));
    }

    public static Field ifCheck(Condition condition, Field result1, Field result2) {
        return new IfCheck(condition, result1, result2);
    }

    public static <T> Field<T> ifNull(Field<T> result1, Field<T> result2) {
        return new IfNull<T>(result1, result2);
    }
    public static Field<String> groupConcat(Field field){
        // Builds a group_concat aggregate over the field, typed as a String result.
        return new AggregateFunction<String>("group_concat", field );
    }
}
