/*
 * Reads and clears the login entries in the private "account_info" preferences, reached through
 * the Application context.
 */
package com.veldania.souyue.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.souyue.MainApplication;

/**
 * The login token, in the preferences file "account_info": key "token", and key "thirdType" with
 * the THIRDTYPE name of the third-party service the login came from (absent for an own login).
 */
public class AccountInfo {

	public static final String NAME = "account_info";

	public enum THIRDTYPE {
		SINA_WEIBO, TECENT_WEIBO, RENREN
	}

	/**
	 * Removes the login token and returns the third-party type it came from, null when none.
	 */
	public static String removeLoginToken() {
		SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Read before the removal, because the entry is gone once the commit runs.
		String type = sp.getString("thirdType", null);
		// commit writes synchronously; removing a key that is not present changes nothing.
		sp.edit().remove("token").remove("thirdType").commit();
		return type;
	}
}
