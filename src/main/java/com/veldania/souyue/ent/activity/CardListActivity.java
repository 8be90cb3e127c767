/*
 * A plain account page titled with account_card_list; it adds nothing else.
 */
package com.veldania.souyue.ent.activity;

import com.veldania.souyue.R;
import com.veldania.souyue.activity.AccountPlainActivity;

/** The user's cards. */
public class CardListActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return R.string.account_card_list;
	}
}
