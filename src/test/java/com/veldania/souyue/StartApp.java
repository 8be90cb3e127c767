/*
 * Runnable starts that drive the app under Robolectric against the local ContentServer and print
 * what a user would see. The @Before hook starts the server and takes the application context
 * before any test. account and bind first write a signed-in user into the "sy_user" preferences,
 * then start a screen or the binding service. They pump the main looper through
 * TestServer.idleUntil until the awaited view or stored value appears. print walks the decor view
 * tree and keeps only texts that are shown and on screen.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.activity.UserAccountActivity;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.service.HyzgBindService;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The starts (README): each does the host's and the main app's part only. It starts the stand-in
 * server and points the app at it, then:
 * <ul>
 * <li>start: starts the launcher HomeActivity as Android would, lets it load and prints the texts
 * the screen shows. Run with: mvn -q test -Dtest=StartApp</li>
 * <li>account: signs a user in as the main app's sign-in does and opens the account page as its
 * menu does; prints the page. Run with: mvn -q test -Dtest=StartApp#account</li>
 * <li>bind: the same user; starts the member binding service as the main app's sign-in and
 * subscribe steps do; prints the igid and vsuid it stored.
 * Run with: mvn -q test -Dtest=StartApp#bind</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The signed-in user, one the stand-in server knows (token tk-zhangwei, 3 unread replies). */
	private static final long USER_ID = 5001;

	private Context app;

	@Before
	public void server() {
		// Must run before anything reads TradeUrlConfig, because it sets the base URL property the
		// app reads; the server itself starts only once per JVM.
		TestServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist and its first requests are under way.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final TextView footer = (TextView) home.findViewById(R.id.tv_nav_contact);
		// Pumps the main looper until the contact footer label has any text; if that never
		// happens, idleUntil throws an AssertionError after 10 s.
		TestServer.idleUntil(() -> footer.getText().length() > 0);
		print(home);
	}

	@Test
	public void account() throws Exception {
		// signIn skips rather than fails this test when no single method is named, so a plain run
		// of the class reports account and bind as skipped.
		signIn();
		UserAccountActivity page = Robolectric.buildActivity(UserAccountActivity.class,
				new Intent(app, UserAccountActivity.class)).setup().get();
		final View badge = page.findViewById(R.id.tv_reply_unreadCount);
		// The badge turning visible is taken as the sign that the unread count has come back from
		// the server.
		TestServer.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		print(page);
	}

	@Test
	public void bind() throws Exception {
		signIn();
		StringBuilder out = new StringBuilder("HyzgBindService stored:\n");
		// Both steps append to the same builder, so the printout lists the login result before the
		// subscribe result.
		bindService("login", "token", "tk-zhangwei", out);
		bindService("subscribe", "keyword", "龙井", out);
		System.out.println(out);
	}

	/**
	 * What the main app's sign-in leaves in "sy_user". Only a start named in the command signs in
	 * (-Dtest=StartApp#account), so that -Dtest=StartApp stays the launcher's start alone.
	 */
	private void signIn() {
		// With no test property the default "" fails startsWith, and Assume ends the test as
		// skipped.
		Assume.assumeTrue(System.getProperty("test", "").startsWith("StartApp#"));
		// commit() writes synchronously, so the screen or service started next already reads this
		// user; the image URL uses TradeUrlConfig.BASE_URL, which must already point at the
		// started server.
		app.getSharedPreferences(SYUserManager.NAME, Context.MODE_PRIVATE).edit().putLong("userId", USER_ID)
				.putString("userType", "1").putString("name", "张伟").putString("token", "tk-zhangwei")
				.putString("syuid", "5001").putString("image", TradeUrlConfig.BASE_URL + "img/head.png").commit();
	}

	/** Starts the service for way as Android would, lets its request come back, notes what is stored. */
	private void bindService(String way, String extra, String value, StringBuilder out) throws Exception {
		// The way extra names the step and the second extra carries that step's value, such as the
		// user's token for login.
		Intent intent = new Intent(app, HyzgBindService.class).putExtra("way", way).putExtra(extra, value);
		// create() followed by startCommand with flags 0 and start id 1 is the order in which
		// Android calls a started service.
		Robolectric.buildService(HyzgBindService.class, intent).create().startCommand(0, 1);
		final String user = String.valueOf(USER_ID);
		// A stored vsuid for this user id is taken as the sign that the service's request has
		// finished.
		TestServer.idleUntil(() -> TradeSharedPreferences.getInstance().getVsuid(user) != null);
		out.append("  after ").append(way).append(" (").append(value).append("): igid ")
				.append(TradeSharedPreferences.getInstance().getIgid(user)).append(", vsuid ")
				.append(TradeSharedPreferences.getInstance().getVsuid(user)).append('\n');
	}

	private static void print(Activity screen) {
		// The activity's simple class name heads the output, then the walk goes depth-first from
		// the decor view, so texts come out in view-tree order.
		StringBuilder out = new StringBuilder(screen.getClass().getSimpleName() + " shows:\n");
		collect(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void collect(View view, StringBuilder out) {
		// isShown is false when this view or any ancestor is not visible or not attached, so the
		// whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			// The host's web engine isn't run here (its view has no size): the page's address stands
			// for it.
			out.append("  [web page] ").append(((WebView) view).getUrl()).append('\n');
			return;
		}
		// Only what is on the screen: pages of a pager beside the current one are left out.
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		// Children are visited in index order, so their texts follow their parent's.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
