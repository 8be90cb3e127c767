/*
 * Stand-in: the Renren sign-in service is not rebuilt. This class only keeps the place of the real
 * one so logout runs: logout forgets the sign-in stored in the preferences file "renren".
 */
package com.veldania.souyue.share;

import android.content.Context;

public class ShareByRenren {

	private static final ShareByRenren INSTANCE = new ShareByRenren();

	public static ShareByRenren getRenren(Context context) {
		return INSTANCE;
	}

	public void logout(Context context) {
		context.getSharedPreferences("renren", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
