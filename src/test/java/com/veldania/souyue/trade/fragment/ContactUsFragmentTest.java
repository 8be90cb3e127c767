/*
 * Tests of the home screen's contact tab, the map screen and the branches screen. contactTab opens
 * the tab, and each test waits for the server's data before it looks at rows. Taps on rows start
 * intents, which next and assertStarted take off the shadow one at a time, in the order of the
 * taps. The map screen is built from the very intent that the address tap sent, so its texts are
 * checked against that intent's extras. The branches screen is recreated before use, to check that
 * it keeps a single list fragment.
 */
package com.veldania.souyue.trade.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.trade.activity.BranchActivity;
import com.veldania.souyue.trade.activity.MapNavigationActivity;
import com.veldania.souyue.trade.activity.ScreenCase;
import com.veldania.souyue.trade.net.TradeUrlConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The contact tab of the home screen, the map page and the branches. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest extends ScreenCase {

	/**
	 * Only taps the tab; callers wait for the text they need, since the page loads its data
	 * asynchronously.
	 */
	private static HomeActivity contactTab() {
		HomeActivity home = startHome();
		home.findViewById(R.id.rl_nav_contact).performClick();
		return home;
	}

	@Test
	public void filledRowsShowAndTheirTapsDialMailAndShowTheWay() throws Exception {
		HomeActivity home = contactTab();
		String shown = waitForText(home.findViewById(R.id.rl_company), "维尔达尼亚茶业有限公司");
		assertEquals(View.GONE, home.findViewById(R.id.rl_vshang_url).getVisibility()); // empty on the server
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_branch).getVisibility());
		// A branch count that is no number hides the row.
		File count = File.createTempFile("count", ".json");
		Files.write(count.toPath(), "{\"ttl\":\"\"}".getBytes("UTF-8"));
		((ContactUsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.contentView_page + ":" + TradeIndexFragment.VIEW_CORP_INFO))
				.onloadOrHistoryDataCallback(TradeUrlConfig.BRANCH_URL_COUNT, count, new AjaxStatus(200, "OK"));
		assertEquals(View.GONE, home.findViewById(R.id.rl_branch).getVisibility());
		home.findViewById(R.id.rl_tel).performClick();
		// Each tap starts one intent, and next takes it off the queue, so each check stays paired
		// with its tap.
		assertEquals("tel:0571-87651234", next(home).getDataString());
		home.findViewById(R.id.rl_mobile).performClick();
		assertEquals("tel:13900139000", next(home).getDataString());
		home.findViewById(R.id.rl_email).performClick();
		// The mail tap opens a chooser instead of one mail app.
		assertEquals(Intent.ACTION_CHOOSER, next(home).getAction());
		home.findViewById(R.id.rl_address).performClick();
		// With a null key only the target screen is checked; the intent is kept to build the map
		// screen from it.
		Intent way = assertStarted(home, MapNavigationActivity.class, null, null);
		Activity map = Robolectric.buildActivity(MapNavigationActivity.class, way).setup().get();
		shown = texts(map.getWindow().getDecorView());
		// The map screen shows the name, the address and both coordinates, taken from the intent's
		// "latitude" and "longtitude" extras.
		assertTrue(shown, shown.contains("维尔达尼亚茶业有限公司|浙江省杭州市西湖区龙井路18号|纬度：" + way.getStringExtra("latitude")
				+ "　经度：" + way.getStringExtra("longtitude")));
	}

	@Test
	public void theBranchRowOpensTheBranchesWithTheSameTaps() {
		HomeActivity home = contactTab();
		// Waiting for the row's label makes sure the branch count has come in and the row is
		// shown.
		waitForText(home.findViewById(R.id.rl_branch), home.getString(R.string.branch));
		home.findViewById(R.id.rl_branch).performClick();
		// The intent from the branch tap builds the branches screen, and setup runs it through
		// resume.
		ActivityController<BranchActivity> controller = Robolectric.buildActivity(BranchActivity.class, next(home)).setup();
		// Turned, the page keeps its one list of branches.
		BranchActivity branches = controller.recreate().get();
		assertEquals(1, branches.getSupportFragmentManager().getFragments().size());
		ListView list = (ListView) branches.findViewById(R.id.lv_call_list);
		waitForText(list, "维尔达尼亚茶业上海分公司|");
		// The first branch row's phone tap dials that branch's number.
		list.getChildAt(0).findViewById(R.id.rl_branch_tel).performClick();
		assertEquals("tel:021-58881234", next(branches).getDataString());
		list.getChildAt(0).findViewById(R.id.rl_branch_address).performClick();
		// The address tap sends the branch's address under "address".
		assertStarted(branches, MapNavigationActivity.class, "address", "上海市浦东新区世纪大道100号");
	}
}
