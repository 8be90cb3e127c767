/*
 * A plain account page titled with account_ent_comment; it adds nothing beyond the title.
 */
package com.veldania.souyue.ent.activity;

import com.veldania.souyue.R;
import com.veldania.souyue.activity.AccountPlainActivity;

/** The user's comments on enterprises. */
public class UserCommentListActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return R.string.account_ent_comment;
	}
}
