/*
 * Robolectric tests of three trade UI widgets inside a real Activity: CustomViewPager's touch
 * switch, an InnerTabPageIndicator driven by a SlideMenuBarAdapter and a pager, and the
 * LoadingHelp retry cycle. Each test builds its views by hand on the activity made in setUp. Where
 * layout must happen first, it runs the queued main-looper work with idle(). It then checks the
 * results through public getters and fields.
 */
package com.veldania.souyue.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.InnerTabPageIndicator;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.ScreenCase;
import com.veldania.souyue.trade.adapter.SlideMenuBarAdapter;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.ui.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through creation and resume, so views set as its content are
		// attached and can be laid out and touched.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private CustomViewPager pager(int pages) {
		CustomViewPager pager = new CustomViewPager(activity);
		// Copied into a final local because the anonymous adapter below reads it, so getCount
		// always answers the number asked for.
		final int count = pages;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page is a TextView added to the container and returned as its own key, which is
			// why isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(activity);
				page.setText("page " + position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return pager;
	}

	@Test
	public void customViewPagerIgnoresSwipesWhenNotTouchAble() {
		CustomViewPager pager = pager(3);
		activity.setContentView(pager);
		// Runs the work queued on the main looper, such as layout, so the pager has a size and its
		// pages before the drag.
		shadowOf(Looper.getMainLooper()).idle();
		// The first drag must move the pager from page 0 to page 1. After setTouchAble(false) the
		// same drag must leave it on 1, so the unchanged index proves the swipe was ignored.
		ScreenCase.drag(pager, 300, 100, -290, 0);
		assertEquals(1, pager.getCurrentItem());

		pager.setTouchAble(false);
		ScreenCase.drag(pager, 300, 100, -290, 0);
		assertEquals(1, pager.getCurrentItem());
	}

	private List<LeftMenuCate> cates(String... names) {
		List<LeftMenuCate> list = new ArrayList<LeftMenuCate>();
		for (String name : names) {
			LeftMenuCate c = new LeftMenuCate();
			c.ClassName = name;
			list.add(c);
		}
		return list;
	}

	@Test
	public void tabTapMovesPagerAndTabsFollowTheAdapter() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		InnerTabPageIndicator indicator = new InnerTabPageIndicator(activity, null);
		CustomViewPager pager = pager(4);
		root.addView(indicator);
		// -1 is MATCH_PARENT; the fixed 300 px height gives the pager room below the tab strip.
		root.addView(pager, new LinearLayout.LayoutParams(-1, 300));
		activity.setContentView(root);
		// The adapter has three categories while the pager has four pages, so finding three tabs
		// proves the strip follows the adapter.
		SlideMenuBarAdapter adapter = new SlideMenuBarAdapter(activity, SlideMenuBarAdapter.TYPE_CONATCT);
		adapter.setData(cates("公司新闻", "行业动态", "展会"), "1");
		indicator.setViewPager(pager);
		indicator.setViewAdapter(adapter, false);
		shadowOf(Looper.getMainLooper()).idle();

		// The indicator's first child is the strip holding one tab view per adapter item.
		LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());
		TextView title = (TextView) tabs.getChildAt(1).findViewById(R.id.navi_title);
		assertEquals("行业动态", title.getText().toString());

		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, adapter.selectedPosition);
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		adapter.setData(cates("甲", "乙", "丙", "丁"), "1");
		adapter.notifyDataSetChanged();
		// There is no idle() before this check, so the strip must rebuild to four tabs during
		// notifyDataSetChanged itself.
		assertEquals(4, tabs.getChildCount());
	}

	@Test
	public void errorTapRetriesThroughTheListener() {
		activity.setContentView(R.layout.trade_loading);
		View root = activity.findViewById(R.id.load_root);
		final List<LoadingHelp> retries = new ArrayList<LoadingHelp>();
		LoadingHelp help = new LoadingHelp(root, new LoadingHelp.LoadingClickListener() {
			@Override
			public void onLoadFromError(LoadingHelp loadingHelp) {
				retries.add(loadingHelp);
			}
		});
		help.onLoading();
		root.performClick();
		assertEquals("a tap while loading does nothing", 0, retries.size());

		help.onError();
		TextView tip = (TextView) root.findViewById(R.id.load_tip);
		assertEquals("加载失败，点击重试", tip.getText().toString());
		root.performClick();
		assertEquals(1, retries.size());
		assertSame(help, retries.get(0));
		// The tip shows the loading string again, so a retry tap also puts the helper back into
		// its loading state.
		assertEquals(activity.getString(R.string.widgets_loading), tip.getText().toString());

		help.dismiss();
		assertEquals(View.GONE, root.getVisibility());
	}
}
