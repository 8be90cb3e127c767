/*
 * A plain account page titled with account_self_create.
 */
package com.veldania.souyue.activity;

import com.veldania.souyue.R;

/** The user's own posts. */
public class SelfCreateActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return R.string.account_self_create;
	}
}
