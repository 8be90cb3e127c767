/*
 * Stand-in: the Tencent Weibo sign-in service is not rebuilt. This class only keeps the place of
 * the real one so logout runs: clearOAuth2 forgets the sign-in stored in the preferences file
 * "tencent_weibo".
 */
package com.veldania.souyue.share;

import android.content.Context;

public class ShareByTencentWeiboSSO {

	private static final ShareByTencentWeiboSSO INSTANCE = new ShareByTencentWeiboSSO();

	public static ShareByTencentWeiboSSO getInstance() {
		return INSTANCE;
	}

	public void clearOAuth2(Context context) {
		context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
