/*
 * An AdapterView that stores the adapter it is given but builds no child views from it.
 */
package com.veldania.souyue.trade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Only named by the list screens' instanceof checks; holds its adapter and shows nothing. */
public class TradeHorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	public TradeHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
