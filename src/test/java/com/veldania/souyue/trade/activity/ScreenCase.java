/*
 * Base class for the Robolectric screen tests. The server is started before each test class, and
 * its failure switches are reset after every test. Each wait polls a Check while settle steps the
 * main looper and also sleeps real time, so fetches on background threads can finish and post
 * their results. texts flattens the visible text of a view tree into one '|'-joined string for
 * assertions. drag feeds a synthetic finger gesture to a view. next and assertStarted take the
 * intents a tap started off the activity's shadow, one per call.
 */
package com.veldania.souyue.trade.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.TestServer;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.stubserver.ContentServer;
import com.veldania.souyue.trade.ui.AlbumListScroll;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * What the screen tests share: the stand-in server, running the main looper while AQuery fetches
 * on its own threads, the texts a user sees, a finger's drag and the screen a tap opened.
 */
public abstract class ScreenCase {

	/**
	 * A condition that waitUntil polls on the test thread between looper steps.
	 */
	public interface Check {
		boolean ok();
	}

	@BeforeClass
	public static void startServer() {
		// Runs before any test of a subclass, so the screens' first requests get an answer.
		TestServer.ensureStarted();
	}

	@After
	public void serverBack() {
		// A test that switched the server to failing or cutting answers would otherwise leave it
		// that way for the next test.
		ContentServer.setFailing(false);
		ContentServer.setCutting(false);
	}

	/** The launcher as a new user sees it, once the categories are in. */
	public static HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitForText(home.findViewById(R.id.innerTabPageIndicator), "企业相册");
		return home;
	}

	/** Runs the main looper until check holds; fails after 10 s. */
	public static void waitUntil(String what, Check check) {
		// The deadline is in wall-clock time. The check runs before each 20 ms settle, so a check
		// that is already true returns without running the looper.
		for (long end = System.currentTimeMillis() + 10000; !check.ok();) {
			if (System.currentTimeMillis() > end) {
				// Only the wait's name goes in the message; waitForText replaces it with the texts
				// actually shown.
				throw new AssertionError("timed out waiting for " + what);
			}
			settle(20);
		}
	}

	/** Holds once the list or grid has n rows (footers counted). */
	public static Check rows(final AdapterView<?> list, final int n) {
		return new Check() {
			@Override
			public boolean ok() {
				// Equality, not "at least": a list that overshoots n keeps waiting until the
				// time-out.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	/** The pictures in the waterfall's two columns. */
	public static Check pictures(final AlbumListScroll waterfall, final int n) {
		return new Check() {
			@Override
			public boolean ok() {
				// The waterfall's first child holds the column groups at indexes 0 and 1, and
				// their child counts are summed, so 10 pictures split 5/5 or 6/4 both pass.
				ViewGroup c = (ViewGroup) waterfall.getChildAt(0);
				return ((ViewGroup) c.getChildAt(0)).getChildCount() + ((ViewGroup) c.getChildAt(1)).getChildCount() == n;
			}
		};
	}

	/** Runs the main looper until the texts shown under root contain text; returns them. */
	public static String waitForText(final View root, final String text) {
		try {
			// The time-out from waitUntil is caught so that the failure can list everything that
			// was shown under root.
			waitUntil(text, new Check() {
				@Override
				public boolean ok() {
					return texts(root).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown; shown: " + texts(root));
		}
		// The texts are read again after the wait, so the result can include text that arrived
		// after the check passed.
		return texts(root);
	}

	/** Runs the main looper (and its clock) for about ms milliseconds. */
	public static void settle(long ms) {
		// Each pass advances the looper's clock by 10 ms and sleeps 10 ms of real time, so delayed
		// posts come due while background fetches get real time to return; settle(100) makes about
		// ten passes.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() <= end;) {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The texts of the shown TextViews under v, in order, each followed by '|'. */
	public static String texts(View v) {
		// A hidden view contributes nothing for its whole subtree, so the TextViews of a GONE row
		// are left out even if each of them is VISIBLE.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			// Buttons and other TextView subclasses are counted too, with their own text followed
			// by '|'.
			sb.append(((TextView) v).getText()).append('|');
		}
		// Depth-first in child index order, so the string follows layout order, for example
		// "a|b|c|".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The server's answer to url, read past the app. */
	public static String read(String url) throws Exception {
		// The "\\A" delimiter makes next() return the whole stream as one token; the request goes
		// straight to the server, not through the app's cache.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	public static JSONObject get(String url) throws Exception {
		// Parses that answer as a JSON object; the tests use it to derive expected titles, ids and
		// totals from the same data the app reads.
		return new JSONObject(read(url));
	}

	/** A finger put on v at (x, y), moved by (dx, dy) in steps and lifted. */
	public static void drag(View v, float x, float y, float dx, float dy) {
		// Every event shares down time t. Event times advance 20 ms per move, and the lift comes
		// at t + 120.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves at fifths of the way: with dy = -300 the y offsets are -60, -120, -180,
			// -240 and -300.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Lets whatever the gesture started, such as a request or a delayed post, run on the
		// looper.
		settle(50);
	}

	public static Intent next(Activity from) {
		// Robolectric removes the intent it returns, so each call gives the next started screen,
		// or null when none is left.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The screen from last opened, checked to be screen with value under key (when not null). */
	public static Intent assertStarted(Activity from, Class<?> screen, String key, Object value) {
		Intent next = next(from);
		// The started screen is compared by class name. When nothing was started, next is null and
		// this line throws.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		if (key != null) {
			// Compared with equals, so value must have the extra's exact type, for example a
			// String id rather than a number.
			assertEquals(value, next.getExtras().get(key));
		}
		return next;
	}
}
