/*
 * The start screen: a sliding menu whose side list holds product categories and whose content
 * holds TradeIndexFragment. onCreate connects the list to menuAdapter and starts
 * loadOrHistoryData, whose answer comes back through onloadOrHistoryDataCallback. Only a 200
 * answer is parsed, from the cached file, into LeftMenuCate items that fill the adapter. Tapping a
 * category opens ProductsListActivity with that category's id and name and closes the menu. Back
 * closes an open menu before it leaves the screen.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.slidingmenu.lib.SlidingMenu;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.ProductsListActivity;
import com.veldania.souyue.trade.adapter.SlideMenuBarAdapter;
import com.veldania.souyue.trade.fragment.TradeIndexFragment;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.helper.IntentHelper;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.utils.LogDebugUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the trade home (TradeIndexFragment) as content of a sliding menu whose menu lists the
 * product categories; a category opens its products list.
 */
public class HomeActivity extends FragmentActivity implements ILoadData,
		AdapterView.OnItemClickListener {

	private SlidingMenu slidingMenu;
	private SlideMenuBarAdapter menuAdapter;
	private AQuery aquery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_home);
		slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		ListView menuList = (ListView) findViewById(R.id.home_menu_list);
		// Until categories arrive, or when loading fails, the list shows the android.R.id.empty
		// view.
		menuList.setEmptyView(findViewById(android.R.id.empty));
		menuAdapter = new SlideMenuBarAdapter(this, SlideMenuBarAdapter.TYPE_SUPPLY);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		// After a recreation the fragment manager brings the content back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.home_content, new TradeIndexFragment()).commit();
		}
		aquery = new AQuery(this);
		loadOrHistoryData();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void loadOrHistoryData() {
		AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CATEGORY_PROD_URL, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// On a failure the menu stays empty and says so.
		if (status.getCode() != 200) {
			return;
		}
		try {
			// The body is read from cacheFile and must be an object with a "cates" array; one
			// LeftMenuCate is built for each element, in order.
			JSONArray array = new JSONObject(TradeFileUtils.readDataFromFile(cacheFile))
					.getJSONArray("cates");
			List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();
			for (int i = 0; i < array.length(); i++) {
				cates.add(LeftMenuCate.newInstanceWithStr(array.getJSONObject(i)));
			}
			menuAdapter.setData(cates, null);
			menuAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// A malformed body is only logged, so the menu keeps what it had, which is nothing on
			// the first load.
			LogDebugUtil.v("JSON", e.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into the adapter's items, so the list must have no header
		// rows.
		LeftMenuCate cate = menuAdapter.getItem(position);
		Intent intent = new Intent(this, ProductsListActivity.class);
		intent.putExtra(ProductsListActivity.CID, cate.id);
		intent.putExtra(ProductsListActivity.TITLE, cate.name);
		IntentHelper.startActivityWithAnim(this, intent);
		// Closes the menu so the content is showing when the user comes back.
		slidingMenu.showContent();
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
