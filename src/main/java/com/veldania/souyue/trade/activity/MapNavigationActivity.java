/*
 * Shows a title (the "title" extra, or screens_map when that is empty), the "address" extra, and
 * the coordinates formatted into screens_map_coords.
 */
package com.veldania.souyue.trade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.veldania.souyue.R;

/**
 * The way to a place (extras title, address, latitude, "longtitude"). The map itself is not drawn:
 * where it would be, the screen shows the address and the coordinates.
 */
public class MapNavigationActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_map_navigation);
		// Latitude and "longtitude" are read as String extras; values stored under those keys as
		// numbers come back null.
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		navi.setTitle(TextUtils.isEmpty(title) ? getString(R.string.screens_map) : title);
		((TextView) findViewById(R.id.tv_map_address)).setText(intent.getStringExtra("address"));
		((TextView) findViewById(R.id.tv_map_coords)).setText(getString(R.string.screens_map_coords,
				intent.getStringExtra("latitude"), intent.getStringExtra("longtitude")));
	}
}
