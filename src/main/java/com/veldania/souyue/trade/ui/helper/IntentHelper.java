/*
 * Starts an activity, plain or for a result, and replaces the default transition with the app's
 * slide animations.
 */
package com.veldania.souyue.trade.ui.helper;

import android.app.Activity;
import android.content.Intent;

import com.veldania.souyue.R;

/** Starts screens with the slide-in-from-the-right animation. */
public class IntentHelper {

	public static void startActivityWithAnim(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Called right after the start so it applies to that transition: left_in plays on the new
		// screen, left_out on the current one.
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public static void startActivityForResultWithAnim(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
