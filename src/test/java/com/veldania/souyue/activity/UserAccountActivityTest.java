/*
 * Robolectric tests of the account screen. Each test writes user state into named
 * SharedPreferences, starts UserAccountActivity through a real intent, and checks views, started
 * intents, toasts, dialogs and the preferences left behind. The server is started once per class,
 * so TradeUrlConfig points at it before storeUser builds the image URL. All preferences are
 * written before start() because the activity reads them during setup. Views filled from the
 * network are awaited with TestServer.idleUntil, while clicks and dialog answers are checked right
 * after idling the main looper.
 */
package com.veldania.souyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.veldania.souyue.R;
import com.veldania.souyue.TestServer;
import com.veldania.souyue.ent.activity.CardListActivity;
import com.veldania.souyue.ent.activity.UserCommentListActivity;
import com.veldania.souyue.trade.activity.InquiryActivity;
import com.veldania.souyue.trade.net.TradeUrlConfig;

/** The account page and logout, started as Android starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

	@BeforeClass
	public static void server() {
		// @BeforeClass runs before any test, so the base URL property is set before storeUser
		// reads TradeUrlConfig.BASE_URL.
		TestServer.ensureStarted();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A user as SYUserManager keeps it (the server knows tk-zhangwei: 3 unread, tk-lina: 0). */
	static void storeUser(String type, String name, String token) {
		// The user id is always 42 and userType is chosen per test: "1" passes the screen's check,
		// while "2" makes it close. commit() is synchronous, so the activity built next reads
		// these values.
		prefs("sy_user").edit().putLong("userId", 42).putString("userType", type)
				.putString("name", name).putString("token", token)
				.putString("image", TradeUrlConfig.BASE_URL + "img/head.png").commit();
	}

	private UserAccountActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		// setup() runs onCreate and the rest of the start, so a rejected user already shows as
		// isFinishing() when this returns.
		return Robolectric.buildActivity(UserAccountActivity.class,
				new Intent(app, UserAccountActivity.class)).setup().get();
	}

	/**
	 * Pumps the main looper for a fixed time whatever happens, for checks that something did not
	 * change; ms must stay below idleUntil's 10 s limit, or the wait ends in an AssertionError.
	 */
	private static void idle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	@Test
	public void showsUserAndServersUnreadCount() throws Exception {
		storeUser("1", "张伟", "tk-zhangwei");
		UserAccountActivity a = start();
		assertEquals("我的账户", ((TextView) a.findViewById(R.id.activity_bar_title)).getText().toString());
		assertEquals("张伟", ((TextView) a.findViewById(R.id.tv_user_account_username)).getText().toString());
		final TextView badge = (TextView) a.findViewById(R.id.tv_reply_unreadCount);
		final ImageView photo = (ImageView) a.findViewById(R.id.im_user_account_head_photo);
		// The badge and the head photo arrive separately, so the wait holds until both are in
		// before the count is checked.
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && photo.getDrawable() != null;
			}
		});
		assertEquals("3", badge.getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noUnreadKeepsBadgeHidden() throws Exception {
		storeUser("1", "李娜", "tk-lina");
		UserAccountActivity a = start();
		// Nothing turns visible here to wait for, so the test idles a fixed second and then checks
		// that the badge is still GONE.
		idle(1000);
		assertEquals(View.GONE, a.findViewById(R.id.tv_reply_unreadCount).getVisibility());
	}

	@Test
	public void otherTypeOrNoUserGetsTokenErrorAndCloses() {
		// Two cases get the same result: a user of type "2", and no stored user at all. In both
		// the screen finishes during setup and shows the same toast.
		storeUser("2", "张伟", "tk-zhangwei");
		assertTrue(start().isFinishing());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		prefs("sy_user").edit().clear().commit();
		// Resetting the toasts between the two cases keeps the second check from passing on the
		// first case's toast.
		ShadowToast.reset();
		assertTrue(start().isFinishing());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	private Intent tap(UserAccountActivity a, int id) {
		// getNextStartedActivity takes the intent out of the shadow's queue, so each tap sees only
		// its own intent, or null if the tap started nothing.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void entriesOpenTheirScreens() {
		storeUser("1", "张伟", "tk-zhangwei");
		UserAccountActivity a = start();
		assertEquals(MyInfoActivity.class.getName(), tap(a, R.id.rv_user_account_head).getComponent().getClassName());
		// Comments and replies both open MyCommentsActivity and differ only in the type extra: 1
		// for comments, 2 for replies.
		Intent comments = tap(a, R.id.my_comment);
		assertEquals(MyCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(1, comments.getIntExtra("type", 0));
		Intent replies = tap(a, R.id.my_replay);
		assertEquals(2, replies.getIntExtra("type", 0));
		assertEquals(SelfCreateActivity.class.getName(), tap(a, R.id.account_self_create).getComponent().getClassName());
		assertEquals(MyFavoriteActivity.class.getName(), tap(a, R.id.account_favorite).getComponent().getClassName());
		assertEquals(CardListActivity.class.getName(), tap(a, R.id.account_card_list).getComponent().getClassName());
		assertEquals(UserCommentListActivity.class.getName(), tap(a, R.id.account_ent_comment).getComponent().getClassName());
		assertEquals(InquiryActivity.class.getName(), tap(a, R.id.account_trade_inquiry).getComponent().getClassName());

		// The opened page: its title and a working back.
		MyCommentsActivity page = Robolectric.buildActivity(MyCommentsActivity.class, replies).setup().get();
		assertEquals("我的回复", ((TextView) page.findViewById(R.id.tv_navi_title)).getText().toString());
		// The left navigation button of the opened page finishes it.
		page.findViewById(R.id.btn_navi_left).performClick();
		assertTrue(page.isFinishing());
	}

	private static MotionEvent ev(long down, long t, int action, float x, float y) {
		// All events of one gesture share the down time, t is the event's own time, and meta state
		// is 0.
		return MotionEvent.obtain(down, t, action, x, y, 0);
	}

	@Test
	public void rightSwipeCloses() {
		storeUser("1", "张伟", "tk-zhangwei");
		UserAccountActivity a = start();
		long t = SystemClock.uptimeMillis();
		// First gesture: a 100 px drag to the left (x 400 to 300) with 4 px of vertical drift,
		// which must not close the page.
		a.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 400, 300));
		a.dispatchTouchEvent(ev(t, t + 20, MotionEvent.ACTION_MOVE, 350, 302));
		a.dispatchTouchEvent(ev(t, t + 40, MotionEvent.ACTION_UP, 300, 304));
		assertFalse("a left swipe keeps the page", a.isFinishing());
		// The second gesture gets its own, later down time.
		t += 1000;
		// Second gesture: a 400 px drag to the right (x 50 to 450) with 10 px of drift, which
		// finishes the activity.
		a.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 50, 300));
		a.dispatchTouchEvent(ev(t, t + 20, MotionEvent.ACTION_MOVE, 200, 305));
		a.dispatchTouchEvent(ev(t, t + 40, MotionEvent.ACTION_MOVE, 350, 308));
		a.dispatchTouchEvent(ev(t, t + 60, MotionEvent.ACTION_UP, 450, 310));
		assertTrue(a.isFinishing());
	}

	/** A Sina Weibo login: the app's flag, the user, the login token and the Weibo sign-in. */
	private UserAccountActivity loggedInAndAsked() {
		storeUser("1", "张伟", "tk-zhangwei");
		// The app's login flag, the account token, the Weibo token named by thirdType, and a
		// Renren token that logout is expected to keep.
		prefs("souyue").edit().putBoolean("login", true).commit();
		prefs("account_info").edit().putString("token", "t1").putString("thirdType", "SINA_WEIBO").commit();
		prefs("sina_weibo").edit().putString("access_token", "w1").commit();
		prefs("renren").edit().putString("access_token", "r1").commit();
		UserAccountActivity a = start();
		// The click only opens the confirmation dialog; each test chooses the button itself.
		a.findViewById(R.id.btn_logout).performClick();
		return a;
	}

	@Test
	public void logoutOkSignsOutEverywhere() {
		UserAccountActivity a = loggedInAndAsked();
		// The latest dialog is the confirmation opened in loggedInAndAsked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button handler run before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming sets login false and update true, removes the stored user and the account
		// token, clears the Weibo token, leaves the Renren token as it was and finishes the
		// screen.
		assertFalse(prefs("souyue").getBoolean("login", true));
		assertTrue(prefs("souyue").getBoolean("update", false));
		assertFalse(prefs("sy_user").contains("userId"));
		assertNull(prefs("account_info").getString("token", null));
		assertNull(prefs("sina_weibo").getString("access_token", null));
		assertEquals("r1", prefs("renren").getString("access_token", null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutCancelKeepsAll() {
		UserAccountActivity a = loggedInAndAsked();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs("souyue").getBoolean("login", false));
		// The update key must be absent, not just false: cancelling must not write it.
		assertFalse(prefs("souyue").contains("update"));
		assertTrue(prefs("sy_user").contains("userId"));
		assertEquals("t1", prefs("account_info").getString("token", null));
		assertEquals("w1", prefs("sina_weibo").getString("access_token", null));
		assertFalse(a.isFinishing());
	}
}
