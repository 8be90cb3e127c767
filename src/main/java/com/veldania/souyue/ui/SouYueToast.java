/*
 * Passes through to Toast.makeText; the caller still has to call show().
 */
package com.veldania.souyue.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast.
 */
public class SouYueToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
