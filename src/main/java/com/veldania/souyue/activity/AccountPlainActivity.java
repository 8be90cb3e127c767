/*
 * A base for pages that only set a fixed layout and a title; each subclass names its title through
 * titleId, which onCreate reads.
 */
package com.veldania.souyue.activity;

import android.os.Bundle;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.AbstractBaseActivity;

/**
 * The plain page the account page opens: a title bar with the page's title and a back button.
 */
public abstract class AccountPlainActivity extends AbstractBaseActivity {

	/** The page's title. */
	protected abstract int titleId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set first, because the base class creates navi in its setContentView
		// override.
		setContentView(R.layout.account_plain_page);
		navi.setTitle(getString(titleId()));
	}
}
