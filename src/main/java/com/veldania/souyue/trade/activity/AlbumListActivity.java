/*
 * Hosts the brand album list: the layout supplies AlbumListFragment, looked up by R.id.news_frag,
 * and NaviBarHelper draws a titled top bar with only its left button shown.
 */
package com.veldania.souyue.trade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.fragment.AlbumListFragment;
import com.veldania.souyue.trade.ui.helper.NaviBarHelper;

public class AlbumListActivity extends FragmentActivity implements
		NaviBarHelper.OnTopNaviBarClickListener {

	public final static String FLAG = "AlbumListActivity";

	private NaviBarHelper navi;

	private AlbumListFragment albumFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_alum_list);
		albumFrag = ((AlbumListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.news_frag));

		navi = new NaviBarHelper(this, getResources().getString(
				R.string.navi_brand_album));
		navi.showLeft();
		navi.setListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

	/**
	 * The left button and system back both close with the same right_out exit; the right button
	 * does nothing.
	 */
	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}

}
