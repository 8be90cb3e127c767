/*
 * A HomeHtmlFragment whose nav points at HOME_URL with a "width" parameter, so the server can size
 * the page to the screen.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;

import com.veldania.souyue.module.NavigationBar;
import com.veldania.souyue.trade.net.TradeUrlConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页: the server's trade home page, asked for at the given screen width.
 */
@SuppressLint("ValidFragment")
public class TradeHomeFragment extends HomeHtmlFragment {

	/** For recreation, where nav comes back from the saved state. */
	public TradeHomeFragment() {
	}

	public TradeHomeFragment(int width) {
		Map<String, String> params = new HashMap<String, String>();
		// The width goes as text, so 720 becomes "720"; it is passed with HOME_URL to buildUrl.
		params.put("width", String.valueOf(width));
		nav = new NavigationBar(TradeUrlConfig.buildUrl(TradeUrlConfig.HOME_URL, params));
	}
}
