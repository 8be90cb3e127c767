/*
 * Hosts a five-page pager driven by a footer bar and a centre title, and builds its pages from a
 * category list fetched from the server. onCreateView wires the views, then initFootBar tags each
 * footer item with its page index and starts the category request. The pager gets its adapter only
 * when that request answers with code 200, so until then it has no pages. The callback fills cates
 * and catesmap, which ContentPageAdapter.getItem reads to give each page its src and template type
 * id. Footer taps and page changes both go through changeTitle, and the static mCurItem holds the
 * page last chosen from the footer.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.TradeLViewpagerTab;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.slidingmenu.lib.SlidingMenu;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.trade.fragment.BrandNaviFragment.NewsType;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.ui.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Tab
 */
@SuppressLint("ValidFragment")
public class TradeIndexFragment extends Fragment implements View.OnClickListener, ILoadData
{
    public static final String TAG = TradeIndexFragment.class.getSimpleName();
    /**
     * Number of pager pages and of footer items; getCount returns it and bottomTitles is sized by
     * it.
     */
    public static final int VIEW_COUNT = 5;
    public static final String HOME_INDEX = "home_index";

    /**
     * Page indices in the pager; the footer lays them out in another order (brand story, products,
     * home, album, contact), and bottomTitles and cates follow that footer order.
     */
    public static final int VIEW_HOME = 0;
    public static final int VIEW_BRAND_STORY = 1;
    public static final int VIEW_PRODUCT_SERVICE = 2;
    public static final int VIEW_ALBUM = 3;
    public static final int VIEW_CORP_INFO = 4;
    private AQuery aquery;
    private TradeLViewpagerTab bottomTab;
    private CustomViewPager viewPager;
    private ContentPageAdapter contentPageAdapter;
    private TextView title;
    /**
     * Categories from the last successful load, in server order minus any entry that parsed to
     * null; getItem and the footer labels index into it by footer position.
     */
    private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();
    /**
     * Page index to the template type id of its category. It is set only for pages 1 to 3 and only
     * for categories of type 1 or 6, and getItem uses 0 for a page with no entry.
     */
    private Map<Integer, Integer> catesmap = new HashMap<Integer, Integer>();
    /**
     * -1 means no current tab, so the next footer tap on any tab, home included, passes the
     * mCurItem != index check. Being static it outlives this fragment, so a new home screen, and
     * the pager once its categories arrive (it then shows the home page), set it back to -1.
     */
    public static int mCurItem = -1;
    /**
     * Footer label views in footer order: 0 brand story, 1 products, 2 home, 3 album, 4 contact.
     * changeTitle and the category callback read them by this order, not by page index.
     */
    private TextView[] bottomTitles = new TextView[VIEW_COUNT];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.trade_index_content, container, false);
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.innerTabPageIndicator);
        aquery = new AQuery(getActivity());
        viewPager = (CustomViewPager) root.findViewById(R.id.contentView_page);
        viewPager.setTouchAble(false);
        viewPager.setOnPageChangeListener(listener);
        // The adapter is created here but attached to the pager only in the category callback.
        contentPageAdapter = new ContentPageAdapter(getChildFragmentManager());
        // bottomTab is the same innerTabPageIndicator view as layout above; onClick clears the
        // selected state of its children.
        bottomTab = (TradeLViewpagerTab) root.findViewById(R.id.innerTabPageIndicator);
        title = (TextView) root.findViewById(R.id.tv_current_title);
        root.findViewById(R.id.imBtn_left).setOnClickListener(this);
        // initFootBar must run after viewPager and title are assigned, since it moves the pager
        // and calls changeTitle.
        initFootBar(root);
        return root;

    }

    /**
     * Binds each footer item to its page by storing the page index as the view tag, which onClick
     * reads back; views without a tag take the button branch there.
     */
    private void initFootBar(View root)
    {
        View fbBrandStory = root.findViewById(R.id.rl_nav_brandstory);
        bottomTitles[0] = (TextView) root.findViewById(R.id.tv_nav_brandstory);
        fbBrandStory.setTag(VIEW_BRAND_STORY);
        fbBrandStory.setOnClickListener(this);

        View fbProductService = root.findViewById(R.id.rl_nav_prdservice);
        bottomTitles[1] = (TextView) root.findViewById(R.id.tv_nav_prdservice);
        fbProductService.setTag(VIEW_PRODUCT_SERVICE);
        fbProductService.setOnClickListener(this);

        View fbHome = root.findViewById(R.id.rl_nav_home);
        bottomTitles[2] = (TextView) root.findViewById(R.id.tv_nav_home);
        fbHome.setTag(VIEW_HOME);
        fbHome.setOnClickListener(this);
        // Home starts selected because the pager starts on page 0.
        fbHome.setSelected(true);

        View fbAlbum = root.findViewById(R.id.rl_nav_supply);
        bottomTitles[3] = (TextView) root.findViewById(R.id.tv_nav_album);
        fbAlbum.setTag(VIEW_ALBUM);
        fbAlbum.setOnClickListener(this);

        View fbContact = root.findViewById(R.id.rl_nav_contact);
        bottomTitles[4] = (TextView) root.findViewById(R.id.tv_nav_contact);
        fbContact.setTag(VIEW_CORP_INFO);
        fbContact.setOnClickListener(this);

        viewPager.setCurrentItem(VIEW_HOME, false);
        mCurItem = -1;
        // Starts the category request; its callback is what attaches the adapter.
        loadOrHistoryData();
        changeTitle(VIEW_HOME);

    }

    @Override
    public void loadOrHistoryData()
    {
        // Requests the category list without a forced refresh; the answer comes back to
        // onloadOrHistoryDataCallback, with this fragment as the listener.
        AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CATEGORY_URL, this, false);
    }

    /**
     * Tagged views are footer items, and untagged ones are top bar buttons. A footer tap on the
     * page already chosen does nothing. Otherwise every child of bottomTab is deselected, the
     * pager jumps without animation, the title follows and the tapped view is selected. Example:
     * tapping album (tag 3) while mCurItem is 1 sets mCurItem to 3, shows page 3 and takes the
     * title from bottomTitles[3].
     */
    public void onClick(View v)
    {
        if (v.getTag() == null)
        {
            switch (v.getId())
            {
            case R.id.imBtn_left:
                // The left button opens the sliding menu only when the host is HomeActivity;
                // anywhere else the tap is ignored.
                if (getActivity() instanceof HomeActivity)
                {
                    ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
                }
                break;
            default:
                break;
            }

        }
        else
        {
            int index = (Integer) v.getTag();
            if (mCurItem != index)
            {
                // 遍历选中状态
                int ccount = bottomTab.getChildCount();
                for (int i = 0; i < ccount; i++)
                {
                    bottomTab.getChildAt(i).setSelected(false);
                }
                mCurItem = index;
                viewPager.setCurrentItem(mCurItem, false);
                changeTitle(mCurItem);
                v.setSelected(true);
            }
        }

    }

    /**
     * 滑动监听
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            changeTitle(position);
            Context ctx = getActivity();
            if (ctx instanceof HomeActivity)
            {
                ((HomeActivity) ctx).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            }

        }

    };

    /**
     * 首页子Fragment适配器
     * 
     */
    public class ContentPageAdapter extends FragmentPagerAdapter
    {
        public ContentPageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Builds a page and its arguments: the template type id under BrandNaviFragment's
            // simple name (0 when catesmap has no entry), the page index under HOME_INDEX, and the
            // category src. Positions run 0 to 4 because getCount returns VIEW_COUNT.
            Fragment frag = null;
            Bundle bundle = new Bundle();
            switch (position)
            {
            case VIEW_HOME:
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The home page is given the screen width in pixels, read from the activity's
                // default display.
                frag = new TradeHomeFragment(dm.widthPixels);
                break;
            case VIEW_BRAND_STORY:
                frag = new BrandNaviFragment();
                break;
            case VIEW_PRODUCT_SERVICE:
                frag = new BrandNaviFragment();
                break;
            case VIEW_ALBUM:
                frag = new BrandNaviFragment();
                break;
            case VIEW_CORP_INFO:
                frag = new ContactUsFragment();
                break;
            default:
                break;
            }
            bundle.putInt(BrandNaviFragment.class.getSimpleName(),catesmap.get(position)!=null?catesmap.get(position):0);

            bundle.putInt(HOME_INDEX, position);
            // cates is in footer order (brand story, products, home, album, contact), so a page
            // takes the src of the category its footer label names. A page whose category is
            // missing gets none.
            int slot = position == VIEW_HOME ? 2 : position <= VIEW_PRODUCT_SERVICE ? position - 1 : position;
            // With fewer categories than the slot needs, a fresh LeftMenuCate is used, so the page
            // gets whatever src that new object holds.
            LeftMenuCate cate = slot < cates.size() ? cates.get(slot) : new LeftMenuCate();
            bundle.putString("src", cate.src);

            frag.setArguments(bundle);
            Log.e("brand", "ContentPageAdapter:\ttemplate-->"+cate.template+", src-->"+cate.src);
            return frag;
        }

        @Override
        public int getCount()
        {
            return VIEW_COUNT;
        }
    }

    /**
     * 更新中间Tab标题
     * 
     * @param index
     */
    public void changeTitle(int index)
    {
        switch (index)
        {
        case VIEW_HOME:
            title.setText(R.string.APP_NAME);
            break;
        case VIEW_BRAND_STORY:
            title.setText(bottomTitles[0].getText());
            break;
        case VIEW_PRODUCT_SERVICE:
            title.setText(bottomTitles[1].getText());
            break;
        case VIEW_ALBUM:
            title.setText(bottomTitles[3].getText());
            break;
        case VIEW_CORP_INFO:
            title.setText(bottomTitles[4].getText());
            break;

        default:
            break;
        }
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status)
    {
        if (status.getCode() == 200)
        {
            try
            {
                String dataStr = TradeFileUtils.readDataFromFile(cacheFile);
                JSONArray jsonArray = new JSONArray(dataStr);
                cates.clear();
                catesmap.clear();
                int i=0;
                for (i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject cateObj = jsonArray.getJSONObject(i);
                    LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
                    // Entries that newInstanceWithStr turns into null are dropped, so later
                    // entries sit at lower indices in cates while i still counts JSON positions.
                    if (category != null)
                    {
                        // A template id is recorded only for type 1 or 6 at JSON positions 0, 1
                        // and 3, the footer slots of brand story, products and album. Example: if
                        // entry 1 has type 6, page 2 maps to its template's id; with type 2 there
                        // is no entry, and getItem uses 0.
                        if (category.type == 1 || category.type == 6)
                        {
                            if (i == 0)
                            {
                                catesmap.put(VIEW_BRAND_STORY, getTemplateTypeid(category.template));
                            }
                            else if (i == 1)
                            {
                                catesmap.put(VIEW_PRODUCT_SERVICE, getTemplateTypeid(category.template));
                            }
                            else if (i == 3)
                            {
                                catesmap.put(VIEW_ALBUM, getTemplateTypeid(category.template));
                            }
                        }

                        cates.add(category);
                    }

                }
                // Only the first VIEW_COUNT categories have a footer label.
                for(i=0;i<cates.size() && i<VIEW_COUNT;i++){
                	bottomTitles[i].setText(cates.get(i).name);
                }
                // Attaching the adapter here is what first creates the pages.
                viewPager.setAdapter(contentPageAdapter);
                mCurItem = -1;

                contentPageAdapter.notifyDataSetChanged();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

    }
    
    /**
     * 获取模板Id
     * 
     * @param template
     * @return
     */
    public  int getTemplateTypeid(String template)
    {
        int type = NewsType.PIC_TITLE.getValue();
        if (template.equals(NewsType.PIC_TITLE.getTemplate()))
        {
            type = NewsType.PIC_TITLE.getValue();
        }
        else if (template.equals(NewsType.PIC_ONLY.getTemplate()))
        {
            type = NewsType.PIC_ONLY.getValue();
        }
        else if (template.equals(NewsType.TITLE_ONLY.getTemplate()))
        {
            type = NewsType.TITLE_ONLY.getValue();
        }
        else if (template.equals(NewsType.GRID_PIC2.getTemplate()))
        {
            type = NewsType.GRID_PIC2.getValue();
        }
        else if (template.equals(NewsType.GRID_PIC3.getTemplate()))
        {
            type = NewsType.GRID_PIC3.getValue();
        }
        else if (template.equals(NewsType.ALBUM.getTemplate()))
        {
            type = NewsType.ALBUM.getValue();
        }

        return type;
    }
}
