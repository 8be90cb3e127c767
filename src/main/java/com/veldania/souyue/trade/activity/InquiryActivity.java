/*
 * A plain account page whose title is account_trade_inquiry; it adds nothing else.
 */
package com.veldania.souyue.trade.activity;

import com.veldania.souyue.R;
import com.veldania.souyue.activity.AccountPlainActivity;

/** The user's trade inquiries. */
public class InquiryActivity extends AccountPlainActivity {
	@Override
	protected int titleId() {
		return R.string.account_trade_inquiry;
	}
}
