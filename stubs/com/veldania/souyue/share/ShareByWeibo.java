/*
 * Stand-in: the Sina Weibo sign-in service is not rebuilt. This class only keeps the place of the
 * real one so logout runs: unAuth2 forgets the sign-in stored in the preferences file "sina_weibo".
 */
package com.veldania.souyue.share;

import android.content.Context;

public class ShareByWeibo {

	private static final ShareByWeibo INSTANCE = new ShareByWeibo();

	public static ShareByWeibo getInstance() {
		return INSTANCE;
	}

	public void unAuth2(Context context) {
		context.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
