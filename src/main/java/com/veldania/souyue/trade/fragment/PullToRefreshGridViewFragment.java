/*
 * Base for grid screens that page data with pull-to-refresh. It inflates the shared supply layout,
 * sends the grid's refresh and item-click callbacks to the subclass, and wraps the load_root view
 * in a LoadingHelp whose retry calls onLoadFromError. onActivityCreated shows the loading state,
 * so a subclass that calls super first and then starts loading shows the spinner from the start.
 */
package com.veldania.souyue.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshGridView;

public abstract class PullToRefreshGridViewFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<GridView>, LoadingHelp.LoadingClickListener,
		AdapterView.OnItemClickListener {

	protected PullToRefreshGridView mPullToRefreshGridView;
	protected Context mContext;
	protected LoadingHelp loadingHelp;

	/**
	 * Final so that every subclass gets the same layout. Subclasses reach the grid through
	 * mPullToRefreshGridView, which is set only once this method has run.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.trade_list_supply, container,
				false);
		mContext = getActivity();
		initGridView(layout);
		View lhroot = layout.findViewById(R.id.load_root);
		// Passing this as the listener routes the error view's retry click to the subclass's
		// onLoadFromError.
		loadingHelp = new LoadingHelp(lhroot, this);

		return layout;
	}

	private void initGridView(View layout) {
		mPullToRefreshGridView = (PullToRefreshGridView) layout
				.findViewById(R.id.pull_refresh_gridview);// 下拉刷新
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);// 可进入刷新
		mPullToRefreshGridView.setOnRefreshListener(this);// 设置刷新回调
		mPullToRefreshGridView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingHelp.onLoading();
	}

	public final PullToRefreshGridView getPullToRefreshGridView() {

		return mPullToRefreshGridView;
	}
	
	/**
	 * Re-declared abstract so that each subclass must supply the retry handler and both pull
	 * handlers.
	 */
	@Override
	public abstract void onLoadFromError(final LoadingHelp loadingHelp);

	@Override
	public abstract void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView);

	@Override
	public abstract void onPullUpToRefresh(
			PullToRefreshBase<GridView> refreshView);

	

}
