/*
 * Screen for the supply product list. onCreate inflates the layout, reads the CID and TITLE
 * extras, and builds the top navigation bar with this activity as its click listener. An empty
 * title is replaced by a string resource. The back key and the bar's left button both close the
 * activity with the right_out exit animation.
 */
package com.veldania.souyue.trade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.ui.helper.NaviBarHelper;

/**
 * 
 * 类名称：ProductsListActivity
 * 类描述：产品大全，供求模块
 */
public class ProductsListActivity extends FragmentActivity implements
		NaviBarHelper.OnTopNaviBarClickListener {

	public static final String CID = "CID";
	public static final String TITLE = "TITLE";
	public static final String TAG = "ProductsListActivity";
	private String cid;
	private String title;
	private NaviBarHelper navi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_products_list);

		cid = getIntent().getStringExtra(CID);
		title = getIntent().getStringExtra(TITLE);
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.navi_supply);
		}
		navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// The animation override follows finishing, so the exit uses the slide-out.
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
