/*
 * Wraps the app's own preferences file; for now it only stores boolean values.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.souyue.MainApplication;

/**
 * The app's own settings, in the preferences file "souyue".
 */
public class SYSharedPreferences {

	public static final String NAME = "souyue";

	private static final SYSharedPreferences INSTANCE = new SYSharedPreferences();

	public static SYSharedPreferences getInstance() {
		return INSTANCE;
	}

	private SharedPreferences sp() {
		return MainApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so this blocks the calling thread until the file is saved.
		sp().edit().putBoolean(key, value).commit();
	}
}
