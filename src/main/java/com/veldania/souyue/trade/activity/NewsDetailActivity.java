/*
 * Shows one news item. onCreate reads the id extra, builds the request URL and starts a load
 * through AQueryHelper. The result arrives in onloadOrHistoryDataCallback, which parses the cached
 * JSON into a News. refreshUI then fills an HTML template with it through rebuildHtml and hands
 * the page to the WebView. Links tapped in the page open through an external chooser instead of
 * loading in place. The loadingHelp overlay follows each phase, and its error state calls
 * onLoadFromError to retry the same request.
 */
package com.veldania.souyue.trade.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.News;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.helper.IntentHelper;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.utils.LogDebugUtil;
import com.veldania.souyue.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class NewsDetailActivity extends AbstractBaseActivity implements
		ILoadData {

	/**
	 * Intent extra keys; onCreate reads TITLE and ID.
	 */
	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String EXP = "exp";

	private String id;
	private String url;

	private News information;

	private AQuery aquery;

	private WebView info_webview_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra(ID);
		// Without an id there is nothing to request, so the activity closes before any layout is
		// set, and initViews is never reached on this path.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			String title = getIntent().getStringExtra(TITLE);
			if (StringUtils.isEmpty(title)) {
				title = getString(R.string.brand_detail);
			}
			// The layout must be set before initViews looks up the WebView by id.
			setContentView(R.layout.trade_news_web);
			initViews();
			navi.setTitle(title);
			aquery = new AQuery(this);

			// The id is appended as is: an id of "42" yields INFO_URL followed by "42".
			url = TradeUrlConfig.INFO_URL + id;
			loadOrHistoryData();
		}

	}

	@Override
	public void loadOrHistoryData() {
		// The loading state is shown first, and every branch of the callback replaces it with
		// content, a tip or the error state.
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, url, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache,
			AjaxStatus status) {

		// The HTTP code is checked first; anything but 200 shows the error state, from which
		// onLoadFromError retries. Inside, the body's own "status" field must be the string "200".
		// Any other value, or any exception while reading or parsing, shows the news-deleted tip.
		if (status.getCode() == 200) {
			try {
				String json = TradeFileUtils.readDataFromFile(cache);

				JSONObject jsonObject = new JSONObject(json);
				String statusStr = jsonObject.getString("status");
				if ("200".equals(statusStr)) {
					loadingHelp.dismiss();
					information = News.newInstance(jsonObject);
					refreshUI();
				} else {
					loadingHelp.showOtherTipNoProgress(R.string.news_delete);
				}

			} catch (Exception e) {
				LogDebugUtil.v("JSON", e.toString());
				loadingHelp.showOtherTipNoProgress(R.string.news_delete);
			}
		} else {
			loadingHelp.onError();
		}
	}

	protected void refreshUI() {
		if (information != null) {
			info_webview_text.getSettings().setDefaultTextEncodingName("UTF-8");
			info_webview_text.getSettings().setDefaultFontSize(16);
			// A null base URL and UTF-8 encoding match the charset declared in the template's meta
			// tag.
			info_webview_text.loadDataWithBaseURL(null,
					rebuildHtml(information), "text/html", "UTF-8", null);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void initViews() {

		info_webview_text = (WebView) findViewById(R.id.news_webview_text);

		// 设置点击后用系统浏览器打开的方法shouldOverrideUrlLoading
		info_webview_text.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				Intent mIntent = Intent.createChooser(intent, "");
				IntentHelper.startActivityWithAnim(NewsDetailActivity.this,
						mIntent);
				LogDebugUtil.v("FAN", url);
				return true;
			}
		});

	}

	/**
	 * Plain string substitution into the fixed template, with no HTML escaping, so markup in the
	 * fields renders as markup. A null field makes String.replace throw, which the callback's
	 * catch turns into the news-deleted tip.
	 */
	public String rebuildHtml(News information) {
		String html = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width,inital-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no;\" /><style>body{background:#fff;width:100%;overflow-x:hidden;font-size:14px;margin: 0;padding: 0;} .layout{left:0;overflow:hidden;position:relative;top:0;width:100%;z-index:10;background:#E0DFD7;}.lay-main{margin:0 auto;padding:0;background:#e0dfd7;}section{display: block;margin: 0;padding: 0;}.pageNews{padding-top: 0px;}.lay-c{ background:#fff;}.Detail{padding:1em 20px;word-break: break-all;word-wrap: break-word;}.Detail p{padding: 0;margin:10px auto;line-height:1em;font-size:14px; line-height:1.5em;color:#636363;}.Detail h2{font-size:22px;text-align:left;margin: 0;padding: 0;}.Detail .time{color:#999;font-size:12px;}.Detailbox{overflow:hidden;zoom:1;}img{max-width: 100%; border: medium none;}</style></head><body><div id=\"warp\" class=\"layout\"><div class=\"lay-main pageNews\"><section><div class=\"lay-c\"><div class=\"Detail\"><h2>%title%</h2><div class=\"time\">%time%</div><div class=\"Detailbox\"><p>%text%</p></div></div></div></section></div></div></body></html>";
		// 替换标题
		html = html.replace("%title%", information.tit);
		html = html.replace("%time%", information.ctime);
		return html.replace("%text%", information.text);
	}

	/**
	 * Called by loadingHelp's error state; it reruns the same URL request.
	 */
	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

}
