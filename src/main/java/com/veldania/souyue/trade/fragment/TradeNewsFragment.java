/*
 * Shows a pull-to-refresh list of news items fetched ten a page, either for a channel src or for a
 * search keyword. init reads the mode, keyword and layout type from the host intent and the
 * fragment arguments, adds a hidden load-more footer and calls initFromCache, which resets paging
 * and the adapter before loading page 1. Each request answers in onloadOrHistoryDataCallback,
 * which advances pageIndex, fills the adapter and sets hasMore and isIdel. The pull gestures, the
 * error retry and setOrUpdateSrc read those fields and start the next request.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.NewsDetailActivity;
import com.veldania.souyue.trade.activity.NewsListActivity;
import com.veldania.souyue.trade.adapter.NewsAdapter;
import com.veldania.souyue.trade.fragment.BrandNaviFragment.NewsType;
import com.veldania.souyue.trade.fragment.BrandNaviFragment.OnNaviLoadedListener;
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

/**
 * 
 *         新闻列表，包含分类、搜索等
 * 
 */
@SuppressLint("ValidFragment")
public class TradeNewsFragment extends PullToRefreshListFragment implements ILoadData, OnNaviLoadedListener
{

    public static final String TAG = TradeNewsFragment.class.getSimpleName();
    /*
     * 当前新闻类型 : 搜索 OR 其他
     */
    public static final String TYPE_KEY = "newstype";
    /*
     * 搜索关键字
     */
    public static final String SEARCH_WORD_KEY = "searchword";
    /*
     * 默认值: 其他
     */
    public static final int TYPE_DEFAULT = -1;
    /*
     * 搜索
     */
    public static final int TYPE_SEARCH = 1;
    /*
     * 首页
     */
    public static final int TYPE_INDEX = 0;

    private AQuery aquery;
    public boolean isIdel = false;// 加载更多是否空闲
    private boolean hasMore = true; // 是否还有更多
    private String infoUrl; // 拉新闻列表接口
    private String searchUrl;// 搜索接口
    /**
     * Page to request next. The callback increments it after a non-empty page, so once page 1 has
     * loaded it holds 2.
     */
    private int pageIndex; // 当前页
    private NewsAdapter mAdapter; // 当前新闻适配器
    private int totalnum = 0; // 新闻总数
    protected String src = ""; // 频道Id
    private int type = TYPE_DEFAULT; // 当前加载类型 (搜索、other)
    private String key = ""; // 搜索关键字
    private View footer_parent; // 加载更多控件
    private String navititle = "";
    /**
     * Layout type handed to NewsAdapter. init takes it from the intent first, then from the
     * arguments when there are any.
     */
    public int newsType = NewsType.PIC_TITLE.getValue();

    /**
     * init needs the activity, so it runs here rather than when the fragment is built.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init()
    {
        if (getActivity() == null)
        {
            return;
        }
        aquery = new AQuery(getActivity());
        // The mode comes from an intent extra keyed by NewsListActivity's simple name, falling
        // back to TYPE_DEFAULT. The search key comes from the TITLE extra.
        type = getActivity().getIntent().getIntExtra(NewsListActivity.class.getSimpleName(), TYPE_DEFAULT);
        key = getActivity().getIntent().getStringExtra("TITLE");
        newsType =
                getActivity().getIntent().getIntExtra(BrandNaviFragment.class.getSimpleName(),
                        NewsType.PIC_TITLE.getValue());
        navititle = getArguments() == null ? "" : getArguments().getString("title");
        src = getArguments() == null ? "" : getArguments().getString("src");
        // Bundle.getInt returns 0 for a missing key, so arguments without that key set newsType to
        // 0, whatever the intent held.
        if (getArguments() != null)
        {
            newsType = getArguments().getInt(BrandNaviFragment.class.getSimpleName());
        }
        Log.e("brand", "TradeNewsFragment: src-->" + src + ", newsType-->" + newsType + ", type-->" + type + ", key-->"
                + key);

        // The load-more footer is added to the list but starts hidden.
        View footer =
                LayoutInflater.from(mContext).inflate(R.layout.load_more,
                        mPullToRefreshListView.getRefreshableView(), false);
        footer_parent = footer.findViewById(R.id.load_more_parent);
        footer_parent.setVisibility(View.GONE);

        mPullToRefreshListView.getRefreshableView().addFooterView(footer);
        initFromCache();

    }

    /**
     * Resets to page 1 with more pages assumed and a fresh NewsAdapter for the current newsType,
     * so a changed src or newsType takes effect. It then starts the first request: search mode
     * loads by keyword, and the index and default modes load the same way here.
     */
    public void initFromCache()
    {
        pageIndex = 1;
        hasMore = true;
        isIdel = true;
        if (mAdapter != null)
        {
            mAdapter.clearData();
        }
        mAdapter = new NewsAdapter(getActivity(), newsType);
        mPullToRefreshListView.setAdapter(mAdapter);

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
            loadOrHistoryData(pageIndex, false);
        }
    }

    /**
     * 拉取新闻列表
     * 
     * @param page
     * @param force
     *            是否强制刷新
     */
    public void loadOrHistoryData(int page, boolean force)
    {
        // Storing page lets the callback tell a first page from an appended one. The loading view
        // shows only for an empty list, so a refresh keeps current rows visible.
        pageIndex = page;
        if (mAdapter.getCount() <= 0)
        {
            loadingHelp.onLoading();
        }
        // Marks a request as pending; pull gestures are ignored until the callback sets this back
        // to true.
        isIdel = false;
        Map<String, String> params = new HashMap<String, String>();
        // Inside NewsListActivity the channel is sent as sid, elsewhere as src.
        if (getActivity() instanceof NewsListActivity)
        {
            params.put("sid", src);
        }
        else
        {
            params.put("src", src);
        }

        params.put("p", pageIndex + "");
        // cn=10 matches the page size of 10 that the callback uses to decide hasMore.
        params.put("cn", String.valueOf(10));
        infoUrl = TradeUrlConfig.buildUrl(TradeUrlConfig.INFOS_URL, params);
        AQueryHelper.loadOrHistoryData(aquery, infoUrl, this, force);

    }

    @Override
    public void loadOrHistoryData()
    {
        AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CATEGORY_URL, this, false);
    };

    /**
     * 拉取搜索结果数据
     * 
     * @param key
     *            搜索关键字
     */
    private void loadOrHistoryData(String key)
    {

        if (mAdapter.getCount() <= 0)
        {
            loadingHelp.onLoading();
        }
        // The key is encoded and the page (pageIndex, 10 a page) is asked for, as for a section.
        searchUrl = TradeUrlConfig.SEARCH_INQUIRY + Uri.encode(key) + "&p=" + pageIndex + "&cn=10";
        AQueryHelper.loadOrHistoryData(aquery, searchUrl, this, false);

    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status)
    {

        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        isIdel = true;
        if (status.getCode() != 200)
        {
            // Rows already shown stay, as below. The error view appears only for an empty list.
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
                // ttl is the total count across all pages; it decides both the empty tip and
                // hasMore.
                totalnum = Integer.parseInt(root.getString("ttl"));
                // 没有新闻数据
                if (totalnum == 0)
                {
                    hasMore = false;
                    loadingHelp.showOtherTipNoProgress(R.string.no_news);
                }
                else
                {
                    JSONArray jsonArray = root.getJSONArray("info");
                    ArrayList<NewsCenter> datas = new ArrayList<NewsCenter>();
                    datas.clear();
                    int len = jsonArray.length();
                    for (int index = 0; index < len; index++)
                    {
                        JSONObject info_json = jsonArray.getJSONObject(index);
                        NewsCenter newsCenter = NewsCenter.newInstance(info_json);
                        datas.add(newsCenter);
                    }

                    // hasMore starts false here and is turned back on only by the check below.
                    hasMore = false;

                    // pageIndex moves only when the page had items. On page 1 the old rows are
                    // cleared first, so the else branch appends to an empty adapter; an empty page
                    // 1 stays at 1 and replaces the data with the empty list.
                    if (datas.size() > 0)
                    {
                        if (pageIndex == 1)
                        {
                            mAdapter.clearData();
                        }
                        pageIndex++;
                    }
                    if (pageIndex == 1)
                    {
                        mAdapter.setDatas(datas);
                    }
                    else
                    {
                        mAdapter.addToEnd(datas);
                    }
                    // 当返回结果总数不小于每页条数，且已加载数量小于总数量，则能再加载
                    if (totalnum >= 10)
                    {
                        // Example: ttl 25 comes as pages of 10, 10 and 5. After the first page the
                        // adapter holds 10 and 25 > 10 sets hasMore; after the third it holds 25,
                        // so hasMore stays false. With ttl 8, a single page ends paging.
                        if (totalnum > mAdapter.getCount())
                        {
                            hasMore = true;
                        }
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

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp)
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
            loadOrHistoryData(pageIndex, false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (!isIdel)
        {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        else
        {
            pageIndex = 1; // 初始化pageIndex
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
                loadOrHistoryData(pageIndex, true);
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (!isIdel || !hasMore)
        {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        else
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent instanceof TradeHorizontalListView)
        {
            pageIndex = 1;
            mAdapter.clearData();
            loadOrHistoryData(pageIndex, false);
        }
        else
        {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null || holder.id == null)
            {
                return;
            }
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("id", holder.id);
            if (StringUtils.isNotEmpty(key))
                intent.putExtra("title", getString(R.string.brand_detail));
            else
                intent.putExtra("title", navititle);
            IntentHelper.startActivityWithAnim(getActivity(), intent);

        }
    }

    /**
     * Only stores the bundle; its src and title are read later, in init.
     */
    public static TradeNewsFragment newInstance(Bundle bundle)
    {
        TradeNewsFragment f = new TradeNewsFragment();
        f.setArguments(bundle);
        Log.e("veldania", "set src===" + bundle.getString("src"));
        return f;
    }

    /**
     * Switches channel: a null or empty src becomes an empty string, and the loading view shows.
     * initFromCache then rebuilds the adapter and loads page 1 of the new src.
     */
    public void setOrUpdateSrc(String src)
    {
        this.src = TextUtils.isEmpty(src) ? "" : src;
        loadingHelp.onLoading();
        initFromCache();
    }

    @Override
    public void loadNavi()
    {
    }
}
