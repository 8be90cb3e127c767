package com.veldania.souyue.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.trade.activity.ScreenCase;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshGridView;
import com.veldania.souyue.ui.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category tabs of the home screen: sub-categories, grids and albums. */
@RunWith(RobolectricTestRunner.class)
public class BrandNaviFragmentTest extends ScreenCase {

	/** The home screen on the footer tab with that id; returns the view of the tab's page. */
	private static View openTab(HomeActivity home, int tab, int page) {
		home.findViewById(tab).performClick();
		settle(100);
		return ((TradeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content))
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentView_page + ":" + page)
				.getView();
	}

	@Test
	public void subCategoriesAreTabsOverTheirNewsLists() {
		HomeActivity home = startHome();
		View page = openTab(home, R.id.rl_nav_brandstory, TradeIndexFragment.VIEW_BRAND_STORY);
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.trade_pagerIndicator);
		assertEquals("公司新闻|行业动态|企业文化|", waitForText(tabs, "企业文化"));
		CustomViewPager pager = (CustomViewPager) page.findViewById(R.id.trade_viewpager);
		// A swipe turns to the next sub-category, and its tab follows.
		drag(pager, 280, 200, -250, 0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(1).isSelected());
		waitForText(pager, "今年全国春茶产量稳中有升");
		// Past the first sub-page a swipe turns pages instead of opening the menu.
		assertEquals(2, home.getSlidingMenu().getTouchModeAbove());
		// A tab tap turns to its page.
		((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void aTwoPictureTemplateIsATwoColumnGrid() throws Exception {
		HomeActivity home = startHome();
		View page = openTab(home, R.id.rl_nav_prdservice, TradeIndexFragment.VIEW_PRODUCT_SERVICE);
		PullToRefreshGridView grid = (PullToRefreshGridView) page.findViewById(R.id.pull_refresh_gridview);
		waitForText(grid, get(TradeUrlConfig.INFOS_URL + "?src=s4").getJSONArray("info").getJSONObject(0).getString("tit"));
		assertEquals(2, ((GridView) grid.getRefreshableView()).getNumColumns());
	}

	@Test
	public void anAlbumCategoryShowsItsAlbumsAsTabs() {
		HomeActivity home = startHome();
		View page = openTab(home, R.id.rl_nav_supply, TradeIndexFragment.VIEW_ALBUM);
		assertEquals("茶园风光|展会现场|新品发布|", waitForText(page.findViewById(R.id.trade_pagerIndicator), "新品发布"));
		waitForText(page, "上次刷新时间");
	}
}
