/*
 * Tests HyzgBindService when it is started by intent with "way", "keyword" and "token" extras.
 * storeUser first writes a user into the "sy_user" preferences, and the test then checks what the
 * service writes into "trade", under keys ending in the user id. waitStored polls until vsuid_<id>
 * appears or its deadline passes. A test that expects nothing passes an id that never matches, or
 * a short deadline, and so waits out the full time before checking that nothing was stored.
 */
package com.veldania.souyue.trade.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.veldania.souyue.TestServer;
import com.veldania.souyue.stubserver.ContentServer;

/** Member binding, the service started by intent against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HyzgBindServiceTest {

	@BeforeClass
	public static void server() {
		TestServer.ensureStarted();
	}

	private static SharedPreferences prefs(String name) {
		// Private preferences of the Robolectric application, which starts fresh for each test.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A user as SYUserManager keeps it. */
	private static void storeUser(long userId, String syuid, String name) {
		// commit writes the user at once, before the service starts and reads it.
		prefs("sy_user").edit().putLong("userId", userId).putString("userType", "1")
				.putString("syuid", syuid).putString("name", name).commit();
	}

	private static void start(String way, String keyword, String token) {
		Context app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, HyzgBindService.class).putExtra("way", way)
				.putExtra("keyword", keyword).putExtra("token", token);
		// Creates the service and delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(HyzgBindService.class, i).create().startCommand(0, 1);
	}

	/** Waits for the service's request (if any) to come back; true once both values are stored. */
	private static void waitStored(final String userId, long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Stops on either event; a time-out is not a failure here, since callers check
				// what was stored.
				return prefs("trade").contains("vsuid_" + userId) || System.currentTimeMillis() > end;
			}
		});
	}

	@Test
	public void loginBindsAndStoresIgidAndVsuid() throws Exception {
		storeUser(61, "5001", "张伟");
		start("login", null, "tk-zhangwei");
		waitStored("61", 10000);
		assertEquals("1", prefs("trade").getString("igid_61", null));
		assertTrue(Long.parseLong(prefs("trade").getString("vsuid_61", "0")) >= 80001);
		// A successful binding also sets "update" to true in the "souyue" preferences.
		assertTrue(prefs("souyue").getBoolean("update", false));
	}

	@Test
	public void subscribeWithKeywordBinds() throws Exception {
		// An empty syuid, with the subscribe way and a keyword, still binds.
		storeUser(62, "", "李娜");
		start("subscribe", "机床", null);
		waitStored("62", 10000);
		assertEquals("1", prefs("trade").getString("igid_62", null));
	}

	@Test
	public void alreadyBoundSendsNothing() throws Exception {
		storeUser(63, "5003", "王芳");
		// With igid and vsuid already stored, the service sends nothing, so vsuid stays "7".
		prefs("trade").edit().putString("igid_63", "1").putString("vsuid_63", "7").commit();
		start("login", null, "tk-63");
		// "none" never matches, so this waits the full second before the check.
		waitStored("none", 1000);
		assertEquals("7", prefs("trade").getString("vsuid_63", null));
	}

	@Test
	public void noUserOrUnknownWaySendsNothing() throws Exception {
		// No user is stored, so nothing may be bound.
		start("login", null, "tk-x");
		waitStored("none", 1000);
		assertTrue(prefs("trade").getAll().isEmpty());
		storeUser(64, "5004", "赵强");
		// "share" is not a way that binds, so "trade" stays empty after the wait.
		start("share", "机床", "tk-64");
		waitStored("64", 1000);
		assertTrue(prefs("trade").getAll().isEmpty());
	}

	@Test
	public void errorAnswersStoreNothing() throws Exception {
		storeUser(65, "5005", "刘洋");
		start("login", null, null); // the server answers code 400 without a token
		waitStored("65", 1000);
		assertTrue(prefs("trade").getAll().isEmpty());
		// The finally block turns the failure switch off even when the wait throws.
		ContentServer.setFailing(true);
		try {
			start("login", null, "tk-65");
			waitStored("65", 1000);
		} finally {
			ContentServer.setFailing(false);
		}
		assertTrue(prefs("trade").getAll().isEmpty());
	}
}
