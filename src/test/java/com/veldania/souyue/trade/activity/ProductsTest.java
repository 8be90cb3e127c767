/*
 * Drives the product list screen under Robolectric from two sources, a category id and a search
 * keyword, and then the product detail screen. Each list test first reads its expectations from
 * the server with get, outside the app. It then builds the activity from an Intent and runs the
 * main looper until the grid's adapter holds the expected row count. Next it scrolls to the last
 * row of the first page and drags upward so the second page loads. All waiting, touch and
 * started-screen checks come from ScreenCase, so these tests only set up intents and expected
 * values.
 */
package com.veldania.souyue.trade.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.ProductCenter;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A category's products, a product search and the product page. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends ScreenCase {

	@Test
	public void aCategoryListsAndPagesItsProductsAndOpensOne() throws Exception {
		// The total caps both expected counts below, so a short category still passes: with total
		// 15 the first wait is for 12 rows and the second for 15, not 24.
		int total = get(TradeUrlConfig.PRODUCTS_URL + "?cid=c1").getInt("totalnum");
		Intent i = new Intent().putExtra(ProductsListActivity.CID, "c1").putExtra(ProductsListActivity.TITLE, "绿茶");
		ProductsListActivity a = Robolectric.buildActivity(ProductsListActivity.class, i).setup().get();
		assertTrue(texts(a.findViewById(R.id.title_bar)).contains("绿茶"));
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_gridview);
		GridView grid = pull.getRefreshableView();
		waitUntil("first page", rows(grid, Math.min(12, total)));
		// Row 11 is the last of a 12-row first page, so selecting it puts the grid at its bottom
		// before the upward drag.
		grid.setSelection(11);
		settle(100);
		// A finger at (100, 300) moved 300 px up, which asks for the next page.
		drag(pull, 100, 300, 0, -300);
		waitUntil("second page", rows(grid, Math.min(24, total)));
		// Back at the top, child 0 is the first item's view, so clicking position 0 opens the
		// product whose id the next line expects under "id".
		grid.setSelection(0);
		settle(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertStarted(a, SupplyDetailActivity.class, "id", ((ProductCenter) grid.getItemAtPosition(0)).id);
	}

	@Test
	public void aSearchListsAndPagesTheMatchingProducts() throws Exception {
		// The int extra under "ProductsListActivity" picks search mode instead of a category id,
		// and TITLE carries the title text.
		Intent i = new Intent().putExtra("ProductsListActivity", 1).putExtra(ProductsListActivity.TITLE, "品质保证");
		ProductsListActivity a = Robolectric.buildActivity(ProductsListActivity.class, i).setup().get();
		// The expected results for the same search, read straight from the server so the test
		// follows whatever data it serves.
		JSONArray found = get(TradeUrlConfig.SEARCH_PRODUCT + "%E5%93%81%E8%B4%A8%E4%BF%9D%E8%AF%81").getJSONArray("products");
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_gridview);
		GridView grid = pull.getRefreshableView();
		waitUntil("search results", rows(grid, Math.min(12, found.length())));
		assertEquals(found.getJSONObject(0).getString("name"), ((ProductCenter) grid.getItemAtPosition(0)).name);
		grid.setSelection(11);
		settle(100);
		drag(pull, 100, 300, 0, -300);
		// The second wait is for every result, so the search must fit in two pages, and
		// getJSONObject(12) needs at least 13 results; item 12 is the first one the second page
		// brought.
		waitUntil("second page", rows(grid, found.length()));
		assertEquals(found.getJSONObject(12).getString("name"), ((ProductCenter) grid.getItemAtPosition(12)).name);
	}

	/**
	 * Builds and resumes the product page for one id under "id", the same key the list's tap is
	 * checked to send.
	 */
	private static SupplyDetailActivity product(String id) {
		return Robolectric.buildActivity(SupplyDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void theProductPageShowsTheProductOrSaysItIsGone() {
		// texts joins each shown TextView with '|', so startsWith fixes the order of the first
		// three texts on the page before the product name's end.
		String shown = waitForText(product("p101").getWindow().getDecorView(), "西湖龙井（特级）");
		assertTrue(shown, shown.startsWith("返回|产品详情|西湖龙井（特级）|") && shown.contains("产地直供"));
		// An id the server doesn't know shows a message inside load_root instead of the product.
		waitForText(product("p999").findViewById(R.id.load_root), "该产品不存在");
		// An empty id ends the page at once, with no wait for any answer.
		assertTrue(product("").isFinishing());
	}
}
