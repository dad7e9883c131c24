/*
 * Static helper toolkit for the framework. Collection helpers treat a null input as an empty list,
 * empty map, false, null or zero instead of failing. Assertion helpers throw framework error codes
 * only when a check fails. Console logging adds a timestamp and thread prefix once the environment
 * is initialised outside dev mode. Stack-frame lookups give method and class names, and
 * card-number detection either rejects or masks a value. The only shared state is the per-thread
 * date format used by the log prefix and the compiled card pattern.
 */
package com.quametix.framework.util;

import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GlobalUtil
{
	/**
	 * Adapts a void action to Callable<Object> so it can be used where a result is required; the
	 * result is always null and any exception from call() propagates unchanged.
	 */
	public static Callable<Object> c(final VoidCallable callable)
	{
		return () -> {
			callable.call();
			return null;
		};
	}

	/**
	 * A null array is a no-op; an exception thrown by the action stops the loop at that element
	 * and reaches the caller.
	 */
	public static <E> void forEach(E[] arr, ThrowingFunctions.Consumer<E> action) throws Exception
	{
		if (arr != null)
		{
			for (E e : arr)
			{
				action.accept(e);
			}
		}
	}

	public static <E> void forEach(Collection<E> list, ThrowingFunctions.Consumer<E> action) throws Exception
	{
		if (list != null)
		{
			for (E e : list)
			{
				action.accept(e);
			}
		}
	}

	public static <K, V> void forEach(Map<K, V> map, ThrowingFunctions.BiConsumer<K, V> action) throws Exception
	{
		if (map == null)
			return;
		for (Map.Entry<K, V> en : map.entrySet())
		{
			K key = en.getKey();
			V value = en.getValue();
			action.accept(key, value);
		}
	}

	/**
	 * Arrays.asList gives a fixed-size view of the array without copying, and the collection
	 * overload builds a new list from it.
	 */
	public static <E> List<E> filter(E[] arr, Predicate<E> cond)
	{
		return filter(Arrays.asList(arr), cond);
	}

	public static <E> List<E> filter(Collection<E> list, Predicate<E> cond)
	{
		if (list == null)
			return Collections.emptyList();
		return list.stream().filter(cond).collect(Collectors.toList());
	}

	/**
	 * Removal goes through the iterator so the map is not modified behind the loop; the map must
	 * be non-null and must support entry removal.
	 */
	public static <K, E> void removeEntries(Map<K, E> map, Predicate<K> keyPredicate)
	{
		Iterator<Map.Entry<K, E>> it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<K, E> entry = it.next();
			if (keyPredicate.test(entry.getKey()))
			{
				it.remove();
			}
		}
	}

	/**
	 * Keeps the first element seen for each key, in input order; keyed by length, ["a", "bb", "c"]
	 * gives ["a", "bb"] because "c" repeats key 1.
	 */
	public static <E, T> List<E> distinct(Collection<E> list, Function<E, T> f)
	{
		if (list == null)
			return Collections.emptyList();

		List<E> toRet = new ArrayList<>();
		Set<T> distinctList = new HashSet<>();
		for (E e : list)
		{
			if (distinctList.add(f.apply(e)))
				toRet.add(e);
		}
		return toRet;

	}

	/**
	 * Returns at the first key that HashSet.add reports as already present.
	 */
	public static <E, T> boolean hasDuplicates(Collection<E> list, Function<E, T> f)
	{
		if (list == null)
			return false;

		Set<T> distinctList = new HashSet<>();
		for (E e : list)
		{
			if (!distinctList.add(f.apply(e)))
				return true;
		}
		return false;
	}

	/**
	 * Uses a plain loop rather than a stream because this predicate may throw checked exceptions,
	 * which stream lambdas cannot pass through.
	 */
	public static <E> List<E> filter_(Collection<E> list, ThrowingFunctions.Predicate<E> cond) throws Exception
	{
		if (list == null)
			return Collections.emptyList();
		List<E> toRet = new ArrayList<>();
		for (E e : list)
		{
			if (cond.test(e))
			{
				toRet.add(e);
			}
		}
		return toRet;
	}

	/**
	 * A null input yields the immutable Collections.emptyList(), so callers must not add to the
	 * result in that case; otherwise a new ArrayList is returned.
	 */
	public static <E, T> List<T> transform(Collection<E> list, Function<E, T> f)
	{
		if (list == null)
			return Collections.emptyList();
		List<T> toRet = new ArrayList<>();
		for (E e : list)
		{
			toRet.add(f.apply(e));
		}
		return toRet;
	}

	/**
	 * The map must be non-null; output order follows the map's own iteration order.
	 */
	public static <K, V, T> List<T> transform(Map<K, V> map, Function<Map.Entry<K, V>, T> f)
	{
		List<T> toRet = new ArrayList<>();
		for (Map.Entry<K, V> entry : map.entrySet())
		{
			toRet.add(f.apply(entry));
		}
		return toRet;
	}

	public static <E> boolean matchesAny(Collection<E> list, Predicate<E> predicate)
	{
		if (list == null)
			return false;

		for (E e : list)
		{
			if (predicate.test(e))
				return true;
		}
		return false;
	}

	/**
	 * A null collection gives false, but an empty one gives true because the loop never runs.
	 */
	public static <E> boolean matchesAll(Collection<E> list, Predicate<E> predicate)
	{
		if (list == null)
			return false;
		for (E e : list)
		{
			if (!predicate.test(e))
				return false;
		}
		return true;
	}

	/**
	 * A null result means either no match or a matching null element.
	 */
	public static <E> E findFirst(Collection<E> list, Predicate<E> p)
	{
		if (list == null)
			return null;
		for (E e : list)
		{
			if (p.test(e))
				return e;
		}
		return null;
	}

	public static <E, T> T optTransform(E e, Function<E, T> f)
	{
		return e != null ? f.apply(e) : null;
	}

	/**
	 * Ties keep the earliest element because replacement needs compare < 0. An empty or null
	 * collection gives null, and a null element is treated as no maximum yet.
	 */
	public static <E> E max(Collection<E> list, Comparator<E> comparator)
	{
		if (list == null)
			return null;

		E max = null;
		for (E e : list)
		{
			if (max == null)
				max = e;
			else if (comparator.compare(max, e) < 0)
				max = e;
		}
		return max;
	}

	/**
	 * The sum uses int arithmetic, so it wraps on overflow; a null collection gives 0.
	 */
	public static <E> Integer total(Collection<E> list, ToIntFunction<E> f)
	{
		if (list == null)
			return 0;

		int total = 0;
		for (E e : list)
		{
			total += f.applyAsInt(e);
		}
		return total;
	}

	public static <E> Double dtotal(Collection<E> list, ToDoubleFunction<E> f)
	{
		if (list == null)
			return 0.0;

		Double total = 0.0;
		for (E e : list)
		{
			total += f.applyAsDouble(e);
		}
		return total;
	}

	public static <E> Long ltotal(Collection<E> list, ToLongFunction<E> f)
	{
		if (list == null)
			return 0l;

		long total = 0l;
		for (E e : list)
		{
			total += f.applyAsLong(e);
		}
		return total;
	}

	/**
	 * HashMap key order is unspecified; within each group, elements keep their input order.
	 */
	public static <K, E> Map<K, List<E>> groupBy(Collection<E> list, Function<E, K> f)
	{
		if (list == null)
			return Collections.emptyMap();

		Map<K, List<E>> map = new HashMap<>();
		for (E e : list)
		{
			K key = f.apply(e);

			List<E> vals = map.get(key);
			if (vals == null)
			{
				vals = new ArrayList<>();
				map.put(key, vals);
			}
			vals.add(e);
		}
		return map;
	}
	
	/**
	 * Groups the same way as groupBy, but the LinkedHashMap keeps keys in first-seen order, so
	 * keys b, a, b give map order b, a.
	 */
	public static <K, E> Map<K, List<E>> groupBy1(Collection<E> list, Function<E, K> f)
	{
		if (list == null)
			return Collections.emptyMap();

		Map<K, List<E>> map = new LinkedHashMap<>();
		for (E e : list)
		{
			K key = f.apply(e);

			List<E> vals = map.get(key);
			if (vals == null)
			{
				vals = new ArrayList<>();
				map.put(key, vals);
			}
			vals.add(e);
		}
		return map;
	}	

	/**
	 * When two elements map to the same key, the later one overwrites the earlier.
	 */
	public static <K, E> Map<K, E> transformAsMap(Collection<E> list, Function<E, K> f)
	{
		if (list == null)
			return Collections.emptyMap();

		Map<K, E> map = new HashMap<>();
		for (E e : list)
		{
			K key = f.apply(e);
			map.put(key, e);
		}
		return map;
	}

	public static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");
	public static final String UTF_8 = CHARSET_UTF_8.name();

	/**
	 * SimpleDateFormat holds mutable state and is not thread-safe, so each thread gets its own
	 * instance.
	 */
	private static final ThreadLocal<DateFormat> logDateFormat = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue()
		{
			return new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z");
		}
	};

	/**
	 * The mask is 2 to the power bitIndex; for value 5 and bitIndex 2 the mask is 4 and 5 & 4 = 4,
	 * so the bit is set.
	 */
	public static boolean isBitSet(int value, int bitIndex) throws Exception
	{
		int mask = (int) Math.pow(2, bitIndex);
		return (value & mask) > 0;
	}

	/**
	 * nc stands for non_null_constraint
	 */
	public static <T> T nc(T obj)
	{
		// Throws a CBAssertException with an empty message when obj is null.
		assert_(obj != null);
		return obj;
	}

	/**
	 * The error code builds its exception only after obj is found null.
	 */
	public static <T> T nc(T obj, ErrorCode.NoArgs ec)
	{
		if (obj == null)
		{
			throw ec.err();
		}
		return obj;
	}

	public static <T> T nc(T obj, CBException cbExp)
	{
		if (obj == null)
		{
			throw cbExp;
		}
		return obj;
	}

	public static <T> T nc(T obj, String msg)
	{
		assert_(obj != null, msg);
		return obj;
	}

	/**
	 * Only positive values change sign: 5 gives -5, while -3, 0 and null come back unchanged.
	 */
	public static Integer negate(Integer val)
	{
		if (val != null && val > 0)
		{
			return -val;
		}
		return val;
	}

	public static void printTrace(Throwable exp)
	{
		exp.printStackTrace();
	}

	public static String strJoin(String delim, Object... vals)
	{
		StringJoiner buf = new StringJoiner(delim, "NULL");
		for (Object val : vals)
		{
			buf.add(val);
		}
		return buf.toString();
	}

	public static void log(Object message)
	{
		_log(message);
	}

	public static void logIfDevMode(Object message)
	{
		if (isServerInDevMode())
			_log(message);
	}

	public static void err(Object message)
	{
		System.err.println(prepend(message));
	}

	/**
	 * MessageFormat fills {0}, {1} and so on from args and treats single quotes as escapes, so a
	 * literal apostrophe must be doubled. A call with a single String argument selects
	 * log(Object), which skips formatting.
	 */
	public static void log(String message, Object... args)
	{
		_log(MessageFormat.format(message, args));
	}

	public static void err(String message, Object... args)
	{
		System.err.println(prepend(MessageFormat.format(message, args)));
	}

	private static void _log(Object msg)
	{
		System.out.println(prepend(msg));
	}

	public static String csv(Object... vals)
	{
		return strJoin(", ", vals);
	}

	/**
	 * vals must be non-null; it is copied to an array to feed the varargs join.
	 */
	public static String toCsv(List<Object> vals)
	{
		Object[] arr = new Object[vals.size()];
		return strJoin(", ", vals.toArray(arr));
	}

	/**
	 * Before Env is initialised, or in dev mode, the message is returned as is. Otherwise the
	 * result looks like "[dd/MMM/yyyy:HH:mm:ss Z] threadName (n) :: msg", where n is epoch millis
	 * mod 1000, the millisecond part the date pattern omits.
	 */
	private static String prepend(Object msg)
	{
		if (!Env.isInited() || isServerInDevMode())
			return String.valueOf(msg);

		Date d = new Date();
		String formattedDate = logDateFormat.get().format(d);
		return new StringBuilder().append("[").append(formattedDate).append("] ").append(Thread.currentThread().getName()).append(" (").append(d.getTime() % 1000).append(")")
				.append(" :: ").append(msg).toString();
	}

	public static void assert_is_devmode()
	{
		assert_(Env.isDev(), "Operation allowed only in development");
	}

	public static void assert_(boolean expr)
	{
		assert_(expr, "");
	}

	public static void assert_(boolean expr, String msg)
	{
		if (expr == false)
			throw new CBAssertException(msg);
	}

	/**
	 * This overload and every one below it build and throw the error code's exception only when
	 * expr is false, so no error object is created when the check passes.
	 */
	public static void assert_(boolean expr, ErrorCode.NoArgs errCode)
	{
		if (expr == false)
			throw errCode.err();
	}

	public static <T> void assert_(boolean expr, ErrorCode.SingleArg<T> errCode, T msgArg)
	{
		if (expr == false)
			throw errCode.err(msgArg);
	}

	public static <T, V> void assert_(boolean expr, ErrorCode.TwoArgs<T, V> errCode, T msgArg1, V msgArg2)
	{
		if (expr == false)
			throw errCode.err(msgArg1, msgArg2);
	}

	public static void assert_(boolean expr, ErrorCode.MultiArgs errCode, Object... msgArgs)
	{
		if (expr == false)
			throw errCode.err(msgArgs);
	}

	public static void assert_(boolean expr, CBParamException.ParamNoArgs errCode, String paramName)
	{
		if (expr == false)
			throw errCode.err(paramName);
	}

	public static <T> void assert_(boolean expr, CBParamException.ParamSingleArg<T> errCode, String paramName, T msgArg)
	{
		if (expr == false)
			throw errCode.err(paramName, msgArg);
	}

	public static <T, V> void assert_(boolean expr, CBParamException.ParamTwoArgs<T, V> errCode, String paramName, T msgArg1, V msgArg2)
	{
		if (expr == false)
			throw errCode.err(paramName, msgArg1, msgArg2);
	}

	public static void assert_(boolean expr, CBParamException.ParamMultiArgs errCode, String paramName, Object... msgArgs)
	{
		if (expr == false)
			throw errCode.err(paramName, msgArgs);
	}

	public static boolean isServerInDevMode()
	{
		return Env.isDev();
	}

	/**
	 * Outside dev mode a fixed placeholder is returned, so the value never reaches the output.
	 */
	public static String devModeValueOf(Object val)
	{
		if (isServerInDevMode())
			return String.valueOf(val);
		return "-- In Prod Mode Value Not Printed --";
	}

	/**
	 * RuntimeExceptions pass through unchanged; anything else, including Errors, is wrapped with
	 * the original kept as the cause.
	 */
	public static RuntimeException asRtExp(Throwable th)
	{
		if (th instanceof RuntimeException)
			return (RuntimeException) th;
		return new WrapperRTException(th);
	}

	public static RuntimeException rtExp(String msg)
	{
		return new RuntimeException(msg);
	}

	/**
	 * An empty argument list gives true.
	 */
	public static boolean all(boolean... exprArr)
	{
		for (boolean expr : exprArr)
		{
			if (!expr)
				return false;
		}
		return true;
	}

	public static <T> T either(T val, T onNullVal)
	{
		return val != null ? val : onNullVal;
	}

	/**
	 * The frame after this one is the direct caller and the one after that is the caller's caller.
	 * If a() calls b() and b() calls this, the result is "a"; searching by name avoids assuming
	 * how many frames come first.
	 */
	public static String invokerMethName()
	{
		StackTraceElement[] arr = Thread.currentThread().getStackTrace();
		for (int i = 0; i < arr.length; i++)
		{
			StackTraceElement elem = arr[i];
			if ("invokerMethName".equals(elem.getMethodName()))
			{
				return arr[i + 2].getMethodName();
			}
		}
		throw new RuntimeException("not expected");
	}

	/**
	 * Returns the name of the method that called this one, found in the frame just after it.
	 */
	public static String currMethName()
	{
		StackTraceElement[] arr = Thread.currentThread().getStackTrace();
		for (int i = 0; i < arr.length; i++)
		{
			StackTraceElement elem = arr[i];
			if ("currMethName".equals(elem.getMethodName()))
			{
				return arr[i + 1].getMethodName();
			}
		}
		throw new RuntimeException("not expected");
	}

	/**
	 * Returns the part after the last dot of the caller's caller's class name, so a nested class
	 * keeps its binary form such as "Outer$Inner".
	 */
	public static String invokerClazName()
	{
		StackTraceElement[] arr = Thread.currentThread().getStackTrace();
		for (int i = 0; i < arr.length; i++)
		{
			StackTraceElement elem = arr[i];
			if ("invokerClazName".equals(elem.getMethodName()))
			{
				String fullName = arr[i + 2].getClassName();
				return fullName.substring(fullName.lastIndexOf(".") + 1);
			}
		}
		throw new RuntimeException("not expected");
	}

	public static String currClazName()
	{
		StackTraceElement[] arr = Thread.currentThread().getStackTrace();
		for (int i = 0; i < arr.length; i++)
		{
			StackTraceElement elem = arr[i];
			if ("currClazName".equals(elem.getMethodName()))
			{
				String fullName = arr[i + 1].getClassName();
				return fullName.substring(fullName.lastIndexOf(".") + 1);
			}
		}
		throw new RuntimeException("not expected");
	}

	/**
	 * path("a", "b") and path("a/", "b") both give "a/b", and a null or empty parent returns path
	 * as is; path itself is never altered.
	 */
	public static String path(String parent, String path)
	{
		if (parent == null || parent.isEmpty())
		{
			return path;
		}

		if (parent.endsWith("/"))
			return parent + path;

		return parent + "/" + path;
	}

	public static class DateTimeMisc
	{
		public static final long MILLI_IN_SEC = TimeUtils.SEC;
		public static final long MILLI_IN_12H = TimeUtils.HALF_DAY;
		public static final int QTY_10 = 10;
	}

	/**
	 * Unchecked carrier that asRtExp uses for non-runtime throwables.
	 */
	public static class WrapperRTException extends RuntimeException
	{
		public WrapperRTException(Throwable cause)
		{
			super(cause);
		}
	}

	public static class CBAssertException extends RuntimeException
	{
		public CBAssertException(String message)
		{
			super(message);
		}
	}

	@FunctionalInterface
	public interface VoidCallable
	{

		void call() throws Exception;

	}

	/**
	 * Blank or null input becomes null via trimToNull. A column with no size keeps the whole
	 * trimmed value; otherwise the value is cut to size, so size 5 turns "  abcdefg " into
	 * "abcde".
	 */
	public static String trimToLength(JQTableColumn<? extends JQRecord, String, ? extends Column<String, ?>> column, String val)
	{
		val = StringUtils.trimToNull(val);
		if (val == null)
			return null;
		Integer colSize = GlobalUtil.either(column.getColMeta().getColSize(), val.length());
		return val.length() <= colSize ? val : val.substring(0, colSize);
	}

	/**
	 * Rethrows ThreadDeath and VirtualMachineError so a catch-all handler calling this does not
	 * swallow them; any other throwable returns normally.
	 */
	public static void throwIfSeriousErrors(Throwable t)
	{
		if (t instanceof ThreadDeath)
		{
			throw (ThreadDeath) t;
		}

		if (t instanceof VirtualMachineError)
		{
			throw (VirtualMachineError) t;
		}
	}

	/**
	 * String.split drops trailing empty pieces, so "1, 2," gives [1, 2], while "1,,2" or "" fails
	 * in parseLong with NumberFormatException.
	 */
	public static Long[] toLongArr(String values) throws NumberFormatException
	{
		String[] vals = values.split(",");
		Long[] toRet = new Long[vals.length];
		for (int i = 0; i < vals.length; i++)
		{
			String val = vals[i].trim();
			toRet[i] = Long.parseLong(val);
		}
		return toRet;

	}

	/**
	 * The list is a fixed-size view over the new array, so add and remove are unsupported.
	 */
	public static List<Long> toLongList(String values) throws NumberFormatException
	{
		return Arrays.<Long> asList(toLongArr(values));
	}

	/**
	 * Walks from the rightmost digit and doubles every second one; addend / 10 + addend % 10 sums
	 * the digits of a doubled value (14 becomes 5). "18" gives 8 + 2 = 10 and passes, while "12"
	 * gives 2 + 2 = 4 and fails. A non-digit makes parseInt throw NumberFormatException.
	 */
	public static boolean isPassesLuhnCheck(String cardNumber) 
	{
		if (cardNumber == null || cardNumber.isEmpty()) 
		{
			return false;
		}
		
		int factor = 1;
		int sum = 0;
		for (int i = cardNumber.length()-1; i >= 0; i--) 
		{
			int codePoint = Integer.parseInt(cardNumber.substring(i, i+1));
			int addend = factor * codePoint;
			factor = (factor == 2) ? 1 : 2; 
			addend = (addend / 10) + (addend % 10);
			sum += addend;
		}
		return (sum % 10) == 0;
	}
	
	/**
	 * Matches runs of 14 to 19 digits.
	 */
	private static final Pattern CARD_PATTERN = Pattern.compile("[\\d]{14,19}");
	
	public static void checkForCard(String val, String paramName)
	{
		if (Strings.isNullOrEmpty(val)) 
		{
			return;
		}

		// Whitespace is removed first, so digits separated by spaces form one run. The match is
		// greedy, so a longer run is taken in pieces of up to 19 digits.
		Matcher m = CARD_PATTERN.matcher(val.trim().replaceAll("\\s", ""));

		while (m.find()) {
			String probableCard = m.group();
			try
			{
				// Only the first run that passes the Luhn check is acted on. The flag is recorded
				// even when rejection is switched off, and the method then returns without error.
				if (isPassesLuhnCheck(probableCard))
				{
					KVL.put("card_pattern_matched", true);
					if (Env.bool("card_pattern_match_enabled", true))	
					{
						throw ValidateErrorCodes.PARAM_INVALID_MSG.err(paramName, "wrong value");
					}
					return;
				}
			}
			catch (NumberFormatException exp)
			{
				//ignore
			}
		}

	}
	
	/**
	 * checkForCard serves as a detector: its PARAM_INVALID_MSG error means a card was found, so
	 * paramName can be null, and other CBParamExceptions are rethrown. With
	 * card_pattern_match_enabled false no error is raised and the value comes back unmasked.
	 */
	public static String maskIfCardNumber(String value)
	{
		try
		{
			checkForCard(value, null);
		}
		catch (CBParamException ex)
		{
			if (ex.errCode.equals(ValidateErrorCodes.PARAM_INVALID_MSG))
			{
				 KVL.put("card_number_matched", true);
				 // Every character except line terminators becomes '*', so the whole value is
				 // hidden while its length is kept.
				 return value.replaceAll(".", "*");
			}
			else
				throw ex;
		}
		return value;
	}
	
	/**
	 * Matches the collection transform: a null array gives an immutable empty list.
	 */
	public static <E, T> List<T> transform(E[] array, Function<E, T> f)
	{
		if (array == null)
			return Collections.emptyList();
		List<T> toRet = new ArrayList<>();
		for (E e : array)
		{
			toRet.add(f.apply(e));
		}
		return toRet;
	}
}
