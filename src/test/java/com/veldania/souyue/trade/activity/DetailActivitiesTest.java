/*
 * Robolectric tests of the news and ad detail screens. Each screen is started with the extras its
 * callers use. The server's answer is awaited through what the screen hands its WebView, or
 * through the texts in its description and loading views. ContentServer.setFailing drives the
 * retry path.
 */
package com.veldania.souyue.trade.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.veldania.souyue.R;
import com.veldania.souyue.stubserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news and ad detail pages. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest extends ScreenCase {

	private static NewsDetailActivity news(String id) {
		Intent i = new Intent().putExtra(NewsDetailActivity.ID, id).putExtra(NewsDetailActivity.TITLE, "公司新闻");
		return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
	}

	private static void waitForPage(final NewsDetailActivity a, final String text) {
		// The news body reaches the WebView as data, not a URL, so the check polls the shadow's
		// last loadDataWithBaseURL call, which stays null until the screen loads anything.
		waitUntil(text, new Check() {
			@Override
			public boolean ok() {
				WebView web = (WebView) a.findViewById(R.id.news_webview_text);
				return shadowOf(web).getLastLoadDataWithBaseURL() != null
						&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
			}
		});
	}

	@Test
	public void newsDetailShowsTheNewsAndGoesBack() {
		NewsDetailActivity a = news("n101");
		// The TITLE extra is in the title bar right after setup, before any server answer.
		assertTrue(texts(a.findViewById(R.id.title_bar)).contains("公司新闻"));
		waitForPage(a, "维尔达尼亚春茶开采仪式隆重举行");
		waitForPage(a, "2024-05-05");
		// Once the page is in, the loading root is GONE.
		assertEquals(View.GONE, a.findViewById(R.id.load_root).getVisibility());
		a.findViewById(R.id.btn_navi_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aFailedNewsLoadRetriesOnATapAndARemovedNewsSaysSo() {
		// An unknown id, n999, gets the removed-news text. A failed request shows the retry text,
		// and once the server recovers, a tap on the same loading root loads the news.
		waitForText(news("n999").findViewById(R.id.load_root), "该新闻已被删除");
		ContentServer.setFailing(true);
		NewsDetailActivity a = news("n102");
		waitForText(a.findViewById(R.id.load_root), "加载失败，点击重试");
		ContentServer.setFailing(false);
		a.findViewById(R.id.load_root).performClick();
		waitForPage(a, "公司荣获");
	}

	private static ADDetailActivity ad(Intent i) {
		return Robolectric.buildActivity(ADDetailActivity.class, i).setup().get();
	}

	@Test
	public void adDetailShowsTitleAndTextAndATapTogglesThem() {
		ADDetailActivity a = ad(new Intent().putExtra(ADDetailActivity.ID, "1"));
		View desc = a.findViewById(R.id.ad_descRoot);
		// waitForText returns the view's texts joined with a trailing |, so title then description
		// come back as shown.
		assertEquals("春茶上市|明前龙井限量发售，预订从速。|", waitForText(desc, "预订从速"));
		a.findViewById(R.id.ad_img).performClick();
		// The first tap hides the description and the back button as INVISIBLE, which keeps their
		// space; a second tap shows them again.
		assertEquals(View.INVISIBLE, desc.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ibtn_goback).getVisibility());
		a.findViewById(R.id.ad_img).performClick();
		assertEquals(View.VISIBLE, desc.getVisibility());
	}

	@Test
	public void anAdWithoutTitleShowsTheEmptyTitleAndWithoutIdCloses() {
		// Ad 3 has no title of its own, so EMPTY_TITLE takes its place; with no ID extra at all,
		// the screen finishes during setup.
		ADDetailActivity a = ad(new Intent().putExtra(ADDetailActivity.ID, "3").putExtra(ADDetailActivity.EMPTY_TITLE, "广告"));
		assertEquals("广告|", waitForText(a.findViewById(R.id.ad_descRoot), "广告"));
		assertTrue(ad(new Intent()).isFinishing());
	}
}
