package com.veldania.souyue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.ui.helper.NaviBarHelper;

/**
 * The plain page the account page opens: a title bar with the page's title and a back button.
 */
public abstract class AccountPlainActivity extends Activity implements
		NaviBarHelper.OnTopNaviBarClickListener {

	/** The page's title. */
	protected abstract int titleId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_plain_page);
		NaviBarHelper navi = new NaviBarHelper(this, getString(titleId()));
		navi.showLeft();
		navi.setListener(this);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}
}
