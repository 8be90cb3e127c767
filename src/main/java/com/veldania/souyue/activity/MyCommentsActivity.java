/*
 * Shows the replies title when the "type" extra is 2, and the comments title for any other value
 * or when the extra is missing.
 */
package com.veldania.souyue.activity;

import com.veldania.souyue.R;

/** The user's comments ("type" 1) or replies ("type" 2). */
public class MyCommentsActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return getIntent().getIntExtra("type", 1) == 2 ? R.string.account_my_replies
				: R.string.account_my_comments;
	}
}
