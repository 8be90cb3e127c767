/*
 * Lists branch offices fetched from a fixed URL. onCreateView builds the list, its BranchAdapter
 * and a LoadingHelp overlay. Loads run only while isBranchIdel is true, so on first creation the
 * call in onCreateView does nothing, and the request starts from onActivityCreated. AQueryHelper
 * delivers the reply to onloadOrHistoryDataCallback, which parses the cached file into Branch
 * objects for the adapter or shows the error view; tapping that view retries through
 * onLoadFromError. Each row shows only a branch's non-empty fields and opens the dialer, a map
 * screen or a mail chooser on tap.
 */
package com.veldania.souyue.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.activity.MapNavigationActivity;
import com.veldania.souyue.trade.adapter.CommonBaseAdapter;
import com.veldania.souyue.trade.model.Branch;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.helper.IntentHelper;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.util.TradeFileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分支机构
 * 
 */
public class BranchFragment extends Fragment implements ILoadData ,LoadingHelp.LoadingClickListener{

	private ListView listView;
	private BranchAdapter mAdapter;
	private View view;
	private AQuery aquery;
	/**
	 * False from the start of a request until its callback, so overlapping requests are skipped;
	 * it also starts false, which blocks any load before onActivityCreated.
	 */
	private boolean isBranchIdel;
	private LoadingHelp loadingHelp;
	/**
	 * initView must run before loadOrHistoryData, which reads mAdapter's count.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.trade_branch_list, null);
		View lhroot = view.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		loadingHelp.onLoading();
		// The same AQuery instance serves the branch request and the logo images in the rows.
		aquery = new AQuery(getActivity());
		initView(view);
		loadOrHistoryData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isBranchIdel = true;
		loadOrHistoryData();
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_call_list);
		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		listView.setDivider(null);
		mAdapter = new BranchAdapter(getActivity());
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// The overlay is shown even when a request is already running and the guard skips the new
		// one; that running request's callback then settles the overlay.
		loadingHelp.onLoading();
		loadOrHistoryData();
	}
	@Override
	public void loadOrHistoryData() {
		if (isBranchIdel) {
			// The overlay appears only while the list is empty, so a reload with rows on screen
			// keeps them visible.
			if(mAdapter.getCount()<=0){
				loadingHelp.onLoading();
			}
			isBranchIdel = false;
			AQueryHelper.loadOrHistoryData(aquery, TradeUrlConfig.BRANCH_URL, this, false);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,AjaxStatus status) {
		// Reset before anything else, so every outcome, success or failure, allows the next load.
		isBranchIdel = true;
		if(status.getCode()!=200){
			loadingHelp.onError();
		}else{
			// Loading is dismissed before parsing. On a JSONException the adapter keeps its old
			// data and the error view offers a retry.
			loadingHelp.dismiss();
			try {
				String dataStr = TradeFileUtils.readDataFromFile(cacheFile);
				// The cached body must be an object with a "data" array of branch objects; a
				// missing key or malformed text throws JSONException and ends in the error view.
				JSONArray jsonArray = new JSONObject(dataStr).getJSONArray("data");
				ArrayList<Branch> datas = new ArrayList<Branch>();
				int len = jsonArray.length();
				for (int index = 0; index < len; index++) {
					datas.add(Branch.newInstanceWithStr(jsonArray.getJSONObject(index)));
				}
				mAdapter.setDatas(datas);
			} catch (JSONException e) {
				e.printStackTrace();
				loadingHelp.onError();
			}
		}
	}

	/**
	 * Inner class, so rows use the fragment's aquery, getActivity and getResources.
	 */
	public class BranchAdapter extends CommonBaseAdapter<Branch> {
		protected LayoutInflater mInflate;
		
		
		public BranchAdapter(Context mContext) {
			super();
			this.mInflate = LayoutInflater.from(mContext);
		}

		/**
		 * Holder pattern: a row's views are looked up once and kept as its tag. Because rows are
		 * reused, every optional field sets its visibility in both branches, so a row never keeps
		 * a section shown for an earlier branch.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflate.inflate(
						R.layout.trade_branch_list_item, parent, false);
				viewHolder.tv_branch_name = (TextView) convertView
						.findViewById(R.id.tv_branch_name);
				viewHolder.logo = (ImageView) convertView
						.findViewById(R.id.iv_branch_item_img);
				viewHolder.rl_logo = convertView
						.findViewById(R.id.rl_branch_item_img);
				viewHolder.tel_parent = convertView
						.findViewById(R.id.rl_branch_tel);
				viewHolder.tv_tel = (TextView) convertView
						.findViewById(R.id.tv_branch_tel_value);
				viewHolder.address_parent = convertView
						.findViewById(R.id.rl_branch_address);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_branch_address);
				viewHolder.contact_parent = convertView
						.findViewById(R.id.rl_branch_contactor);
				viewHolder.tv_contact = (TextView) convertView
						.findViewById(R.id.tv_branch_contact);
				viewHolder.mobile_parent = convertView
						.findViewById(R.id.rl_branch_mobile);
				viewHolder.tv_mobile = (TextView) convertView
						.findViewById(R.id.tv_branch_mobile);
				viewHolder.email_parent = convertView
						.findViewById(R.id.rl_branch_email);
				viewHolder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_branch_email);
				viewHolder.url_parent = convertView
						.findViewById(R.id.rl_branch_url);
				viewHolder.tv_url = (TextView) convertView
						.findViewById(R.id.tv_branch_url);
				viewHolder.postcode_parent = convertView
						.findViewById(R.id.rl_branch_postcode);
				viewHolder.tv_postcode = (TextView) convertView
						.findViewById(R.id.tv_branch_postcode);
				viewHolder.fax_parent = convertView
						.findViewById(R.id.rl_branch_fax);
				viewHolder.tv_fax = (TextView) convertView
						.findViewById(R.id.tv_branch_fax);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Branch branch = getItem(position);

			viewHolder.tv_branch_name.setText(branch.name);
			// 设置图片
			if (!TextUtils.isEmpty(branch.logo)) {
				// Loads the logo with memory and file caching, scaled to a 300-pixel target width,
				// with no fallback image.
				aquery.id(viewHolder.logo).image(branch.logo, true, true, 300, 0);
				viewHolder.rl_logo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rl_logo.setVisibility(View.GONE);
			}
			// 设置电话
			if (!TextUtils.isEmpty(branch.tel)) {
				viewHolder.tv_tel.setText(branch.tel);
				viewHolder.tel_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tel_parent.setVisibility(View.GONE);
			}
			// 设置地址
			if (!TextUtils.isEmpty(branch.address)) {
				viewHolder.tv_address.setText(branch.address);
				viewHolder.address_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.address_parent.setVisibility(View.GONE);
			}
			// 设置联系人
			if (!TextUtils.isEmpty(branch.linkname)) {
				viewHolder.tv_contact.setText(branch.linkname);
				viewHolder.contact_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contact_parent.setVisibility(View.GONE);
			}
			// 设置手机
			if (!TextUtils.isEmpty(branch.mobile)) {
				viewHolder.tv_mobile.setText(branch.mobile);
				viewHolder.mobile_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mobile_parent.setVisibility(View.GONE);
			}
			// 设置邮箱
			if (!TextUtils.isEmpty(branch.email)) {
				viewHolder.tv_email.setText(branch.email);
				viewHolder.email_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.email_parent.setVisibility(View.GONE);
			}
			// 设置链接
			if (!TextUtils.isEmpty(branch.url)) {
				viewHolder.tv_url.setText(branch.url);
				viewHolder.url_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.url_parent.setVisibility(View.GONE);
			}
			// 设置传真
			if (!TextUtils.isEmpty(branch.fax)) {
				viewHolder.tv_fax.setText(branch.fax);
				viewHolder.fax_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fax_parent.setVisibility(View.GONE);
			}
			// 设置邮政编码
			if (!TextUtils.isEmpty(branch.postcode)) {
				viewHolder.tv_postcode.setText(branch.postcode);
				viewHolder.postcode_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.postcode_parent.setVisibility(View.GONE);
			}

			// Values are read back from the row's text views; a field that is empty for this
			// branch has its section gone, and a gone view takes no taps, so its listener cannot
			// fire.
			final String title = viewHolder.tv_branch_name.getText()
					.toString().trim();
			final String email = viewHolder.tv_email.getText().toString()
					.trim();
			final String address = viewHolder.tv_address.getText().toString()
					.trim();
			final String tel = viewHolder.tv_tel.getText().toString().trim();
			final String mobile = viewHolder.tv_mobile.getText().toString()
					.trim();
			// Coordinates come from the model, since no view shows them.
			final String lon = branch.lng.trim();
			final String lat = branch.lat.trim();
			// Only the phone, address, mobile and email sections get listeners; contact, URL,
			// postcode and fax are display-only. Listeners are replaced on every bind, so a reused
			// row never acts on the previous branch.
			viewHolder.tel_parent
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(tel)) {
								// A tel: URI with ACTION_VIEW opens the dialer with the number
								// filled in, e.g. "tel:" + "0371-1234".
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("tel:" + tel));
								IntentHelper.startActivityWithAnim(getActivity(),
										intent);
							}
						}
					});

			viewHolder.address_parent
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Navigation needs the address and both coordinates; if any is empty
							// the tap does nothing.
							if (!TextUtils.isEmpty(address)
									&& !TextUtils.isEmpty(lat)
									&& !TextUtils.isEmpty(lon)) {
								Intent intent = new Intent(getActivity(),
										MapNavigationActivity.class);
								intent.putExtra("address", address);
								intent.putExtra("title", title);
								intent.putExtra("latitude", lat);
								intent.putExtra("longtitude", lon);
								IntentHelper.startActivityWithAnim(getActivity(),
										intent);
							}
						}
					});
			viewHolder.mobile_parent
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(mobile)) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("tel:" + mobile));
								IntentHelper.startActivityWithAnim(getActivity(),
										intent);
							}
						}
					});
			viewHolder.email_parent
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(email)) {
								// ACTION_SEND with text/plain and the address in EXTRA_EMAIL
								// prefills the recipient; the chooser lets the user pick the mail
								// app. It is started directly, not through IntentHelper.
								Intent emailIntent = new Intent(
										Intent.ACTION_SEND);
								emailIntent.setType("text/plain");
								String[] emailReciver = new String[] { email };
								emailIntent.putExtra(Intent.EXTRA_EMAIL,
										emailReciver);
								startActivity(Intent
										.createChooser(emailIntent,
												getResources()
														.getString(
																R.string.select_mail)));
							}
						}
					});

			return convertView;
		}

		/**
		 * One holder per inflated row, attached with setTag and recovered with getTag on reuse.
		 */
		public class ViewHolder {
			TextView tv_branch_name;
			public ImageView logo;
			View rl_logo;
			View tel_parent;
			TextView tv_tel;
			public View address_parent;
			TextView tv_address;
			public View contact_parent;
			TextView tv_contact;
			View mobile_parent;
			TextView tv_mobile;
			public View email_parent;
			public TextView tv_email;
			public View url_parent;
			TextView tv_url;
			public View postcode_parent;
			public TextView tv_postcode;
			public View fax_parent;
			public TextView tv_fax;
		}
	}
}
