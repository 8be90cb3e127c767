/*
 * Shows a pull-to-refresh grid of news items, loaded page by page from a news URL built from the
 * fragment's arguments, and opens a detail screen when an item is tapped. init reads the arguments
 * and calls initFromCache, which resets the paging state, installs a fresh NewsAdapter and starts
 * the first request. Requests go through AQueryHelper with this fragment as the callback, and
 * onloadOrHistoryDataCallback parses the answer into the adapter. Pull gestures reuse the same
 * request methods: isIdel holds back a page request while one is in flight, and hasMore gates
 * pull-up paging.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.NewsDetailActivity;
import com.veldania.souyue.trade.activity.NewsListActivity;
import com.veldania.souyue.trade.adapter.NewsAdapter;
import com.veldania.souyue.trade.model.NewsCenter;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.TradeHorizontalListView;
import com.veldania.souyue.trade.ui.helper.IntentHelper;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.ui.helper.ViewHolder;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TradeNewsGridFragment extends PullToRefreshGridViewFragment implements ILoadData {
    public static final int TYPE_INDEX = 0;
    public static final int TYPE_SEARCH = 1;
    public static final String TAG = TradeNewsGridFragment.class.getSimpleName();
    public static final int TYPE_DEFAULT = -1;
    private NewsAdapter mAdapter;
    /**
     * Next page to request; reset to 1 by every refresh path, and the callback adds one after each
     * non-empty page.
     */
    private int pageIndex;
    private AQuery aquery;
    /**
     * True only while ttl is at least 10 and exceeds the number of items shown; pull-up does
     * nothing otherwise.
     */
    private boolean hasMore;
    private String newsUrl;
    private String searchUrl;
    private int totalnum;
    /**
     * Set false when a page request starts and true again in the callback; the key-based search
     * loader does not touch it.
     */
    private boolean isIdel;
    /**
     * Chooses the loader: TYPE_SEARCH uses key, the others page through. TYPE_DEFAULT differs from
     * TYPE_INDEX only on pull-down, where it passes force as true.
     */
    private int type = TYPE_DEFAULT;
    private String key = "";
    protected String src = "";
    private String navititle="";
    /**
     * Default layout; init replaces it with the "BrandNaviFragment" int argument whenever
     * arguments exist.
     */
    public int newsType=BrandNaviFragment.NewsType.GRID_PIC2.getValue();


    public static TradeNewsGridFragment newInstance(Bundle bundle) {
        TradeNewsGridFragment f = new TradeNewsGridFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        aquery = null;
        mAdapter = null;
        mPullToRefreshGridView = null;
    }

    public void init() {
        // Without an activity nothing is set up, so aquery and the adapter stay null.
        if (getActivity() != null) {
            aquery = new AQuery(getActivity());

            navititle=getArguments()==null?"":getArguments().getString("title");
            src=getArguments()==null?"":getArguments().getString("src");

            if (getArguments()!=null){
                // Bundle.getInt returns 0 when the key is missing, so a bundle without it replaces
                // the GRID_PIC2 default with 0.
                newsType=getArguments().getInt("BrandNaviFragment");
            }
            Log.e("brand","TradeNewsGridFragment: src-->"+src+",newsType-->"+newsType);
            initFromCache();
        }
    }

    public void initFromCache() {
        pageIndex = 1;
        hasMore = true;
        isIdel = true;
        // The old adapter is emptied before a new one takes its place on the grid.
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        // Only GRID_PIC2 sets two columns; other types keep the grid's current column count.
        setGridColumnNum2(newsType);
        mAdapter = new NewsAdapter(getActivity(),newsType);
        mPullToRefreshGridView.setAdapter(mAdapter);

        if (type == TYPE_SEARCH) {
            loadOrHistoryData(key);
        } else if (type == TYPE_INDEX) {
            loadOrHistoryData(pageIndex, false);
        } else {
            loadOrHistoryData(pageIndex, false);
        }
    }

    private void setGridColumnNum2(int newsType){
        if(newsType==BrandNaviFragment.NewsType.GRID_PIC2.getValue()){
            mPullToRefreshGridView.setGridColumnNum(2);
        }
    }

    private void loadOrHistoryData(String key) {
        // The loading view shows only for an empty grid, so items already shown stay visible
        // during a reload.
        if(mAdapter.getCount() <= 0) {
            loadingHelp.onLoading();
        }
        searchUrl = TradeUrlConfig.SEARCH_INQUIRY + key;
        AQueryHelper.loadOrHistoryData(aquery, searchUrl, this, false);
    }

    public void loadOrHistoryData(final int page, boolean force) {
        pageIndex = page;
        isIdel = false;

        Map<String, String> params = new HashMap<String, String>();
        // The source id is sent as "sid" when hosted by NewsListActivity and as "src" anywhere
        // else.
        if (getActivity() instanceof NewsListActivity){
            params.put("sid",src);
        }else {
            params.put("src",src);
        }
        params.put("p", "" + page);
        // Page size is 12 for GRID_PIC3 and 10 otherwise; e.g. page 3 of a GRID_PIC3 grid sends
        // p=3 and cn=12.
        params.put("cn", String.valueOf(getPaseSize()));

        newsUrl = TradeUrlConfig.buildUrl(TradeUrlConfig.INFOS_URL,params);

        AQueryHelper.loadOrHistoryData(aquery, newsUrl, this, force);
    }

    private int getPaseSize() {
        return newsType==BrandNaviFragment.NewsType.GRID_PIC3.getValue()?12:10;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap in the horizontal list restarts the feed from page 1 rather than opening an item.
        if (parent instanceof TradeHorizontalListView) {
            pageIndex = 1;
            mAdapter.clearData();
            loadOrHistoryData(pageIndex, false);
        }else{
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null && holder.id != null) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("id", holder.id);
                // A non-empty search key gives the fixed brand-detail title; otherwise the title
                // from the arguments is passed on.
                if (StringUtils.isNotEmpty(key)){
                    intent.putExtra("title",getString(R.string.brand_detail));
                }else {
                    intent.putExtra("title",navititle);
                }
                IntentHelper.startActivityWithAnim(getActivity(), intent);
            }
        }
    }

    @Override
    public void loadOrHistoryData() {
        // Its answer arrives in the same callback, which reads it as a news page with "ttl" and
        // "info".
        AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CATEGORY_PROD_URL, this, false);
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        // An answer that comes after onDestroyView has no grid to fill; a new view loads again.
        if (mPullToRefreshGridView == null) {
            return;
        }
        mPullToRefreshGridView.onRefreshComplete();
        // Both pull directions are enabled first and narrowed to pull-down below once the last
        // page is reached.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        isIdel = true;
        if(status.getCode()!=200) {
            // Items already shown stay, as below. The error view appears only for an empty grid.
            if(mAdapter.getCount() <= 0) {
                loadingHelp.onError();
            }
        } else {
            loadingHelp.dismiss();
            String dataStr = null;
            try {
                dataStr = TradeFileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                totalnum = Integer.parseInt(root.getString("ttl"));

                if(totalnum == 0) {
                    hasMore = false;
                    loadingHelp.showOtherTipNoProgress(R.string.no_news);
                } else {
                    JSONArray jsonArray = root.getJSONArray("info");
                    final ArrayList<NewsCenter> datas = new ArrayList<NewsCenter>();
                    datas.clear();
                    int len = jsonArray.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject info_json = jsonArray.getJSONObject(index);
                        NewsCenter newsCenter = NewsCenter.newInstance(info_json);
                        datas.add(newsCenter);
                    }
                    // Cleared here and set again below only if more items remain.
                    hasMore = false;

                    // Trace: page 1 returns 10 items, so the adapter is cleared, pageIndex becomes
                    // 2, and addToEnd appends to the empty adapter. setDatas runs only when page 1
                    // comes back empty, because pageIndex then stays 1.
                    if(datas.size()>0){
                        if(pageIndex == 1){
                            mAdapter.clearData();
                        }
                        pageIndex = pageIndex + 1;
                    }
                    if(pageIndex == 1){
                        mAdapter.setDatas(datas);
                    }else{
                        mAdapter.addToEnd(datas);
                    }

                    // E.g. ttl 25 with 10 shown keeps paging on; ttl 8, or ttl 12 with all 12
                    // shown, allows pull-down only. The threshold stays 10 even when the page size
                    // is 12.
                    if(totalnum >= 10 && totalnum > mAdapter.getCount()){
                        hasMore = true;
                    } else {
                        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if(mAdapter.getCount() <= 0) {
                    loadingHelp.onError();
                }
            }
        }
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry from the error view empties the grid and reloads page 1, passing force as true
        // for both page types.
        mAdapter.clearData();
        pageIndex = 1;
        if (type == TYPE_SEARCH) {
            loadOrHistoryData(key);
        } else if (type == TYPE_INDEX) {
            loadOrHistoryData(pageIndex, true);
        } else {
            loadOrHistoryData(pageIndex, true);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // While a request is running, the pull only ends its animation and starts nothing.
        if (!isIdel) {
            mPullToRefreshGridView.onRefreshComplete();
        } else {
            pageIndex = 1;
            if (type == TYPE_SEARCH) {
                loadOrHistoryData(key);
            } else if (type == TYPE_INDEX) {
                loadOrHistoryData(pageIndex, false);
            } else {
                loadOrHistoryData(pageIndex, true);
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // pageIndex already holds the next page number, because the callback advanced it after the
        // last page.
        if(isIdel && hasMore) {
            if (type == TYPE_SEARCH) {
                loadOrHistoryData(key);
            } else {
                loadOrHistoryData(pageIndex, false);
            }
        } else {
            mPullToRefreshGridView.onRefreshComplete();
        }
    }

}
