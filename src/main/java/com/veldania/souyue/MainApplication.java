/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context of
 * its own can reach one; setLogin writes the flag through SYSharedPreferences.
 */
package com.veldania.souyue;

import android.app.Application;
import android.content.Context;

import com.veldania.souyue.utils.SYSharedPreferences;

/**
 * The app's Application. It keeps the context the preference singletons read from and the
 * logged-in flag.
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until onCreate has run, getInstance returns null.
		instance = this;
	}

	public static Context getInstance() {
		return instance;
	}

	/** Stored under "login" in the app's preferences. */
	public void setLogin(boolean login) {
		SYSharedPreferences.getInstance().putBoolean("login", login);
	}
}
