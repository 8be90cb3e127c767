package com.veldania.souyue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.souyue.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): does the host's part only. It starts the stand-in server, points the app at it,
 * starts the launcher HomeActivity as Android would, lets it load and prints the texts the screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServer.ensureStarted();
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final TextView footer = (TextView) home.findViewById(R.id.tv_nav_contact);
		TestServer.idleUntil(() -> footer.getText().length() > 0);
		StringBuilder out = new StringBuilder("HomeActivity shows:\n");
		collect(home.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void collect(View view, StringBuilder out) {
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
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
