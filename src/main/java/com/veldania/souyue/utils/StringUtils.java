/*
 * Null-tolerant string helpers: a blank-aware emptiness check and a whole-number parse that turns
 * any failure into 0.
 */
package com.veldania.souyue.utils;

public class StringUtils {

	/** True for null or a string of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** The whole number str holds, or 0 when it holds none. */
	public static long parseNum(String str) {
		try {
			// A null str throws on trim and lands in the catch, as does an overflow such as
			// 9999999999999999999, so both give 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
