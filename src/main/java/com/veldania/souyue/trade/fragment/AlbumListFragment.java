/*
 * Shows a pull-to-refresh album list. onCreateView inflates the layout, picks the album id (and,
 * outside the index path, address and coordinates), and registers this fragment as listener of the
 * pull-down container and the scrolling list. onActivityCreated then calls notifyGetData, which
 * raises the loading overlay and asks AlbumListScroll to load the album. The scroll reports back
 * through onLoadFinish, which swaps the overlay and closes the pull-down header. A pull-down
 * reloads through onRefresh after a delay, and reaching the bottom shows the footer; onDestroyView
 * clears the view fields, so late callbacks test root first.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.Album;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.ui.AlbumListScroll;
import com.veldania.souyue.trade.ui.PullDownElasticImp;
import com.veldania.souyue.trade.ui.PullDownScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lint suppression covers the Album constructor; a fragment re-created by the framework goes
 * through the no-argument constructor, so only what newInstance put into the arguments carries
 * over.
 */
@SuppressLint("ValidFragment")
public class AlbumListFragment extends Fragment implements AlbumListScroll.LoadFinishListener,PullDownScrollView.RefreshListener,AlbumListScroll.OnScrollPullUpListener {
	public final static String LOG_TAG = "albumlist";
	/**
	 * Intent extra read in onCreateView; 0 means the id comes from the activity intent, and -1
	 * stands for an absent extra.
	 */
	public static final String FROM = "index";
	/**
	 * Used both as a Bundle key holding an int and as an intent extra key holding a numeric
	 * string.
	 */
	public static String ALBUM_ID_NAME = "id";
	private static String ALBUM_ADDRESS_NAME = "address";
	private static String ALBUM_LNG_NAME = "lng";
	private static String ALBUM_LAT_NAME = "lat";

	private Album album = new Album();// 产品列表数据

	private PullDownScrollView pullDownScrollView;// 下拉伸控件
	private AlbumListScroll albumListScroll;// 瀑布流
	private View root;// 根视图
	private Context mContext;
	private View loadingView;// 加载基本动画
	private View iv_load;//加载动画中的图片
	private TextView tv_load;//加载失败的提示信息
	private View footer;// 瀑布流下拉自动加载的提升
	private int from = -1;
	/**
	 * Formats on a 24-hour clock, so 13:05:09 and 01:05:09 stay apart.
	 */
	public  static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Stamped at construction and at the start of each notifyGetData, then shown in the header by
	 * onLoadFinish.
	 */
	private String lastRefreshTime;

	public AlbumListFragment() {
		super();
		lastRefreshTime = dateFormat.format(new Date());
	}

	public AlbumListFragment(Album album) {
		super();
		this.album = album;
		lastRefreshTime = dateFormat.format(new Date());
	}
	/**
	 * The category id is parsed from text, e.g. "12" becomes the int 12; a non-numeric id throws
	 * NumberFormatException here.
	 */
	public static AlbumListFragment newInstance( LeftMenuCate leftMenuCate ){
	    AlbumListFragment f = new AlbumListFragment();
	    Bundle args = new Bundle();
	    args.putInt(ALBUM_ID_NAME, Integer.valueOf(leftMenuCate.id));
	    args.putString(ALBUM_ADDRESS_NAME, leftMenuCate.address);
	    args.putString(ALBUM_LNG_NAME, leftMenuCate.lng);
	    args.putString(ALBUM_LAT_NAME, leftMenuCate.lat);
	    f.setArguments(args);
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = inflater.getContext();
		root = inflater.inflate(R.layout.travel_album_list_content, null );
		loadingView = root.findViewById(R.id.loading_view);
		iv_load = root.findViewById(R.id.iv_load);
		tv_load = (TextView) root.findViewById(R.id.tv_load);
		
		// 设置数据
		from = getActivity().getIntent().getIntExtra(FROM, -1);
		// On the index path only the id is set, parsed from a string extra; address and
		// coordinates keep whatever the album already holds.
		if (from == 0) {
			album.setId(Integer.parseInt(getActivity().getIntent()
					.getStringExtra(ALBUM_ID_NAME)));
		} else {
			// Without arguments the id is 0 and the strings are empty; with arguments but a
			// missing key, getInt gives 0 and getString gives null.
			album.setId(getArguments() == null ? 0: getArguments().getInt(ALBUM_ID_NAME));
			album.setAddress(getArguments() == null ? "": getArguments().getString(ALBUM_ADDRESS_NAME));
			album.setLng(getArguments() == null ? ""	: getArguments().getString(ALBUM_LNG_NAME));
			album.setLat(getArguments() == null ? ""	: getArguments().getString(ALBUM_LAT_NAME));
		}

		// 父控件，下拉伸
		pullDownScrollView = (PullDownScrollView) root.findViewById(R.id.refresh_root);
		pullDownScrollView.setRefreshListener(this);
		// 设置下拉伸的效果

		pullDownScrollView.setPullDownElastic(new PullDownElasticImp(getActivity()));
		// 瀑布流
		albumListScroll = (AlbumListScroll) root.findViewById(R.id.waterfall);
		albumListScroll.setLoadFinishListener(this);
		footer = root.findViewById(R.id.album_footer);

		albumListScroll.setScrollPullUpListener(this);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext = null;
		root = null;
		loadingView = null;
		pullDownScrollView = null;
		footer = null;
		albumListScroll = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreateView; notifyGetData needs the views found
		// there to exist.
		notifyGetData();
	}

	public void setData(Album album) {
		this.album = album;
	}

	/**
	 * Requires onCreateView to have run, since every view field is used without a null check; the
	 * footer stays hidden until the next pull-up.
	 */
	public void notifyGetData() {
		loadingView.setVisibility(View.VISIBLE);
		iv_load.setVisibility(View.VISIBLE);
		tv_load.setText(R.string.trade_loading);
		footer.setVisibility(View.GONE);
		lastRefreshTime = dateFormat.format(new Date());
		albumListScroll.loadOrHistoryData(album);
	}

	@Override
	public void onLoadFinish(boolean hasData) {
		// A load that ends after the view is gone has nothing to show.
		if (root == null) {
			return;
		}
		if (hasData) {// 有数据，下拉提示显示
			loadingView.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
		} else {// 无数据，显示加载错误
			// With no data the overlay stays up, with the spinner hidden and the no-picture text
			// shown.
			loadingView.setVisibility(View.VISIBLE);
			iv_load.setVisibility(View.GONE);
			tv_load.setText(R.string.no_pic);
		}
		// Either way the pull-down header is finished.
		pullDownScrollView.finishRefresh("上次刷新时间:" + lastRefreshTime);

	}

	@Override
	public void onScrollPullUp() {
		// 显示下拉提示，查看下一页
		footer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Waits 2000 ms before reloading, on a handler bound to the calling thread; no reload once
		// the view is gone.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (root != null) {
					notifyGetData();
				}
			}
		}, 2000);
	}
}
