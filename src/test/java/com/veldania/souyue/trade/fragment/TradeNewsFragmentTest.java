/*
 * Tests NewsListActivity opened by an intent of the kind the home page's bridge builds.
 * open(Intent) adds the PIC_TITLE template to every intent, and open(String) also picks a section
 * by src. The list tests count rows with the footer included: 10 per page plus 1. They check
 * paging on a pull up, replacement on a pull down, a search without repeats, the empty state, and
 * retry after a server error. The last test calls NewsAdapter directly to check that a reused row
 * drops its old picture.
 */
package com.veldania.souyue.trade.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldania.souyue.R;
import com.veldania.souyue.stubserver.ContentServer;
import com.veldania.souyue.trade.adapter.NewsAdapter;
import com.veldania.souyue.trade.activity.NewsDetailActivity;
import com.veldania.souyue.trade.activity.NewsListActivity;
import com.veldania.souyue.trade.activity.ScreenCase;
import com.veldania.souyue.trade.model.NewsCenter;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A news section as the home page's bridge opens it (HomeHtmlFragment.redirectNewsSec). */
@RunWith(RobolectricTestRunner.class)
public class TradeNewsFragmentTest extends ScreenCase {

	private NewsListActivity open(String src) {
		// The 0 under "NewsListActivity" picks the section list for src; the search test passes
		// TYPE_SEARCH instead.
		return open(new Intent().putExtra("src", src).putExtra("NewsListActivity", 0));
	}

	private NewsListActivity open(Intent i) {
		i.putExtra("BrandNaviFragment", BrandNaviFragment.NewsType.PIC_TITLE.getValue());
		return Robolectric.buildActivity(NewsListActivity.class, i).setup().get();
	}

	@Test
	public void pagesOnPullUpRefreshesOnPullDownAndOpensTheNews() throws Exception {
		// One request with p=1&cn=100 supplies the first id and the total "ttl" for the checks
		// below.
		JSONObject all = get(TradeUrlConfig.INFOS_URL + "?sid=s1&p=1&cn=100");
		String first = all.getJSONArray("info").getJSONObject(0).getString("id");
		NewsListActivity a = open("s1");
		assertTrue(texts(a.findViewById(R.id.title_bar)).contains("企业资讯"));
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitUntil("first page", rows(list, 11)); // rows count the footer
		assertEquals(first, ((NewsCenter) list.getItemAtPosition(0)).id);
		// Row 10 is the footer of an 11-row list, so selecting it puts the list at its bottom.
		list.setSelection(10);
		settle(100);
		drag(pull, 100, 300, 0, -300);
		// Ten items per page plus the footer: a ttl of 14 gives 15 rows, and a ttl of 30 gives 21.
		waitUntil("second page", rows(list, Math.min(20, all.getInt("ttl")) + 1));
		list.setSelection(0);
		settle(100);
		// A pull down from the top reloads, and the list returns to 11 rows, so a refresh replaces
		// the pages rather than adding to them.
		drag(pull, 100, 50, 0, 300);
		waitUntil("refreshed first page", rows(list, 11));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// After the refresh the first row is again the first item from the server.
		assertStarted(a, NewsDetailActivity.class, "id", first);
	}

	@Test
	public void aSearchPagesOnPullUp() throws Exception {
		String key = "详情请点击查看";
		int total = get(TradeUrlConfig.SEARCH_INQUIRY + URLEncoder.encode(key, "UTF-8")).getInt("ttl");
		Intent i = new Intent().putExtra("NewsListActivity", TradeNewsFragment.TYPE_SEARCH).putExtra("TITLE", key);
		PullToRefreshListView pull = (PullToRefreshListView) open(i).findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitUntil("first page", rows(list, 11));
		list.setSelection(10);
		settle(100);
		drag(pull, 100, 300, 0, -300);
		// The wait is for every result plus the footer, so the search has to fit in two pages.
		waitUntil("second page", rows(list, total + 1));
		Set<String> ids = new HashSet<String>();
		for (int n = 0; n < total; n++) {
			ids.add(((NewsCenter) list.getItemAtPosition(n)).id);
		}
		// A set of the same size as the total means no item was repeated where the two pages meet.
		assertEquals(total, ids.size());
	}

	@Test
	public void anEmptySectionSaysNoNewsAndAServerErrorRetriesOnATap() {
		// Section s3 has no news, so the load area shows its empty message.
		waitForText(open("s3").findViewById(R.id.load_root), "暂无新闻");
		// The server fails before s2 opens, so the first load gets an error and the load area
		// offers a retry.
		ContentServer.setFailing(true);
		NewsListActivity a = open("s2");
		View loading = a.findViewById(R.id.load_root);
		waitForText(loading, "加载失败，点击重试");
		ContentServer.setFailing(false);
		// With the server answering again, a tap on the load area asks again and the list fills.
		loading.performClick();
		waitForText(a.findViewById(R.id.pull_refresh_list), "今年全国春茶产量稳中有升");
	}

	@Test
	public void aReusedRowShowsNoPictureForAnItemWithoutOne() {
		NewsListActivity a = open("s3");
		// The adapter is used without its list screen, with two items: one with a picture URL and
		// one without.
		NewsAdapter adapter = new NewsAdapter(a, BrandNaviFragment.NewsType.PIC_TITLE.getValue());
		NewsCenter pic = new NewsCenter();
		pic.iurl = TradeUrlConfig.BASE_URL + "img/n_40x30.png";
		adapter.setDatas(Arrays.asList(pic, new NewsCenter()));
		ListView parent = new ListView(a);
		View row = adapter.getView(0, null, parent);
		ImageView iv = (ImageView) row.findViewById(R.id.iv_pic);
		// The first row's picture is loaded before the row is reused.
		waitUntil("the picture", () -> iv.getDrawable() != null);
		// The row made for item 0 is passed as convertView for item 1, and its picture must be
		// cleared to a bitmap drawable with no bitmap.
		adapter.getView(1, row, parent);
		assertNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
	}
}
