/*
 * Shows an album's pictures in a ViewPager, with a title bar reading "index/count" and text for
 * the current picture's title, description and location. comView sends one request through
 * AQueryHelper. onloadOrHistoryDataCallback parses the "list" array into Image objects, hands them
 * to AlbumPictureAdapter and opens the pager on the starting picture. After that, PagerListener
 * moves the 1-based index one step per selection through loadPrevOrNext, which updates the texts.
 * Tapping the location text opens MapNavigationActivity with the stored coordinates and address.
 */
package com.veldania.souyue.trade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.trade.adapter.AlbumPictureAdapter;
import com.veldania.souyue.trade.model.Image;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.SubModulePictureTilteBar;
import com.veldania.souyue.trade.util.TradeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumPictureActivity extends BaseActivity implements ILoadData,
		View.OnClickListener {
	/**
	 * Direction names for loadPrevOrNext; only PREV is compared, and any other value means
	 * forward.
	 */
	public final static String PREV = "prev";
	public final static String NEXT = "next";
	public final static String CURR = "curr";

	private Button btn_location;
	private SubModulePictureTilteBar titleBar;
	private ViewPager viewPager;
	private List<Image> imgList;
	private TextView picture_tv;// 城市名称
	private TextView picture_detail_tv;// 标题
	private TextView picture_detail_intro_tv;// 描述
	private AlbumPictureAdapter adapter;
	private int screenWidth;
	private int screenHeight;
	private int px;// imageview高度值
	private AQuery query;
	private String albumid;
	private String id;
	private String count;
	/**
	 * index is 1-based: picture N is imgList element N-1 and pager page N-1.
	 */
	private int index;
	private int curIndex = -1;
	/**
	 * Stays -1 until the first onPageSelected, so the first selection can be handled apart.
	 */
	private int oldTab = -1;
	private String lat;
	private String lng;
	private String desc;
	private String address;
	/**
	 * Forward steps in loadPrevOrNext need this flag, which stays false until the pager reports
	 * its first scroll-state change.
	 */
	private boolean scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_album_picture);
		// The order matters. initView creates the adapter and views that getIntentParams writes to,
		// and comView needs the count and index read there.
		initView();
		getIntentParams();
		comView();
	}

	public void initView() {
		titleBar = (SubModulePictureTilteBar) findViewById(R.id.travel_album_picture_titlebar);
		viewPager = (ViewPager) findViewById(R.id.travel_album_picture_viewpager);
		picture_tv = (TextView) findViewById(R.id.travel_album_picture_tv);
		picture_detail_tv = (TextView) findViewById(R.id.travel_album_picture_detail_tv);
		picture_detail_intro_tv = (TextView) findViewById(R.id.travel_album_picture_intro_tv);
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Width and height were taken from the application resources' metrics; getMetrics then
		// refills dm from the default display, and only densityDpi is read after that.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpi = dm.densityDpi;
		// 250 dp in pixels: 240 dpi gives 375, 320 dpi gives 500, and 120 dpi gives 187.
		px = dpi * 250 / 160;
		adapter = new AlbumPictureAdapter();
		imgList = new ArrayList<Image>();
		picture_tv.setOnClickListener(this);
		adapter.setBtn_location(btn_location);
		adapter.setPicture_detail_tv(picture_detail_tv);
		adapter.setPicture_detail_intro_tv(picture_detail_intro_tv);
		adapter.setPicture_tv(picture_tv);
		adapter.setScreenWidth(screenWidth);
		adapter.setIheight(px);
		adapter.setTitleBar(titleBar);

	}

	/*
	 * 获取活动照片列表的地址
	 */
	public String getUrl(String id) {
		if (id == null) {
			return null;
		}
		// Asks for page 1 with page size cn equal to count, the same count that bounds index in
		// loadPrevOrNext.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("p", "1");
		params.put("cn", count);
		return TradeUrlConfig.buildUrl(TradeUrlConfig.IMG_LIST_URL, params);
	}

	/**
	 * 从前一个Activity获取相应数据
	 */

	public void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			albumid = intent.getStringExtra("albumid");
			id = intent.getStringExtra("id");
			count = intent.getStringExtra("count");
			// The index extra comes as a string and must hold a decimal number, since parseInt
			// throws on null or other text.
			index = Integer.parseInt(intent.getStringExtra("index"));
			lng = intent.getStringExtra("lng");
			lat = intent.getStringExtra("lat");
			desc = intent.getStringExtra("desc");
			address = intent.getStringExtra("address");
			if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
				picture_tv.setVisibility(View.INVISIBLE);// 无经纬度进行隐藏
				adapter.setHaslocation(false);
			}
		}
	}

	// 装配界面信息
	public void comView() {
		// For example, index 3 of 12 shows "3/12".
		titleBar.setTilte(index + "/" + count);
		query = new AQuery(this);
		titleBar.setQuery(query);
		titleBar.setName(id);
		adapter.setCount(count);
		adapter.setContext(this);
		adapter.setQuery(query);
		viewPager.setOnPageChangeListener(new PagerListener());
		query();
	}

	@Override
	public void loadOrHistoryData() {
	}

	private class PagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			scroll = true;
		}

		/**
		 * @param position
		 *            当前选中页的位置
		 */
		@Override
		public void onPageSelected(int position) {
			// A lower position than the last one steps back, and any other steps forward; going
			// from page 4 to 3 calls PREV, and 4 to 5 calls NEXT. The very first selection steps
			// forward only when it lands on page 1; otherwise it is just recorded.
			if (oldTab != -1) {
				if (oldTab > position) {
					loadPrevOrNext(PREV);
				} else {
					loadPrevOrNext(NEXT);
				}
			} else if (oldTab == -1 && position == 1) {
				loadPrevOrNext(NEXT);
			}
			oldTab = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		JSONArray jsonArray = null;
		JSONObject itemObj = null;
		try {
			String dataStr = TradeFileUtils.readDataFromFile(cacheFile);
			itemObj = new JSONObject(dataStr);
			jsonArray = itemObj.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				itemObj = jsonArray.getJSONObject(i);
				// 此处对url进行清洗过，把预览图片转来拖地原图
				String iurl = itemObj.getString("iurl").replace(
						"/previews-med/", "/");
				// Each item needs id, iurl, tit, desc, x and y with these types. A missing key
				// throws, and the catch below then skips handing the list to the adapter.
				Image image = new Image(itemObj.getInt("id"), // id
						iurl, // url
						itemObj.getString("tit"), // title
						itemObj.getString("desc"), itemObj.getInt("x"),
						itemObj.getInt("y"));
				imgList.add(image);
			}
			adapter.setImgList(imgList);
			// The adapter is attached only once, and the pager jumps to page index-1; index 3
			// opens on page 2.
			if (viewPager.getAdapter() == null) {
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(index - 1);
			}
			// 此处需要更新地址描述
			picture_tv.setText(address);
			// These reads need index between 1 and the number of parsed images; otherwise the
			// exception is caught and these texts stay unset.
			picture_detail_tv.setText(imgList.get(index - 1).getTitle());
			picture_detail_intro_tv.setText(imgList.get(index - 1).getDesc());
			titleBar.setUrl(imgList.get(index - 1).getUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void query() {
		// The URL is built from albumid; the id extra only names the title bar in comView.
		AQueryHelper.loadOrHistoryData(query, getUrl(albumid), this, true);
	}

	public void loadPrevOrNext(String dir) {
		// Starts from the current index and moves at most one step, kept within 1..count. With
		// count 5, PREV at 1 stays 1, NEXT at 5 stays 5, and NEXT at 3 becomes 4 only once scroll
		// is set.
		curIndex = index;
		if (dir.equals(PREV)) {
			if (index > 1) {
				curIndex = index - 1;
			}
		} else {
			if (index < Integer.parseInt(count) && scroll) {
				curIndex = index + 1;
			}
		}
		titleBar.setTilte(curIndex + "/" + count);
		index = curIndex;
		if (index >= 1) {
			picture_detail_tv.setText(imgList.get(index - 1).getTitle());
			picture_detail_intro_tv.setText(imgList.get(index - 1).getDesc());
			// From here on the title bar name is the image id, whereas comView set it to the id
			// extra.
			titleBar.setName("" + imgList.get(index - 1).getId());
			titleBar.setUrl(imgList.get(index - 1).getUrl());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the location text listens here: it opens the way there.
		startRoute();
	}
	
	public void startRoute(){
		Intent intent = new Intent();
		// The keys latitude, longtitude and address must match what MapNavigationActivity reads.
		intent.putExtra("latitude", lat);
		intent.putExtra("longtitude", lng);
		intent.putExtra("address", address);
		intent.setClass(this, MapNavigationActivity.class);
		startActivity(intent);
	}
}
