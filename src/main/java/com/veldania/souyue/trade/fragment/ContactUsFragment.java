/*
 * Shows a company's contact details and an optional branch entry, loaded by two server requests,
 * and turns rows into phone, mail, map and branch actions. onActivityCreated marks both requests
 * idle and calls loadOrHistoryData, which fires both only when neither is in flight. Each result
 * comes back through onloadOrHistoryDataCallback, which clears that request's busy flag, dismisses
 * the loading view and fills the layout. setData shows or hides each row through showOrGoneView,
 * and onClick reads the shown text back to build intents. The loading view's retry calls
 * loadOrHistoryData again.
 */
package com.veldania.souyue.trade.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.BranchActivity;
import com.veldania.souyue.trade.activity.MapNavigationActivity;
import com.veldania.souyue.trade.model.ContactUs;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.helper.IntentHelper;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.util.TradeFileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ContactUsFragment
 * @Description: 联系我们
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener, ILoadData, LoadingHelp.LoadingClickListener {
    private View view;
    private AQuery aquery;
    public static final String TAG = "ContactUsFragment";
    private LinearLayout ll_bottom_parent;
    private RelativeLayout rl_company, rl_address, rl_tel, rl_mail, rl_mobile, rl_companyUrl, rl_vshangUrl, rl_postcode,
            rl_fax, rl_contact, rl_weixinId, rl_weiboUrl, rl_branch;
    private TextView companyName, email, companyAddress, companyTel, realName, postCode, fax, mobile, weiboUrl,
            weiXinID, vShangUrl, companyUrl;
    private LoadingHelp loadingHelp;
    /**
     * Filled by setData with "" in place of empty values; before that they are null, which
     * TextUtils.isEmpty treats as empty, so an address click does nothing.
     */
    private String lat, lng;
    /**
     * True while the contact request is not in flight. Java starts it at false, so no load can
     * start until onActivityCreated sets both flags.
     */
    private boolean isContactIdel;
    private boolean isBranchIdel;

    /**
     * Recomputed from each branch result and used only to show or hide rl_branch.
     */
    private boolean hasBranch = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not resolved against
        // a container.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.trade_contact_us, null);
        View lhroot = view.findViewById(R.id.load_root);
        loadingHelp = new LoadingHelp(lhroot, this);
        loadingHelp.onLoading();
        aquery = new AQuery(getActivity());
        // Must run before any callback, since setData and the branch handling write to these
        // fields.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isContactIdel = true;
        isBranchIdel = true;
        loadingHelp.onLoading();
        loadOrHistoryData();
    }

    private void initView(View view) {
        ll_bottom_parent = (LinearLayout) view.findViewById(R.id.ll_bottom_parent);
        // The link group stays hidden until setData finds at least one link value.
        ll_bottom_parent.setVisibility(View.GONE);
        rl_mobile = (RelativeLayout) view.findViewById(R.id.rl_mobile);
        rl_fax = (RelativeLayout) view.findViewById(R.id.rl_fax);
        rl_postcode = (RelativeLayout) view.findViewById(R.id.rl_postcode);
        rl_contact = (RelativeLayout) view.findViewById(R.id.rl_contact);
        rl_mail = (RelativeLayout) view.findViewById(R.id.rl_email);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        rl_company = (RelativeLayout) view.findViewById(R.id.rl_company);
        rl_tel = (RelativeLayout) view.findViewById(R.id.rl_tel);
        rl_companyUrl = (RelativeLayout) view.findViewById(R.id.rl_company_url);
        rl_vshangUrl = (RelativeLayout) view.findViewById(R.id.rl_vshang_url);
        rl_weiboUrl = (RelativeLayout) view.findViewById(R.id.rl_weibo_url);
        rl_weixinId = (RelativeLayout) view.findViewById(R.id.rl_weixin_id);
        companyName = (TextView) view.findViewById(R.id.tv_contact_company);
        email = (TextView) view.findViewById(R.id.tv_contact_email);
        companyAddress = (TextView) view.findViewById(R.id.tv_contact_address);
        companyTel = (TextView) view.findViewById(R.id.tv_contact_tel);
        realName = (TextView) view.findViewById(R.id.tv_contact_contacts);
        postCode = (TextView) view.findViewById(R.id.tv_contact_postcode);
        fax = (TextView) view.findViewById(R.id.tv_contact_fax);
        mobile = (TextView) view.findViewById(R.id.tv_contact_mobile);
        weiboUrl = (TextView) view.findViewById(R.id.tv_contact_weibo_url);
        weiXinID = (TextView) view.findViewById(R.id.tv_contact_weixin_id);
        vShangUrl = (TextView) view.findViewById(R.id.tv_contact_vshang_url);
        companyUrl = (TextView) view.findViewById(R.id.tv_contact_company_url);
        rl_branch = (RelativeLayout) view.findViewById(R.id.rl_branch);
        // Only the branch, tel, mail, mobile and address rows react to clicks; the other rows only
        // display text.
        rl_branch.setOnClickListener(this);
        rl_tel.setOnClickListener(this);
        rl_mail.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        rl_address.setOnClickListener(this);
    }

    private void setData(ContactUs contactUs) {
        lat = TextUtils.isEmpty(contactUs.lat) ? "" : contactUs.lat;
        lng = TextUtils.isEmpty(contactUs.lng) ? "" : contactUs.lng;
        // The bottom group is shown when any one of these five link fields has text.
        if (TextUtils.isEmpty(contactUs.companyUrl) && TextUtils.isEmpty(contactUs.mobileUrl)
                && TextUtils.isEmpty(contactUs.vShangUrl) && TextUtils.isEmpty(contactUs.weiboUrl)
                && TextUtils.isEmpty(contactUs.weiXinID)) {
            ll_bottom_parent.setVisibility(View.GONE);
        } else {
            ll_bottom_parent.setVisibility(View.VISIBLE);
        }
        showOrGoneView(rl_company, companyName, contactUs.companyName);
        showOrGoneView(rl_address, companyAddress, contactUs.linkAddress);
        showOrGoneView(rl_postcode, postCode, contactUs.postCode);
        showOrGoneView(rl_tel, companyTel, contactUs.phone);
        showOrGoneView(rl_fax, fax, contactUs.fax);
        showOrGoneView(rl_mobile, mobile, contactUs.mobile);
        showOrGoneView(rl_contact, realName, contactUs.realName);
        showOrGoneView(rl_mail, email, contactUs.email);
        showOrGoneView(rl_companyUrl, companyUrl, contactUs.companyUrl);
        showOrGoneView(rl_vshangUrl, vShangUrl, contactUs.vShangUrl);
        showOrGoneView(rl_weiboUrl, weiboUrl, contactUs.weiboUrl);
        showOrGoneView(rl_weixinId, weiXinID, contactUs.weiXinID);
    }

    /**
     * Empty or null text hides the row and leaves its old text in place; a shown row gets the new
     * text, which onClick later reads back.
     */
    public void showOrGoneView(RelativeLayout rlLayout, TextView tvText, String dataStr) {
        if (TextUtils.isEmpty(dataStr)) {
            rlLayout.setVisibility(View.GONE);
        } else {
            rlLayout.setVisibility(View.VISIBLE);
            tvText.setText(dataStr);
        }
    }

    @Override
    public void loadOrHistoryData() {
        // Both flags must be true, so a retry while either request is still open does nothing.
        if(isBranchIdel&&isContactIdel) {
            isContactIdel = false;
            isBranchIdel = false;
            // The two results can arrive in either order; the callback tells them apart only by
            // URL.
            AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.BRANCH_URL_COUNT, this, false);
            AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.CONTACTME_URL, this, false);
        }

    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        // Dismissed on whichever result comes first, so the loading view can close before the
        // contact data is in.
        loadingHelp.dismiss();
        String dataStr = "";

        if(TradeUrlConfig.BRANCH_URL_COUNT.equals(url)){
            isBranchIdel=true;
            // Reset before parsing, so a failed request, bad JSON or a count that is no number
            // hides the branch row.
            hasBranch=false;
            if(status.getCode() == 200){
                dataStr = TradeFileUtils.readDataFromFile(cacheFile);
                try {
                    JSONObject root = new JSONObject(dataStr);
                    // "ttl" is read as a string and then parsed; "3" shows the branch row and "0"
                    // hides it.
                    int count=Integer.parseInt(root.getString("ttl"));
                    if(count>0){
                        hasBranch=true;
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            rl_branch.setVisibility(hasBranch?View.VISIBLE:View.GONE);
        }
        // Only a contact-info failure (or bad JSON) shows the error view; a branch failure just
        // hides its row.
        if (url.equals(TradeUrlConfig.CONTACTME_URL)) {
            // Set before the status check, so a failed request can still be retried.
            isContactIdel=true;
            if (status.getCode() != 200) {
                loadingHelp.onError();
            } else {
                try {
                    dataStr = TradeFileUtils.readDataFromFile(cacheFile);
                    JSONObject root = new JSONObject(dataStr);
                    ContactUs contactUs = ContactUs.newInstance(root);
                    setData(contactUs);

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelp.onError();
                }

            }
        }
    }

    @Override
    public void onLoadFromError(LoadingHelp h) {
        // The retry goes through the idle guard, so it starts nothing while a request is still
        // open.
        loadOrHistoryData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:// 查看公司地址
                String address = companyAddress.getText().toString().trim();
                String title = companyName.getText().toString().trim();
                // Needs the address text and both coordinates; when any is empty the click is
                // ignored.
                if (TextUtils.isEmpty(address) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MapNavigationActivity.class);
                intent.putExtra("address", address);
                intent.putExtra("title", title);
                intent.putExtra("latitude", lat);
                intent.putExtra("longtitude", lng);
                IntentHelper.startActivityWithAnim(getActivity(), intent);
                break;
            case R.id.rl_tel:
                actionPhone(companyTel.getText().toString().trim());
                break;
            case R.id.rl_mobile:
                actionPhone(mobile.getText().toString().trim());
                break;
            case R.id.rl_email:
                String emailStr = email.getText().toString().trim();
                if (!TextUtils.isEmpty(emailStr)) {
                    // ACTION_SEND with EXTRA_EMAIL fills in the recipient, and the chooser lets
                    // the user pick the mail app; empty text sends nothing.
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    String[] emailReciver = new String[] { emailStr };
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.select_mail)));
                }
                break;
            case R.id.rl_branch:
                Intent mIntent=new Intent(getActivity(),BranchActivity.class);
                IntentHelper.startActivityWithAnim(getActivity(), mIntent);
                break;
            default:
                break;
        }

    }

    /**
     * ACTION_VIEW on a tel: URI, such as "tel:12345", opens the dialer with the number filled in
     * rather than placing a call; empty text is ignored.
     */
    public void actionPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
            IntentHelper.startActivityWithAnim(getActivity(), intent);
        }
    }
}
