/*
 * Hosts the news list fragment declared in the layout. onCreate passes the launching intent's
 * extras to that fragment as its arguments and sets up the top bar with this activity as its click
 * listener. The title falls back to a string resource when the TITLE extra is empty. Both back
 * paths end with the same right_out exit animation.
 */
package com.veldania.souyue.trade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.fragment.TradeNewsFragment;
import com.veldania.souyue.trade.ui.helper.NaviBarHelper;

public class NewsListActivity extends FragmentActivity implements
		NaviBarHelper.OnTopNaviBarClickListener {

	public static final String TITLE = "TITLE";
	public static final String FLAG = "FLAG";

	private NaviBarHelper navi;

	@SuppressWarnings("unused")
	public static final String TAG = "NewsListActivity";

	private TradeNewsFragment newsFrag;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_news_list);

		title = getIntent().getStringExtra(TITLE);

		// The fragment comes from the inflated layout, so setContentView must run first or this
		// lookup finds nothing.
		newsFrag = (TradeNewsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.news_frag);
		newsFrag.setArguments(getIntent().getExtras());
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.navi_enterprise_infor);
		}
		navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 设置默认动画效果
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLeftClick(View view) {
		finish();
		// 设置默认动画效果
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View view) {
	}

}
