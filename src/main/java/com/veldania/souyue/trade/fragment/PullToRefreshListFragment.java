/*
 * Base for list screens that page data with pull-to-refresh. It inflates the shared news layout,
 * connects the list's refresh and item-click callbacks to the subclass, and builds a LoadingHelp
 * over load_root whose retry calls onLoadFromError. onActivityCreated shows the loading state
 * before any subclass code that follows its super call.
 */
package com.veldania.souyue.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshListView;

public abstract class PullToRefreshListFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, LoadingHelp.LoadingClickListener,
		AdapterView.OnItemClickListener {

	protected Context mContext;
	protected LoadingHelp loadingHelp;
	protected View emptyTv;
	protected PullToRefreshListView mPullToRefreshListView;

	/**
	 * Final so that the layout and wiring stay the same for every subclass, which uses the fields
	 * set here rather than inflating its own views.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.trade_list_news, container,
				false);
		mContext = getActivity();
		View lhroot = layout.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		emptyTv = layout.findViewById(android.R.id.empty);
		mPullToRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);// 下拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 可进入刷新
		mPullToRefreshListView.setOnRefreshListener(this);// 设置刷新回调
		mPullToRefreshListView.setOnItemClickListener(this);
		// The empty view starts hidden. A subclass that wants it shown has to make it visible
		// itself through emptyTv.
		emptyTv.setVisibility(View.GONE);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingHelp.onLoading();
	}

	public final PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	/**
	 * Re-declared abstract so that each subclass must supply the retry handler and both pull
	 * handlers.
	 */
	@Override
	public abstract void onLoadFromError(LoadingHelp loadingHelp);

	@Override
	public abstract void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView);

	@Override
	public abstract void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView);

}
