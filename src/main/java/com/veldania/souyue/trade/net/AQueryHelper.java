/*
 * Fetches a URL through AQuery's file cache and passes the file to an ILoadData, falling back to
 * an earlier cached copy when the fetch fails.
 */
package com.veldania.souyue.trade.net;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;

/**
 * Loads a URL as a file through AQuery's file cache.
 */
public class AQueryHelper {

	/** A cached copy younger than this is used without asking the server (unless forced). */
	public static final long CACHE_EXPIRE = 5 * 60 * 1000;

	/**
	 * Fetches url into the file cache and calls back on the UI thread. Without force a cached copy
	 * younger than CACHE_EXPIRE is handed back as it is; force always asks the server. When the
	 * server can't be reached or answers an error and an earlier copy is cached, that copy comes
	 * back with status 200 ("or history"). The callback gets url exactly as requested.
	 */
	public static void loadOrHistoryData(final AQuery aquery, final String url, final ILoadData listener,
			boolean force) {
		AjaxCallback<File> cb = new AjaxCallback<File>() {
			@Override
			public void callback(String u, File file, AjaxStatus status) {
				// A failed fetch is replaced only by a non-empty cached file; with no such file
				// the listener gets the null file and the real error status.
				if (file == null || status.getCode() != 200) {
					File history = aquery.getCachedFile(url);
					if (history != null && history.length() > 0) {
						file = history;
						status = new AjaxStatus(200, "OK");
					}
				}
				// The outer url is passed on rather than u, so callers can match the answer
				// against the URL they asked for.
				listener.onloadOrHistoryDataCallback(url, file, status);
			}
		};
		// With force, refresh(true) and expire -1 send every call to the server; otherwise a copy
		// under five minutes old is used as it is.
		cb.url(url).type(File.class).fileCache(true).refresh(force).expire(force ? -1 : CACHE_EXPIRE);
		aquery.ajax(cb);
	}
}
