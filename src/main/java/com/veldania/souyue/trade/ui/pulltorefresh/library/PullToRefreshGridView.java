/*
 * A pull-to-refresh grid whose column count comes from the layout XML and can be changed later
 * through setGridColumnNum.
 */
package com.veldania.souyue.trade.ui.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

/** Pull to refresh around a GridView; its columns come from android:numColumns (default 3). */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		// A one-entry attribute array, so index 0 is numColumns; recycle returns the TypedArray
		// once the value has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns });
		grid.setNumColumns(a.getInt(0, 3));
		a.recycle();
		return grid;
	}

	public void setGridColumnNum(int num) {
		getRefreshableView().setNumColumns(num);
	}
}
