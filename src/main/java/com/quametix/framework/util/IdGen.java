/*
 * Builds string ids from three base-62 parts: a per-process prefix made from the server IP and
 * startup millis, the current epoch millis, and a counter shared across threads.
 */
package com.quametix.framework.util;

import com.quametix.framework.env.Env;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGen {

	private static final String baseDigits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final String fixedPrefix;

	private static AtomicInteger id;

	static {
		fixedPrefix = getFixedPrefix();
		id = new AtomicInteger(0);
	}

	public static String nextId_() {
		String time = conv(System.currentTimeMillis());
		// Masking with 0xFFFFFFFFL keeps the counter value non-negative after it wraps past
		// Integer.MAX_VALUE.
		return fixedPrefix + time + conv(id.incrementAndGet() & 0xFFFFFFFFL);
	}

	public static String nextId()
	{
		String time = conv(System.currentTimeMillis());
		return Env.prefixDev(fixedPrefix + time + conv(id.incrementAndGet() & 0xFFFFFFFFL));
	}

	// Converts val to a base-62 string using baseDigits
	private static String conv(long val) {
		// Digits come out least significant first and are reversed at the end, so 62 gives "10"
		// and zero gives "0".
		StringBuilder tempVal = new StringBuilder(20);
		if (val == 0) {
			tempVal.append('0');
		}
		int mod = 0;

		while (val != 0) {
			mod = (int) (val % baseDigits.length());
			tempVal.append(baseDigits.charAt(mod));
			val = val / baseDigits.length();
		}

		return StringUtils.reverse(tempVal.toString());
	}

	private static String getFixedPrefix() {
		String val = Env.serverIp.replace(".", "");
		return conv(Long.parseLong(val + System.currentTimeMillis() % 1000));
	}

	public static void main(String args[]) {
		System.out.println(baseDigits.length());
		System.out.println(nextId());
	}
}
