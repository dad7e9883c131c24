/*
 * Column for time-of-day values: strict HH:mm:ss web input is parsed into java.sql.Time and stored
 * as MySQL time.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.validation.ValidateErrorCodes;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeCol extends Column<Time, TimeCol> 
{
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own strict, non-lenient
	 * instance.
	 */
	private static ThreadLocal<SimpleDateFormat> fmtHolder = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected synchronized SimpleDateFormat initialValue() {
			SimpleDateFormat sdf =  new SimpleDateFormat("HH:mm:ss");
			sdf.setLenient(false);
			return sdf;
		}
	};
	
	public TimeCol(String colName) {
		super(colName, Time.class);
		mysqlDataType("time");
	}
	
	@Override
	protected Time _conv(String val, final String paramName) 
	throws ParseException 
	{
		// Parse, then format again and require an exact match. "9:05:00" parses but formats back
		// as "09:05:00", so it fails with WRONG_FORMAT_PATTERN. Text that cannot be parsed throws
		// ParseException.
		Time newD = new Time( fmtHolder.get().parse(val).getTime());
		String reformatted = fmtHolder.get().format(newD);
		if (!val.equals(reformatted)) {
			throw ValidateErrorCodes.WRONG_FORMAT_PATTERN.err(paramName, fmtHolder.get().toPattern());
		}
		return newD;
	}
	
	@Override
	public TimeCol $unique() {
		throw new UnsupportedOperationException("Time column cannot be made unique");
	}

	@Override
	public TimeCol $default(Time defaultValue) {
		throw new UnsupportedOperationException("Not yet supported");
	}
	
}
