/*
 * Runs the account requests with AQuery on the Application context and routes each answer back by
 * name. A good result goes through success, which finds the listener's public method named after
 * the request plus "Success" by reflection. Any failure goes to onHttpError with the request's
 * name.
 */
package com.veldania.souyue.net;

import java.lang.reflect.Method;

import org.json.JSONObject;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.utils.LogDebugUtil;

/**
 * Requests of the account part. Each result is handed to the listener's public method
 * methodName + "Success"; errors to onHttpError(methodName, status).
 */
public class Http {

	private final IHttpListener listener;

	private final AQuery aq;

	public Http(IHttpListener listener) {
		this.listener = listener;
		this.aq = new AQuery(MainApplication.getInstance());
	}

	/** The count of unread replies of the user with this token, as a Long. */
	public void replyUnreadListMy(String token) {
		final String method = "replyUnreadListMy";
		aq.ajax(TradeUrlConfig.REPLY_UNREAD_URL + token, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// A null json and a json without "count" are both reported as errors.
						if (json == null || !json.has("count")) {
							listener.onHttpError(method, status);
						} else {
							// Boxed as a Long, so success looks up replyUnreadListMySuccess(Long);
							// a method that takes a primitive long would not be found.
							success(method, Long.valueOf(json.optLong("count")));
						}
					}
				});
	}

	private void success(String method, Object result) {
		try {
			// getMethod finds only public methods and matches the exact class of result; if none
			// is found, or the method throws, the error is only logged and the listener hears
			// nothing.
			Method m = listener.getClass().getMethod(method + "Success", result.getClass());
			m.invoke(listener, result);
		} catch (Exception e) {
			LogDebugUtil.e("Http", method + ": " + e);
		}
	}
}
