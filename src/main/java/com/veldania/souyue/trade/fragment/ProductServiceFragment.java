/*
 * Lists products in a pull-to-refresh grid, twelve per page, in one of three modes read from the
 * launching Intent: a search by the TITLE text, the products of one category, or the default of
 * category list plus products. Every request goes through AQueryHelper with this fragment as the
 * callback. onloadOrHistoryDataCallback tells responses apart by comparing the URL with the
 * category URL and with the last built prodUrl or searchUrl. isIdel keeps only one product page
 * request in flight, pageIndex is the next page to ask for, and hasMore decides whether pulling up
 * fetches more. Refresh, pull-up and the retry from LoadingHelp all reset or advance these fields
 * before calling the loaders.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.SupplyDetailActivity;
import com.veldania.souyue.trade.adapter.SupplyAdapter;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.model.ProductCenter;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.TradeHorizontalListView;
import com.veldania.souyue.trade.ui.helper.IntentHelper;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.ui.helper.ViewHolder;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.souyue.trade.util.TradeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品页面
 */
@SuppressLint("ValidFragment")
public class ProductServiceFragment extends PullToRefreshGridViewFragment implements ILoadData
{
	private SupplyAdapter mAdapter;
	/**
	 * Mode values are matched against the int extra named ProductsListActivity. Any other value
	 * behaves like TYPE_DEFAULT.
	 */
	public static final int TYPE_DEFAULT = -1;
	public static final int TYPE_INDEX = 0;
	public static final int TYPE_SEARCH = 1;
	private int type = TYPE_DEFAULT;

	private String cid = "";

	private String key = "";
	/**
	 * The next page to request, starting at 1. It is advanced only after a page returns items.
	 */
	private int pageIndex;
	private AQuery aquery;
	public static final String TAG = "ProductServiceFragment";
	/**
	 * True when no product page request is pending. It is cleared when a request is sent and set
	 * again when its response arrives, whatever the status.
	 */
	private boolean isIdel;
	private int totalnum;
	private boolean hasMore;
	/**
	 * The last URLs requested, kept so the callback can recognise which response it received.
	 */
	private String prodUrl;
	private String searchUrl;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		aquery = new AQuery(getActivity());
		// cid comes from the Intent's CID extra, else from the fragment arguments, else the empty
		// string, so it is never null when it goes into the request parameters.
		cid = getActivity().getIntent().getStringExtra("CID");
		key = getActivity().getIntent().getStringExtra("TITLE");

		type = getActivity().getIntent().getIntExtra("ProductsListActivity", TYPE_DEFAULT);

		if (TextUtils.isEmpty(cid))
		{
			cid = getArguments() != null ? getArguments().getString("CID") : "";
			if (TextUtils.isEmpty(cid))
			{
				cid = "";
			}
		}

		// Runs here rather than earlier because it needs the Intent extras read above and the grid
		// the base class created in onCreateView.
		initFromCache();
	}

	private void initFromCache()
	{
		pageIndex = 1;
		hasMore = true;
		isIdel = true;
		// Any previous adapter is emptied before a fresh one replaces it. On the first call
		// mAdapter is still null.
		if (mAdapter != null)
		{
			mAdapter.clearData();
		}
		mAdapter = new SupplyAdapter(getActivity());
		mPullToRefreshGridView.setAdapter(mAdapter);

		if (type == TYPE_SEARCH)
		{
			loadOrHistoryData(key);
		}
		else if (type == TYPE_INDEX)
		{
			loadOrHistoryData(pageIndex, false);
		}
		else
		{
			loadOrHistoryData();
			loadOrHistoryData(pageIndex, false);
		}
	}

	private void loadOrHistoryData(String key)
	{

		if (mAdapter.getCount() <= 0)
		{
			loadingHelp.onLoading();
		}
		// The key is encoded and the page (pageIndex, 12 a page) is asked for, as for a category.
		searchUrl = TradeUrlConfig.SEARCH_PRODUCT + Uri.encode(key) + "&pnum=" + pageIndex + "&psize=12";
		AQueryHelper.loadOrHistoryData(aquery, searchUrl, this, false);
	}

	private void loadOrHistoryData(int page, boolean force)
	{
		// A call made while a page is pending is ignored, so rapid pulls do not request the same
		// page twice.
		if (isIdel)
		{
			if (mAdapter.getCount() <= 0)
			{
				loadingHelp.onLoading();
			}
			isIdel = false;
			Map<String, String> params = new HashMap<String, String>();
			// Example: page 2 with cid 5 sends pnum=2, psize=12, the ig value and cid=5, combined
			// with PRODUCTS_URL by TradeUrlConfig.
			params.put("pnum", "" + page);
			params.put("psize", "12");
			params.put("ig", TradeUrlConfig.IGID);
			params.put("cid", cid);

			prodUrl = TradeUrlConfig.buildUrl(TradeUrlConfig.PRODUCTS_URL, params);
			AQueryHelper.loadOrHistoryData(aquery, prodUrl, this, force);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A click in the horizontal list restarts paging from page 1 for the current cid. Any
		// other click opens the product whose id is stored in the row's ViewHolder tag.
		if (parent instanceof TradeHorizontalListView)
		{
			pageIndex = 1;
			mAdapter.clearData();
			loadOrHistoryData(pageIndex, false);
		}
		else
		{
			ViewHolder holder = (ViewHolder) view.getTag();
			// A row with no holder or no id is ignored rather than opening a detail screen without
			// an id.
			if (holder == null || holder.id == null)
			{
				return;
			}
			Intent i = new Intent(getActivity(), SupplyDetailActivity.class);
			i.putExtra("id", holder.id);
			IntentHelper.startActivityWithAnim(getActivity(),i);
		}
	}

	@Override
	public void loadOrHistoryData()
	{
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CATEGORY_PROD_URL, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status)
	{
		if (TradeUrlConfig.CATEGORY_PROD_URL.equals(url))
		{
			// A failed category request shows the error view even while a product page is still
			// loading.
			if (status.getCode() != 200)
			{
				loadingHelp.onError();
			}
			else
			{
				loadingHelp.dismiss();
				try
				{
					String prod = TradeFileUtils.readDataFromFile(cacheFile);
					JSONObject jsonObject = new JSONObject(prod);
					JSONArray jsonArray = jsonObject.getJSONArray("cates");
					List<LeftMenuCate> prodCate = new ArrayList<LeftMenuCate>();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject cateObj = jsonArray.getJSONObject(i);
						LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
						prodCate.add(category);
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		if (url.equals(prodUrl) || url.equals(searchUrl))
		{
			// Every product or search response ends the refresh animation, re-allows both pull
			// directions and frees isIdel, even on failure.
			mPullToRefreshGridView.onRefreshComplete();
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			isIdel = true;
			if (status.getCode() != 200)
			{
				// Errors replace the screen only when nothing is shown yet, so items already
				// loaded stay visible.
				if (mAdapter.getCount() <= 0)
				{
					loadingHelp.onError();
				}
			}
			else
			{
				loadingHelp.dismiss();
				try
				{
					String dataStr = TradeFileUtils.readDataFromFile(cacheFile);
					JSONObject root = new JSONObject(dataStr);
					totalnum = Integer.parseInt(root.getString("totalnum"));

					// Zero results show the no-products tip and stop paging, leaving the adapter
					// as it was.
					if (totalnum == 0)
					{
						hasMore = false;
						loadingHelp.showOtherTipNoProgress(R.string.no_products);

					}
					else
					{
						JSONArray jsonArray = root.getJSONArray("products");
						ArrayList<ProductCenter> datas = new ArrayList<ProductCenter>();
						int len = jsonArray.length();
						for (int index = 0; index < len; index++)
						{
							datas.add(ProductCenter.newInstanceWithStr(jsonArray.getJSONObject(index)));
						}

						// hasMore starts out false here and turns true below only when more items
						// remain.
						hasMore = false;
						if (datas.size() > 0)
						{
							// The first page replaces what the adapter held, which is how a
							// pull-down refresh drops old items. Later pages are appended.
							if (pageIndex == 1)
							{
								mAdapter.clearData();
							}
							pageIndex++;
						}

						mAdapter.addToEnd(datas);
						// Example: with totalnum 30, page 1 brings 12 items and 12 < 30, so
						// hasMore is true. Page 3 brings the last 6, the count reaches 30, and
						// only pull-down stays enabled. Any totalnum below 10 disables pull-up at
						// once.
						if (totalnum < 10 || totalnum <= mAdapter.getCount())
						{
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}
						else
						{
							hasMore = true;
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					if (mAdapter.getCount() <= 0)
					{
						loadingHelp.onError();
					}
				}
			}
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp)
	{
		// Retry from the error view clears the grid and starts again from page 1. The TYPE_INDEX
		// and default modes pass force as true to AQueryHelper.
		mAdapter.clearData();
		pageIndex = 1;
		if (type == TYPE_SEARCH)
		{
			loadOrHistoryData(key);
		}
		else if (type == TYPE_INDEX)
		{
			loadOrHistoryData(pageIndex, true);
		}
		else
		{
			loadOrHistoryData();
			loadOrHistoryData(pageIndex, true);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
	{
		// While a page is pending, the gesture is ended at once instead of sending another
		// request.
		if (!isIdel)
		{
			mPullToRefreshGridView.onRefreshComplete();
		}
		else
		{
			pageIndex = 1;
			if (type == TYPE_SEARCH)
			{
				loadOrHistoryData(key);
			}
			else if (type == TYPE_INDEX)
			{
				loadOrHistoryData(pageIndex, false);
			}
			else
			{
				loadOrHistoryData();
				loadOrHistoryData(pageIndex, true);
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
	{
		// Pull-up asks for pageIndex, which the callback has already moved past the last page
		// received. With nothing more to load it just closes the indicator.
		if (isIdel && hasMore)
		{
			if (type == TYPE_SEARCH)
			{
				loadOrHistoryData(key);

			}
			else
			{
				loadOrHistoryData(pageIndex, false);
			}
		}
		else
		{
			mPullToRefreshGridView.onRefreshComplete();
		}

	}

}
