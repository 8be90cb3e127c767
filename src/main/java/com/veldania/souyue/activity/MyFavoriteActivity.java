/*
 * A plain account page whose title is the favourites string.
 */
package com.veldania.souyue.activity;

import com.veldania.souyue.R;

/** The user's favourites. */
public class MyFavoriteActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return R.string.account_favorite;
	}
}
