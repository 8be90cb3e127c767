/*
 * Tests of the home screen's category tabs. startHome waits until the categories are in. openTab
 * taps a footer tab and finds the page fragment in TradeIndexFragment's child fragment manager by
 * the tag that FragmentPagerAdapter gives its pages. The tests then wait on texts, grid columns or
 * picture counts, and take changing expectations such as titles and totals from the server. One
 * test leaves the pages while loads are pending, then calls the fragments' load callbacks by hand;
 * it passes as long as those late calls don't throw.
 */
package com.veldania.souyue.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.trade.activity.ScreenCase;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.AlbumListScroll;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshGridView;
import com.veldania.souyue.ui.CustomViewPager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The category tabs of the home screen: sub-categories, grids and albums. */
@RunWith(RobolectricTestRunner.class)
public class BrandNaviFragmentTest extends ScreenCase {

	/** The home screen on the footer tab with that id; returns the view of the tab's page. */
	private static View openTab(HomeActivity home, int tab, int page) {
		// The 100 ms settle lets pending fragment work run before the page's view is read.
		home.findViewById(tab).performClick();
		settle(100);
		return tabPage(home, page).getView();
	}

	private static Fragment tabPage(HomeActivity home, int page) {
		// The tag is built from the pager's view id and the page position, as FragmentPagerAdapter
		// names the fragments it adds.
		return ((TradeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content))
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentView_page + ":" + page);
	}

	@Test
	public void aNewInstanceShowsTheFirstCategory() {
		// A bare FragmentActivity hosts the fragment alone, so newInstance is tested with a
		// template value outside the home screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, BrandNaviFragment.newInstance(BrandNaviFragment.NewsType.PIC_TITLE.getValue())).commitNow();
		assertEquals("公司新闻|行业动态|企业文化|", waitForText(host.findViewById(R.id.trade_pagerIndicator), "企业文化"));
	}

	@Test
	public void answersAndReloadsAfterThePageIsGoneAreDropped() throws Exception {
		HomeActivity home = startHome();
		View products = openTab(home, R.id.rl_nav_prdservice, TradeIndexFragment.VIEW_PRODUCT_SERVICE);
		// Waiting for the first title of source s4, read from the server, makes sure the grid's
		// child fragment exists before it is taken.
		waitForText(products, get(TradeUrlConfig.INFOS_URL + "?src=s4").getJSONArray("info").getJSONObject(0).getString("tit"));
		BrandNaviFragment brand = (BrandNaviFragment) tabPage(home, TradeIndexFragment.VIEW_PRODUCT_SERVICE);
		// The grid fragment is kept so that its callback can be called after its page is gone.
		TradeNewsGridFragment grid = (TradeNewsGridFragment) brand.getChildFragmentManager().getFragments().get(0);
		View album = openTab(home, R.id.rl_nav_supply, TradeIndexFragment.VIEW_ALBUM);
		waitForText(album, "上次刷新时间");
		// A pull down on the album page starts a reload whose answer is still pending when the
		// user leaves.
		drag(album.findViewById(R.id.refresh_root), 100, 50, 0, 600);
		// Home: the product and album pages go while the album waits to reload and answers come.
		home.findViewById(R.id.rl_nav_home).performClick();
		// Two seconds of looper time let delayed work come due after the pages were torn down.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The cached category answer is handed to both callbacks after their views are gone; the
		// test fails only if a call throws.
		File categories = new AQuery(home).getCachedFile(TradeUrlConfig.CATEGORY_URL);
		brand.onloadOrHistoryDataCallback(TradeUrlConfig.CATEGORY_URL, categories, new AjaxStatus(200, "OK"));
		grid.onloadOrHistoryDataCallback(TradeUrlConfig.CATEGORY_URL, categories, new AjaxStatus(200, "OK"));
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
		// The indicator's first child holds one tab view per sub-category, and the second of them
		// becomes selected with the page.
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
		// The column count is read from the grid inside the pull-to-refresh wrapper.
		assertEquals(2, ((GridView) grid.getRefreshableView()).getNumColumns());
	}

	@Test
	public void anAlbumCategoryShowsItsAlbumsAsTabs() {
		HomeActivity home = startHome();
		View page = openTab(home, R.id.rl_nav_supply, TradeIndexFragment.VIEW_ALBUM);
		// The album names appear as tabs in the server's order.
		assertEquals("茶园风光|展会现场|新品发布|", waitForText(page.findViewById(R.id.trade_pagerIndicator), "新品发布"));
		// The refresh header's text shows that the album page with its pull-down area is laid out.
		waitForText(page, "上次刷新时间");
	}

	@Test
	public void eachAlbumPagesOnItsOwn() throws Exception {
		// The album's total count is what the first waterfall must hold once its second page is
		// in.
		int total = get(TradeUrlConfig.IMG_LIST_URL + "?id=1").getInt("ttl");
		View page = openTab(startHome(), R.id.rl_nav_supply, TradeIndexFragment.VIEW_ALBUM);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.trade_pagerIndicator)).getChildAt(0);
		waitForText(tabs, "新品发布");
		FragmentPagerAdapter albums = (FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.trade_viewpager)).getAdapter();
		View first = albums.getItem(0).getView();
		AlbumListScroll waterfall = (AlbumListScroll) first.findViewById(R.id.waterfall);
		// Ten pictures make up the first album's first page.
		waitUntil("the first album", pictures(waterfall, 10));
		// The second album, pulled down to reload, is the last to load.
		tabs.getChildAt(1).performClick();
		View second = albums.getItem(1).getView();
		AlbumListScroll small = (AlbumListScroll) second.findViewById(R.id.waterfall);
		// The second album holds three pictures in all.
		waitUntil("the second album", pictures(small, 3));
		drag(second.findViewById(R.id.refresh_root), 100, 50, 0, 600);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// After the reload the count is still three, not six, so a reload replaces the pictures
		// rather than adding to them.
		waitUntil("the second album again", pictures(small, 3));
		tabs.getChildAt(0).performClick();
		// Scrolling far past the end stops at the bottom, and the lift event that follows starts
		// the bottom check.
		waterfall.scrollTo(0, 100000);
		waterfall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The footer as it stands right after the bottom check (200 ms after the lift), before the
		// next page comes.
		final View footer = first.findViewById(R.id.album_footer);
		// An array so the lambda can write to it. It starts as GONE, so the check fails if the
		// delayed read never ran.
		final int[] seen = {View.GONE};
		// Posted 200 ms ahead on the looper's clock; it runs during the settles of the next wait.
		new Handler(Looper.getMainLooper()).postDelayed(() -> seen[0] = footer.getVisibility(), 200);
		waitUntil("the first album's second page", pictures(waterfall, total));
		// The footer was visible while the next page was loading.
		assertEquals(View.VISIBLE, seen[0]);
	}
}
