/*
 * Robolectric tests of HomeActivity. They cover footer tabs built from the category list, page
 * switching and titles, the sliding product menu, the JavaScript bridge named syh on the home
 * WebView, and recreation. Category data is read from the server through ScreenCase's read. To try
 * other category counts, altered lists are written to temporary files and passed to
 * TradeIndexFragment's load callback. Screens started by a tap or a bridge call are checked with
 * assertStarted against one extra each.
 */
package com.veldania.souyue.trade.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.trade.fragment.TradeIndexFragment;
import com.veldania.souyue.trade.net.HomeJSInterface;
import com.veldania.souyue.trade.net.TradeUrlConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher: footer tabs, the sliding menu and the home page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenCase {

	private static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.tv_current_title)).getText().toString();
	}

	private static TradeIndexFragment index(HomeActivity home) {
		return (TradeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
	}

	private static Fragment page(HomeActivity home, int position) {
		// Uses the tag that FragmentPagerAdapter gives its pages, android:switcher:<pager
		// id>:<position>, looked up in the index fragment's child manager.
		return index(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentView_page + ":" + position);
	}

	private static File file(JSONArray cates) throws Exception {
		// The categories are written as UTF-8 JSON to a temp file, the form in which the load
		// callback takes its data.
		File f = File.createTempFile("category", ".json");
		Files.write(f.toPath(), cates.toString().getBytes("UTF-8"));
		return f;
	}

	@Test
	public void moreOrFewerThanFiveCategoriesStillMakeAHomeScreen() throws Exception {
		HomeActivity home = startHome();
		String labels = texts(home.findViewById(R.id.innerTabPageIndicator));
		JSONArray cates = new JSONArray(read(TradeUrlConfig.CATEGORY_URL));
		// A sixth category has no footer label.
		index(home).onloadOrHistoryDataCallback(TradeUrlConfig.CATEGORY_URL, file(new JSONArray(cates.toString()).put(cates.get(0))), new AjaxStatus(200, "OK"));
		assertEquals(labels, texts(home.findViewById(R.id.innerTabPageIndicator)));
		// Without the fifth, the contact page still opens.
		cates.remove(4);
		index(home).onloadOrHistoryDataCallback(TradeUrlConfig.CATEGORY_URL, file(cates), new AjaxStatus(200, "OK"));
		home.findViewById(R.id.rl_nav_contact).performClick();
		// The contact page's content loads from the server, so its text is polled for.
		waitForText(home.findViewById(R.id.contentView_page), "维尔达尼亚茶业有限公司");
	}

	@Test
	public void footerShowsTheCategoriesAndSwitchesPageAndTitle() throws Exception {
		HomeActivity home = startHome();
		// The n-th footer label is the n-th category's name.
		JSONArray cates = new JSONArray(read(TradeUrlConfig.CATEGORY_URL));
		StringBuilder names = new StringBuilder();
		// Expected labels are the names in list order, each followed by |, the same form texts()
		// returns.
		for (int i = 0; i < cates.length(); i++) {
			names.append(cates.getJSONObject(i).getString("name")).append('|');
		}
		assertEquals(names.toString(), texts(home.findViewById(R.id.innerTabPageIndicator)));
		assertEquals(home.getString(R.string.APP_NAME), title(home));
		home.findViewById(R.id.rl_nav_contact).performClick();
		assertEquals("联系我们", title(home));
		waitForText(home.findViewById(R.id.contentView_page), "维尔达尼亚茶业有限公司");
		home.findViewById(R.id.rl_nav_brandstory).performClick();
		assertEquals("品牌故事", title(home));
		// Each page is given the source of the category its footer label names.
		assertEquals(cates.getJSONObject(0).getString("src"), page(home, TradeIndexFragment.VIEW_BRAND_STORY).getArguments().getString("src"));
		assertEquals(cates.getJSONObject(1).getString("src"), page(home, TradeIndexFragment.VIEW_PRODUCT_SERVICE).getArguments().getString("src"));
		home.findViewById(R.id.rl_nav_home).performClick();
		assertEquals(home.getString(R.string.APP_NAME), title(home));
	}

	@Test
	public void aTabAnswersWhenTheAppIsOpenedAgain() {
		HomeActivity home = startHome();
		home.findViewById(R.id.rl_nav_contact).performClick();
		home.finish();
		// Opened again from the launcher, in the same process.
		home = startHome();
		// A tab must still switch the page after the first HomeActivity is finished and a second
		// is built in the same process.
		home.findViewById(R.id.rl_nav_contact).performClick();
		assertEquals("联系我们", title(home));
		waitForText(home.findViewById(R.id.contentView_page), "维尔达尼亚茶业有限公司");
	}

	@Test
	public void theLeftButtonOpensTheMenuOfProductCategories() {
		HomeActivity home = startHome();
		home.findViewById(R.id.imBtn_left).performClick();
		// The menu list is filled from the server, hence the wait for its last entry.
		assertTrue(home.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) home.findViewById(R.id.home_menu_list);
		assertEquals("绿茶|红茶|茶具|", waitForText(menu, "茶具"));
		// Tapping row 1 starts the products list with CID c2 and that row's name as TITLE, and
		// closes the menu.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals("红茶", assertStarted(home, ProductsListActivity.class, "CID", "c2").getStringExtra("TITLE"));
		assertFalse(home.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void theHomePageBridgeOpensEachScreen() throws Exception {
		HomeActivity home = startHome();
		WebView web = (WebView) home.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The home URL gets a width query appended, and the page's script calls syh methods such
		// as redirectNewsSec.
		assertTrue(url, url.startsWith(TradeUrlConfig.HOME_URL + "?width="));
		assertTrue(read(url).contains("syh.redirectNewsSec('1','s1')"));
		// File access must be off for this WebView.
		assertFalse(web.getSettings().getAllowFileAccess());
		// The bridge object registered under syh is fetched and its methods are called directly,
		// as page script would call them.
		HomeJSInterface syh = (HomeJSInterface) shadowOf(web).getJavascriptInterface("syh");
		syh.redirectAd("1", "2");
		assertStarted(home, ADDetailActivity.class, "id", "2");
		syh.redirectProduct("1", "p101");
		assertStarted(home, SupplyDetailActivity.class, "id", "p101");
		syh.redirectProductCate("1", "c1");
		assertStarted(home, ProductsListActivity.class, "CID", "c1");
		syh.redirectNews("1", "n101");
		assertStarted(home, NewsDetailActivity.class, "id", "n101");
		syh.redirectNewsSec("1", "s1");
		assertStarted(home, NewsListActivity.class, "src", "s1");
		syh.redirectAlbum("1", "1");
		// An album opened from the bridge must carry the index int 0; -1 would mean the extra is
		// missing.
		assertEquals(0, assertStarted(home, AlbumListActivity.class, "id", "1").getIntExtra("index", -1));
		syh.loadingFinished();
		// loadingFinished hides the loading overlay; settle(50) gives the main looper time to
		// apply that.
		settle(50);
		assertEquals(View.GONE, home.findViewById(R.id.ll_data_loading).getVisibility());
	}

	@Test
	public void aRecreatedHomeAsksForTheSamePage() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// The album tab label appearing shows that the categories have loaded.
		waitForText(controller.get().findViewById(R.id.innerTabPageIndicator), "企业相册");
		String url = shadowOf((WebView) controller.get().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("width="));
		settle(500);
		// recreate() destroys and rebuilds the activity as a configuration change would; the new
		// WebView must load exactly the same URL, width included.
		WebView again = (WebView) controller.recreate().get().findViewById(R.id.webview);
		settle(500);
		assertEquals(url, shadowOf(again).getLastLoadedUrl());
	}
}
