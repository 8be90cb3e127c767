/*
 * Shortens a string to a length, treating null as empty.
 */
package com.veldania.souyue.trade.util;

public class TradeStringUtil {

	/**
	 * At most the first len characters of str ("" for null).
	 */
	public static String subStr(String str, int len) {
		if (str == null) {
			return "";
		}
		// len must not be negative, or substring throws.
		return str.length() > len ? str.substring(0, len) : str;
	}
}
