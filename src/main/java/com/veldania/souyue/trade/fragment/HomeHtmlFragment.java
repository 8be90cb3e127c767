/*
 * Shows a web page inside a WebView and lets the page's JavaScript open native screens. Calls run
 * in order: onCreateView inflates the layout, inits configures the WebView and creates the
 * progress helper, then onViewCreated loads the URL taken from nav. Script on the page calls the
 * methods exposed under the name syh. Each of them builds an Intent carrying the given id and
 * starts the matching activity with an animation. The loading indicator is hidden when the WebView
 * reports the page finished or when the page calls loadingFinished, whichever happens first.
 */
package com.veldania.souyue.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.fragment.SRPFragment;
import com.veldania.souyue.module.NavigationBar;
import com.veldania.souyue.trade.activity.ADDetailActivity;
import com.veldania.souyue.trade.activity.AlbumListActivity;
import com.veldania.souyue.trade.activity.NewsDetailActivity;
import com.veldania.souyue.trade.activity.NewsListActivity;
import com.veldania.souyue.trade.activity.ProductsListActivity;
import com.veldania.souyue.trade.activity.SupplyDetailActivity;
import com.veldania.souyue.trade.net.HomeJSInterface;
import com.veldania.souyue.trade.ui.helper.IntentHelper;

import java.util.List;

/**
 * Lint is silenced because the class has a constructor with arguments. When the system recreates
 * the fragment it uses the no-argument constructor, so nav then has to come back from the saved
 * state.
 */
@SuppressLint("ValidFragment")
public class HomeHtmlFragment extends SRPFragment implements HomeJSInterface
{
    private WebView webview;
    public List<String> imageUrls;

    public HomeHtmlFragment(Context context, NavigationBar nav)
    {
        super(context, nav);
    }
    public HomeHtmlFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // After recreation nav is read back from the saved bundle under the key nav. Without a
        // bundle the current nav value is kept.
        if (savedInstanceState != null)
        {
            nav = (NavigationBar) savedInstanceState.getSerializable("nav");
        }
        View root = inflater.inflate(R.layout.trade_home_html, container, false);
        inits(root);
        return root;
    }

    @Override
    public void loadData()
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        // Loading waits for onViewCreated because inits, called from onCreateView, is what assigns
        // and configures webview. The null check skips the load if no WebView was set.
        if (webview != null)
        {
            webview.loadUrl(nav.url());
        }
    }

    @Override
    protected void inits(View view)
    {
        webview = (WebView) view.findViewById(R.id.webview);
        initWebView();
        // The helper must exist before any page event arrives, since onPageFinished,
        // loadingFinished and onHttpError all use pbHelper.
        createPBHelper(view.findViewById(R.id.ll_data_loading), nav);
    }

    /**
     * Any HTTP error reported through the base class switches the helper to its network-error
     * view.
     */
    @Override
    public void onHttpError(String methodName, AjaxStatus as)
    {
        pbHelper.showNetError();
    }

    /**
     * JavaScript must be enabled for the page to reach the syh interface. File access and zoom are
     * turned off.
     */
    private void initWebView()
    {
        WebSettings settings = webview.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setPluginsEnabled(true);
        settings.setSaveFormData(true);
        settings.setLoadsImagesAutomatically(true);
        // Exposes this fragment to page script as the global object syh. On newer Android versions
        // only methods marked @JavascriptInterface can be called through it.
        webview.addJavascriptInterface(this, "syh");
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                pbHelper.goneLoading();
            }
        });
    }

    /**
     * Called from page script on a WebView thread, not the UI thread. The ad id goes into the
     * extra named id for ADDetailActivity.
     */
    @Override
    @JavascriptInterface
    public void redirectAd(String igid, String ad_id)
    {
        Intent i = new Intent(getActivity(), ADDetailActivity.class);
        i.putExtra("id", ad_id);
        IntentHelper.startActivityWithAnim(getActivity(),i);
    }

    @Override
    @JavascriptInterface
    public void redirectProduct(String igid, String pro_id)
    {
        Intent prodDetail = new Intent(getActivity(), SupplyDetailActivity.class);
        prodDetail.putExtra("id", pro_id);
        IntentHelper.startActivityWithAnim(getActivity(),prodDetail);
    }

    @Override
    @JavascriptInterface
    public void redirectProductCate(String igid, String cate_id)
    {
        // The category id is passed under CID, which is the same key ProductServiceFragment reads
        // from its Intent.
        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        intent.putExtra("CID", cate_id);
        IntentHelper.startActivityWithAnim(getActivity(),intent);
    }

    @Override
    @JavascriptInterface
    public void redirectNews(String igid, String news_id)
    {
        Intent newsDetail = new Intent(getActivity(), NewsDetailActivity.class);
        newsDetail.putExtra("id", news_id);
        IntentHelper.startActivityWithAnim(getActivity(),newsDetail);
    }

    @Override
    @JavascriptInterface
    public void redirectNewsSec(String igid, String sec_id)
    {
        // Besides the section id under src, two extras keyed by class names carry
        // TradeNewsFragment.TYPE_INDEX and the PIC_TITLE news type value.
        Intent news = new Intent(getActivity(), NewsListActivity.class);
        news.putExtra("src", sec_id);
        news.putExtra("NewsListActivity", TradeNewsFragment.TYPE_INDEX);
        news.putExtra("BrandNaviFragment", BrandNaviFragment.NewsType.PIC_TITLE.getValue());
        IntentHelper.startActivityWithAnim(getActivity(),news);
    }

    @Override
    @JavascriptInterface
    public void redirectAlbum(String igid, String album_id)
    {
        Intent album = new Intent(getActivity(), AlbumListActivity.class);
        // The album list opens at index 0 and receives the album id under
        // AlbumListFragment.ALBUM_ID_NAME.
        album.putExtra("index", 0);
        album.putExtra( AlbumListFragment.ALBUM_ID_NAME,album_id);
        IntentHelper.startActivityWithAnim(getActivity(),album);
    }

    /**
     * Lets the page end the loading indicator itself, alongside onPageFinished.
     */
    @Override
    @JavascriptInterface
    public void loadingFinished()
    {
        pbHelper.goneLoading();
    }
}
