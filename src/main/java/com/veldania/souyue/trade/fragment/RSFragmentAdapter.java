/*
 * Serves pager pages straight from the given list: page n is fragments.get(n), and the count is
 * the list's size. The list is held rather than copied, so changes to it show up on the next call.
 */
package com.veldania.souyue.trade.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** One pager page per fragment of the list. */
public class RSFragmentAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> fragments;

	public RSFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
