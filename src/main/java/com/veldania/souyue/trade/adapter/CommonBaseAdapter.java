/*
 * Keeps its items in its own list and answers count, item and id from it. setDatas, addToEnd and
 * clearData change the list and then notify the observers, so the attached views redraw.
 */
package com.veldania.souyue.trade.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list of items; every change to the list notifies the views.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

	/**
	 * Items are copied in, so later changes to the caller's list do not show until it is set
	 * again.
	 */
	protected final List<T> datas = new ArrayList<T>();

	/** Replaces the items. */
	public void setDatas(List<T> list) {
		datas.clear();
		// A null list empties the adapter, the same as clearData.
		if (list != null) {
			datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** Appends the items (next page). */
	public void addToEnd(List<T> list) {
		if (list != null) {
			datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items shift.
		return position;
	}
}
