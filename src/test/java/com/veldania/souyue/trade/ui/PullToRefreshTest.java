/*
 * Tests the pull-to-refresh widgets directly inside a bare Activity, with ScreenCase.drag acting
 * as the finger. showList builds a 60-row list whose listener records "down" and "up" in calls.
 * The scroll-view test records "refresh" in the same list. The tests check that a short pull does
 * nothing, that the header changes while a refresh runs, and that the refresh mode decides whether
 * a pull up counts. They also check that the refresh header stays hidden until the content is at
 * its top.
 */
package com.veldania.souyue.trade.ui;

import static com.veldania.souyue.trade.activity.ScreenCase.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	private Activity activity;
	/**
	 * JUnit makes a new instance for each test, so calls starts empty each time.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PullToRefreshListView showList() {
		PullToRefreshListView ptr = new PullToRefreshListView(activity, null);
		List<String> rows = new ArrayList<String>();
		// Sixty rows make the list taller than the screen, so it can be away from its bottom.
		for (int i = 0; i < 60; i++) {
			rows.add("row " + i);
		}
		ptr.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("up");
			}
		});
		activity.setContentView(ptr);
		// Runs the looper so layout is done before any drag.
		shadowOf(Looper.getMainLooper()).idle();
		return ptr;
	}

	@Test
	public void pullDownAtTopPastThresholdRefreshesUntilComplete() {
		PullToRefreshListView ptr = showList();
		// A 50 px pull down from y = 10 stays under the threshold.
		drag(ptr, 50, 10, 0, 50);
		assertEquals("a short pull does nothing", 0, calls.size());

		drag(ptr, 50, 10, 0, 290);
		assertEquals("[down]", calls.toString());
		// The header is the widget's first child.
		TextView header = (TextView) ptr.getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(activity.getString(R.string.widgets_refreshing), header.getText().toString());

		// A second full pull while refreshing adds no call.
		drag(ptr, 50, 10, 0, 290);
		assertEquals("no second refresh while refreshing", 1, calls.size());
		ptr.onRefreshComplete();
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void pullUpAtBottomRefreshesOnlyInBoth() {
		PullToRefreshListView ptr = showList();
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		// In BOTH mode, but at the top of the list, an upward drag scrolls the list instead of
		// refreshing.
		drag(ptr, 50, 300, 0, -290);
		assertEquals("not at the bottom: the list scrolls", 0, calls.size());

		// Row 59 is the last row; running the looper applies the selection before the drag.
		ptr.getRefreshableView().setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		// PULL_DOWN_TO_REFRESH ignores a pull up even at the bottom.
		ptr.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		drag(ptr, 50, 300, 0, -290);
		assertEquals(0, calls.size());

		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		drag(ptr, 50, 300, 0, -290);
		assertEquals("[up]", calls.toString());
	}

	@Test
	public void pullDownScrollViewRefreshesAndShowsLastUpdate() {
		PullDownScrollView pull = new PullDownScrollView(activity, null);
		// A 5000 px tall child makes the inner ScrollView scrollable.
		ScrollView content = new ScrollView(activity);
		View tall = new View(activity);
		tall.setMinimumHeight(5000);
		content.addView(tall);
		pull.addView(content);
		// The elastic header holds the pull_tips and pull_last_update views that are read below.
		pull.setPullDownElastic(new PullDownElasticImp(activity));
		pull.setRefreshListener(new PullDownScrollView.RefreshListener() {
			@Override
			public void onRefresh(PullDownScrollView view) {
				calls.add("refresh");
			}
		});
		activity.setContentView(pull);
		shadowOf(Looper.getMainLooper()).idle();

		// A 390 px pull down from the top starts a refresh.
		drag(pull, 50, 10, 0, 390);
		assertEquals("[refresh]", calls.toString());
		TextView tips = (TextView) pull.findViewById(R.id.pull_tips);
		assertEquals(activity.getString(R.string.widgets_refreshing), tips.getText().toString());

		// finishRefresh shows the given text as the last update and resets the tip.
		pull.finishRefresh("上次刷新时间:10:20:30");
		TextView last = (TextView) pull.findViewById(R.id.pull_last_update);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals("上次刷新时间:10:20:30", last.getText().toString());
		assertEquals(activity.getString(R.string.widgets_pull_down), tips.getText().toString());
		// A negative top margin on the first child means the header is hidden above the view
		// again.
		assertTrue(((PullDownScrollView.LayoutParams) pull.getChildAt(0).getLayoutParams()).topMargin < 0);

		// With the content scrolled 500 px down, the same drag scrolls the content and doesn't
		// refresh.
		content.scrollTo(0, 500);
		drag(pull, 50, 10, 0, 390);
		assertEquals("content not at its top: it scrolls", 1, calls.size());
	}
}
