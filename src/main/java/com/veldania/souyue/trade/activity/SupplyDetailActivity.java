/*
 * Loads one product and shows its name, picture and text. onCreate builds the URL and calls
 * loadOrHistoryData, which shows the loading view and asks AQueryHelper for the data. The answer
 * comes back in onloadOrHistoryDataCallback, which parses the cached file into a ProductCenter. A
 * failed load shows the error state, and its retry comes back through onLoadFromError to load
 * again.
 */
package com.veldania.souyue.trade.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.ProductCenter;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.utils.LogDebugUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product, loaded from PRODUCT_INFO_URL followed by the "id" extra: name, picture and text.
 * Without an id the page closes.
 */
public class SupplyDetailActivity extends AbstractBaseActivity implements ILoadData {

	public static final String ID = "id";

	private String url;
	private AQuery aquery;
	private TextView name;
	private ImageView pic;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra(ID);
		// With no id there is nothing to load; returning before setContentView means nothing else
		// in onCreate runs.
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}
		// The layout must contain load_root, because loadOrHistoryData uses loadingHelp without
		// checking it.
		setContentView(R.layout.trade_supply_detail);
		navi.setTitle(getString(R.string.screens_product_detail));
		name = (TextView) findViewById(R.id.tv_product_name);
		pic = (ImageView) findViewById(R.id.iv_product_pic);
		text = (TextView) findViewById(R.id.tv_product_text);
		aquery = new AQuery(this);
		// For example, id "42" gives PRODUCT_INFO_URL followed by "42".
		url = TradeUrlConfig.PRODUCT_INFO_URL + id;
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, url, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// The server answers 404 for a product it doesn't have: no retry is offered then.
		if (status.getCode() == 404) {
			loadingHelp.showOtherTipNoProgress(R.string.screens_product_missing);
			return;
		}
		// Any other code that is not 200 shows the error state, which offers a retry.
		if (status.getCode() != 200) {
			loadingHelp.onError();
			return;
		}
		try {
			ProductCenter product = ProductCenter.newInstanceWithStr(new JSONObject(
					TradeFileUtils.readDataFromFile(cacheFile)));
			// The loading view is dismissed only after parsing succeeds; a bad body goes to the
			// catch and shows the error state instead.
			loadingHelp.dismiss();
			name.setText(product.name);
			if (TextUtils.isEmpty(product.img)) {
				// With no picture URL the image view is hidden rather than showing the default
				// drawable.
				pic.setVisibility(View.GONE);
			} else {
				// trade_img_def shows until the picture arrives, and stays if loading it fails.
				aquery.id(pic).image(product.img, true, true, 0, R.drawable.trade_img_def);
			}
			// The text is shown as HTML; an empty or null text leaves the view empty.
			text.setText(TextUtils.isEmpty(product.text) ? "" : Html.fromHtml(product.text));
		} catch (JSONException e) {
			LogDebugUtil.v("JSON", e.toString());
			loadingHelp.onError();
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// A retry repeats the whole load, spinner included, with the same URL.
		loadOrHistoryData();
	}
}
