/*
 * Stores two strings per user in one preferences file, with the user id built into each key.
 */
package com.veldania.souyue.trade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.souyue.MainApplication;

/**
 * The member binding of each user (igid and vsuid), in the preferences file "trade", keys
 * "igid_" + userId and "vsuid_" + userId.
 */
public class TradeSharedPreferences {

	public static final String NAME = "trade";

	private static final TradeSharedPreferences INSTANCE = new TradeSharedPreferences();

	public static TradeSharedPreferences getInstance() {
		return INSTANCE;
	}

	private SharedPreferences sp() {
		// Looked up on every call through MainApplication, so that instance must exist before any
		// method here runs.
		return MainApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getIgid(String userId) {
		// Returns null until saveIgid has run for this user. A null userId is read from the key
		// "igid_null".
		return sp().getString("igid_" + userId, null);
	}

	public String getVsuid(String userId) {
		return sp().getString("vsuid_" + userId, null);
	}

	public void saveIgid(String userId, String igid) {
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		sp().edit().putString("igid_" + userId, igid).commit();
	}

	public void saveVsuid(String userId, String vsuid) {
		sp().edit().putString("vsuid_" + userId, vsuid).commit();
	}
}
