/*
 * Static helpers that start the card list page and the user's enterprise comment page from the
 * given Activity, with no extras and the default transition.
 */
package com.veldania.souyue.ent.ui;

import android.app.Activity;
import android.content.Intent;

import com.veldania.souyue.ent.activity.CardListActivity;
import com.veldania.souyue.ent.activity.UserCommentListActivity;

/** Opens the enterprise pages. */
public class UIHelper {

	public static void showCardList(Activity activity) {
		activity.startActivity(new Intent(activity, CardListActivity.class));
	}

	public static void showUserCommentList(Activity activity) {
		activity.startActivity(new Intent(activity, UserCommentListActivity.class));
	}
}
