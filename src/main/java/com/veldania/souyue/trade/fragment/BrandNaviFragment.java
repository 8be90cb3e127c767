/*
 * Shows a horizontal pager of news or album sub-pages whose tabs come from a server list, and
 * picks the list request from the integer type in the arguments. onCreateView reads the arguments,
 * binds the tab indicator to the pager, adds a page listener and calls loadOrHistoryData. That
 * method asks AQueryHelper for either the category URL or the album URL, with this fragment as the
 * ILoadData target. The result returns through onloadOrHistoryDataCallback, which parses the
 * cached file and fills cates and fragmentList in the same order. It then gives cates to the menu
 * adapter and the page list to a new fragment adapter for the pager.
 */
package com.veldania.souyue.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.InnerTabPageIndicator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.slidingmenu.lib.SlidingMenu;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.trade.adapter.SlideMenuBarAdapter;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.ui.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BrandNaviFragment
 * @Description: 品牌类ViewPagerIndicator
 */
public class BrandNaviFragment extends Fragment implements ILoadData {
    /**
     * Tab strip bound to mViewPager; it stays hidden until a result with child categories or
     * albums makes it visible.
     */
    protected InnerTabPageIndicator mPagerIndicator;
    /**
     * Rebuilt on each successful parse; its order matches cates, so tab i and page i refer to the
     * same entry.
     */
    protected ArrayList<Fragment> fragmentList;
    protected SlideMenuBarAdapter menuAdapter;
    protected CustomViewPager mViewPager;
    private AQuery aquery;
    public static final String FLAG = "BrandNaviFragment";
    public static final String SRC = "src";
    /**
     * Holds a NewsType value; PIC_TITLE is only the default until onCreateView reads the
     * arguments.
     */
    private int type = NewsType.PIC_TITLE.getValue();
    private int homeIndex = 1;
    private String template = "";
    /**
     * Album key appended to ALBUM_LIST_URL; in the category flow it is overwritten by the chosen
     * category's src when that category has no children.
     */
    private String src = "";
    /**
     * Set only when an album load starts; the callback compares the returned URL against it to
     * recognise album results.
     */
    private String albumUrl;
    /**
     * Tab data handed to menuAdapter through setData; it is cleared before each parse so a
     * repeated callback replaces the tabs instead of appending to them.
     */
    private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();


    /**
     * Only the type is stored, under FLAG. SRC and "home_index" are left unset, so onCreateView
     * falls back to the defaults for them (null and 1).
     */
    public static BrandNaviFragment newInstance(int type) {
        BrandNaviFragment f = new BrandNaviFragment();
        Bundle args = new Bundle();
        args.putInt(FLAG, type);
        f.setArguments(args);
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootlayout = inflater.inflate(R.layout.trade_slide_menu_bar, container, false);
        aquery = new AQuery(getActivity());
        // When arguments exist but lack FLAG, getInt gives 0, which matches no NewsType, so
        // loadOrHistoryData then requests nothing.
        type = getArguments() == null ? NewsType.PIC_TITLE.getValue() : getArguments().getInt(FLAG);
        src = getArguments() == null ? "" : getArguments().getString(SRC);
        // homeIndex picks which top-level category is used: 1 (the default) takes entry 0, 2 takes
        // entry 1, and any other value matches no entry.
        homeIndex = getArguments() == null ? 1 : getArguments().getInt("home_index", 1);
        Log.e("brand", "BrandNaviFragment: type-->" + type + ", template-->" + template + ", src-->" + src);
        mViewPager = (CustomViewPager) rootlayout.findViewById(R.id.trade_viewpager);
        mPagerIndicator = (InnerTabPageIndicator) rootlayout.findViewById(R.id.trade_pagerIndicator);
        // The indicator is bound before any adapter exists and is hidden until data arrives.
        mPagerIndicator.setViewPager(mViewPager);
        mPagerIndicator.setVisibility(View.GONE);
        menuAdapter = new SlideMenuBarAdapter(getActivity(), 1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapter = mViewPager.getAdapter();
                if (adapter != null) {
                    // Tab selection is synced only for an RSFragmentAdapter, while
                    // changeActivityMode runs for any adapter. For example, swiping to page 2
                    // selects tab 2 and turns off dragging of the sliding menu.
                    if (adapter instanceof RSFragmentAdapter) {
                        mViewPager.setCurrentItem(position);
                        menuAdapter.setSelected(position);
                        menuAdapter.notifyDataSetChanged();
                    }
                    changeActivityMode(position);
                }
            }
        });

        // Loading starts from onCreateView, so each new view requests again; aquery and type must
        // already be set above.
        loadOrHistoryData();

        return rootlayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing mViewPager is what lets the callback tell that the view is gone.
        aquery = null;
        mViewPager = null;
        mPagerIndicator = null;
        menuAdapter = null;
    }

    /**
     * 品牌类型
     */
    public enum NewsType {
        PIC_TITLE(1, "syh_travel_imgchar"),

        TITLE_ONLY(2, "syh_travel_char"),

        PIC_ONLY(3, "syh_travel_img"),

        GRID_PIC2(4, "syh_brand_2img"),

        GRID_PIC3(5, "syh_brand_3img"),

        ALBUM(6, "");

        private int value;
        private String template;

        private NewsType(int value, String template) {
            this.value = value;
            this.template = template;
        }

        public int getValue() {
            return value;
        }

        public String getTemplate() {
            return template;
        }
    }

    /**
     * Types 1 to 3 build TradeNewsFragment pages in the callback.
     */
    public static boolean isNewsList(int type) {
        return type == NewsType.PIC_TITLE.getValue() || type == NewsType.TITLE_ONLY.getValue() || type == NewsType.PIC_ONLY.getValue();
    }

    /**
     * Types 4 and 5 build TradeNewsGridFragment pages.
     */
    public static boolean isNewsGrid(int type) {
        return type == NewsType.GRID_PIC2.getValue() || type == NewsType.GRID_PIC3.getValue();
    }

    public static boolean isAlbum(int type) {
        return type == NewsType.ALBUM.getValue();
    }

    /**
     * A news type loads the category URL and type 6 loads the album URL; any other integer loads
     * nothing.
     */
    public static boolean isNews(int type) {
        return isNewsList(type) || isNewsGrid(type);
    }

    private void changeActivityMode(int position) {
        // Acts only when the host activity is a HomeActivity; otherwise page changes leave the
        // menu alone.
        Context ctx = getActivity();
        if (ctx instanceof HomeActivity) {
            // sliding menu touch mode: none past the first page, full screen on the first page
            if (position  > 0) {
                ((HomeActivity) ctx).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            } else {
                ((HomeActivity) ctx).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            }
        }
    }

    @Override
    public void loadOrHistoryData() {
        if (isNews(type)) {
            AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CATEGORY_URL, this, false);
        } else if (isAlbum(type)) {
            // Built before the request so the callback can match the URL it gets back.
            albumUrl = TradeUrlConfig.ALBUM_LIST_URL + src;
            AQueryHelper.loadOrHistoryData(aquery, albumUrl, this, false);
        }

    }

    /**
     * Results are routed by the URL they were requested with. A non-200 status builds nothing,
     * leaving the pager empty and the indicator hidden. A result that comes after the view is gone
     * is dropped; a new view loads again.
     */
    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        if (mViewPager == null) {
            return;
        }
        String dataStr = "";
        boolean hasChild = false;
        Log.v("tag", "" + type);

        if (TradeUrlConfig.CATEGORY_URL.equals(url)) {
            if (status.getCode() == 200) {
                try {
                    dataStr = TradeFileUtils.readDataFromFile(cacheFile);
                    JSONArray jsonArray = new JSONArray(dataStr);
                    cates.clear();
                    fragmentList = new ArrayList<Fragment>();
                    String naviLevel1 = "";
                    // Only an entry of type 1 at the index chosen by homeIndex qualifies, and the
                    // loop stops at the first match. With homeIndex 2, entry 1 of type 1 that has
                    // children turns those children into tabs. If no entry qualifies, hasChild
                    // stays false and one page is built with the src from the arguments and an
                    // empty title.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cateObj = jsonArray.getJSONObject(i);
                        LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
                        if (category.type == 1 && ((homeIndex == 1 && i == 0) || (homeIndex == 2 && i == 1))) {
                            if (category.getChild() != null) {
                                hasChild = true;
                                cates.addAll(category.getChild());
                            } else {
                                src = category.src;
                                naviLevel1 = category.name;
                            }
                            break;
                        }
                    }
                    if (hasChild) {
                        // An empty child list still shows the indicator, but there are no tabs and
                        // the pager is empty.
                        if (cates.size() > 0) {
                            for (LeftMenuCate leftMenuCate : cates) {
                                Bundle bundle = new Bundle();
                                bundle.putString(SRC, leftMenuCate.src);
                                bundle.putString("title", leftMenuCate.name);
                                bundle.putInt(FLAG, type);
                                if (isNewsList(type)) {
                                    fragmentList.add(TradeNewsFragment.newInstance(bundle));
                                } else if (isNewsGrid(type)) {
                                    fragmentList.add(TradeNewsGridFragment.newInstance(bundle));
                                }
                            }
                        }
                        mPagerIndicator.setVisibility(View.VISIBLE);
                        menuAdapter.setData(cates, null);
                        mPagerIndicator.setViewAdapter(menuAdapter, false);

                        // A new adapter is made on the child fragment manager each time, so the
                        // pages nest under this fragment.
                        RSFragmentAdapter adapter = new RSFragmentAdapter(getChildFragmentManager(), fragmentList);

                        mViewPager.setAdapter(adapter);
                        menuAdapter.notifyDataSetChanged();
                    } else {
                        // A single page is built with no tab data; the indicator keeps its hidden
                        // state.
                        Bundle bundle = new Bundle();
                        bundle.putString(SRC, src);
                        bundle.putString("title", naviLevel1);
                        bundle.putInt(FLAG, type);

                        if (isNewsList(type)) {
                            fragmentList.add(TradeNewsFragment.newInstance(bundle));
                        } else if (isNewsGrid(type)) {
                            fragmentList.add(TradeNewsGridFragment.newInstance(bundle));
                        }

                        mPagerIndicator.setViewAdapter(menuAdapter, false);

                        RSFragmentAdapter adapter = new RSFragmentAdapter(getChildFragmentManager(), fragmentList);

                        mViewPager.setAdapter(adapter);
                        menuAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // JSONException can only come from the parsing steps, so a bad payload stops
                    // before any adapter is set.
                    e.printStackTrace();
                }
            }
        } else if (albumUrl.equals(url)) {
            if (status.getCode() == 200) {
                try {
                    dataStr = TradeFileUtils.readDataFromFile(cacheFile);
                    JSONObject root = new JSONObject(dataStr);
                    // The album response is an object whose "list" array gives one tab and one
                    // AlbumListFragment for each item, in the same order.
                    JSONArray jsonArray = root.getJSONArray("list");
                    cates.clear();
                    fragmentList = new ArrayList<Fragment>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObj = jsonArray.getJSONObject(i);
                        LeftMenuCate category = new LeftMenuCate();

                        // The numeric id is stored as its string form.
                        category.id = itemObj.getInt("id") + "";
                        category.name = itemObj.getString("name");
                        category.Createtime = itemObj.getString("ctime");
                        category.lng = itemObj.getString("lng");
                        category.lat = itemObj.getString("lat");
                        category.address = itemObj.getString("address");

                        cates.add(category);

                        fragmentList.add(AlbumListFragment.newInstance(category));
                    }

                    mPagerIndicator.setVisibility(View.VISIBLE);
                    menuAdapter.setData(cates, null);
                    mPagerIndicator.setViewAdapter(menuAdapter);

                    RSFragmentAdapter adapter = new RSFragmentAdapter(getChildFragmentManager(), fragmentList);

                    mViewPager.setAdapter(adapter);
                    menuAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // Any failure in reading the list, such as a missing key, is printed, and the
                    // adapter steps after it are skipped.
                    e.printStackTrace();
                }
            }
        }

    }

    public interface OnNaviLoadedListener {
        void loadNavi();
    }

}
