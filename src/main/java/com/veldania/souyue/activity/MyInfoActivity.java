/*
 * A plain account page titled with account_my_info.
 */
package com.veldania.souyue.activity;

import com.veldania.souyue.R;

/** The user's profile page. */
public class MyInfoActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return R.string.account_my_info;
	}
}
