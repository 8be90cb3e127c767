package com.veldania.souyue.trade.net;

import com.androidquery.callback.AjaxStatus;

import java.io.File;

/**
 * A screen part that loads its data through AQueryHelper.
 */
public interface ILoadData {

	/** Starts (or restarts) the load. */
	void loadOrHistoryData();

	/**
	 * Result of AQueryHelper.loadOrHistoryData: url is the URL exactly as requested, cache the
	 * cached file holding the answer (null when there is none), status its AjaxStatus.
	 */
	void onloadOrHistoryDataCallback(String url, File cache, AjaxStatus status);
}
