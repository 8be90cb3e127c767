/*
 * Shows one advertisement: its image, title and description, fetched by id. onCreate reads the id
 * and the fallback title from the intent, builds the URL from ADV_INFO_URL plus the id, and calls
 * loadOrHistoryData. The result arrives in onloadOrHistoryDataCallback, which parses the first
 * element of the returned JSON array into IndexData_Ads and fills the views through refreshView.
 * LoadingHelp shows the loading and error states, and its retry callback runs the same load again.
 */
package com.veldania.souyue.trade.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.IndexData_Ads;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.CharTextView;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.utils.LogDebugUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class ADDetailActivity extends Activity implements ILoadData,
		View.OnClickListener, LoadingHelp.LoadingClickListener {
	/**
	 * Intent extra keys: ID is required, TYPE defaults to 1, and EMPTY_TITLE gives a title when
	 * the ad has none.
	 */
	public static final String ID = "id";
	public static final String TYPE = "TYPE";
	public static final String EMPTY_TITLE = "EMPTY_TITLE";

	private String id;
	private int type;
	private String empty_title;

	private ImageButton goBack;
	private ImageView ad_img;// 广告图片
	private CharTextView ad_title;// 广告标题
	private TextView ad_desc;// 广告描述
	private View ad_descRoot;
	private String url;// 地址
	private AQuery aquery;
	private LoadingHelp loadingHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra(ID);
		type = getIntent().getIntExtra(TYPE, 1);
		empty_title = getIntent().getStringExtra(EMPTY_TITLE);

		// Without an id no URL can be built, so the screen closes before any layout is inflated.
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}
		setContentView(R.layout.trade_ad_detail);
		View loadView = findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(loadView, this);

		goBack = (ImageButton) findViewById(R.id.ibtn_goback);
		ad_descRoot = findViewById(R.id.ad_descRoot);

		ad_title = (CharTextView) findViewById(R.id.ad_title);
		ad_desc = (TextView) findViewById(R.id.ad_desc);
		ad_img = (ImageView) findViewById(R.id.ad_img);
		ad_img.setOnClickListener(this);
		goBack.setOnClickListener(this);
		loadingHelp.dismiss();
		aquery = new AQuery(this);
		url = TradeUrlConfig.ADV_INFO_URL + id;
		loadOrHistoryData();
	}

	private void refreshView(IndexData_Ads ads) {
		// The title comes from the ad if it has one, then from the EMPTY_TITLE extra; with
		// neither, the title view is hidden.
		if (!TextUtils.isEmpty(ads.title)) {
			ad_title.setChars(ads.title);
		} else if (!TextUtils.isEmpty(empty_title)) {
			ad_title.setChars(empty_title);
		} else {
			ad_title.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(ads.content)) {
			ad_desc.setText(ads.content);
		} else {
			ad_desc.setVisibility(View.GONE);
		}

		ad_img.setTag(ads.chosen);

		// A width of 0 loads the image without downsampling; trade_img_def is shown if the load
		// fails, and the image fades in.
		aquery.id(ad_img).image(ads.img, true, true, 0,
				R.drawable.trade_img_def, null, AQuery.FADE_IN);
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, url, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// Any status other than 200 counts as a failure: a toast plus the error state, whose retry
		// comes back through onLoadFromError.
		if (status.getCode() != 200) {
			Toast.makeText(this, R.string.tip_data_get_error,
					Toast.LENGTH_SHORT).show();
			loadingHelp.onError();
			return;
		}
		loadingHelp.dismiss();
		try {
			String dataStr = TradeFileUtils.readDataFromFile(cacheFile);
			// The response must be a JSON array and only its first element is used; an empty array
			// makes getJSONObject throw JSONException, which also ends in the error state.
			JSONArray array = new JSONArray(dataStr);
			IndexData_Ads ads = IndexData_Ads.newInstance(array.getJSONObject(0));
			refreshView(ads);

		} catch (JSONException e) {
			loadingHelp.onError();
			LogDebugUtil.v("JSON", e.getMessage());
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_goback:
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.ad_img:
			// One tap hides both the back button and the description panel when the panel is
			// visible, and shows both otherwise, so the two stay in step. INVISIBLE keeps their
			// space, so the layout does not shift.
			int viewState = ad_descRoot.getVisibility();
			if (viewState == View.VISIBLE) {
				goBack.setVisibility(View.INVISIBLE);
				ad_descRoot.setVisibility(View.INVISIBLE);
			} else {
				goBack.setVisibility(View.VISIBLE);
				ad_descRoot.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

}
