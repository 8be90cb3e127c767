/*
 * Backs the slide menu's list of LeftMenuCate entries. setData replaces the list contents, and
 * getView inflates a row once, caches its title view in a private holder and picks which field to
 * show from type. type comes from the constructor and is forced to TYPE_SUPPLY when setData gets
 * an empty mkd_id.
 */
package com.veldania.souyue.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.util.TradeStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SlideMenuBarAdapter
 * @Description: 主页面左上角滑动菜单
 */
public class SlideMenuBarAdapter extends CommonBaseAdapter<LeftMenuCate> {

	public static final int TYPE_SUPPLY = 0;
	/**
	 * TYPE_CONATCT and TYPE_INQUIRY share the value 1, so either one selects the ClassName branch
	 * in getView.
	 */
	public static final int TYPE_CONATCT = 1;
	public static final int TYPE_INQUIRY = 1;
	public int selectedPosition;

	/**
	 * @Fields type 0-供求，1-商圈
	 */
	private int type = 0;

	private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();

	private Context context;

	public SlideMenuBarAdapter(Context ctx, int type) {
		this.context = ctx;
		this.type = type;
	}

	/**
	 * The entries are copied into the adapter's own list, so later changes to catesList are not
	 * seen; this method does not notify the list view.
	 */
	public void setData(List<LeftMenuCate> catesList, String mkd_id) {
		cates.clear();
		if (TextUtils.isEmpty(mkd_id))
			this.type = TYPE_SUPPLY;

		cates.addAll(catesList);
	}

	public List<LeftMenuCate> getData() {
		return cates;

	}

	@Override
	public int getCount() {
		return cates.size();
	}

	@Override
	public LeftMenuCate getItem(int position) {
		return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.trade_home_top_bar_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.navi_title);
			holder.view_separate = convertView.findViewById(R.id.view_separate);
			convertView.setTag(holder);

		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (type == TYPE_SUPPLY) {
			// Supply entries show name passed through TradeStringUtil.subStr with a limit of 10;
			// other types show the field unchanged.
			holder.tv_title
					.setText(TradeStringUtil.subStr(cates.get(position).name, 10));
		} else if (type == TYPE_CONATCT) {
			holder.tv_title.setText(cates.get(position).ClassName);
		} else {
			holder.tv_title.setText(cates.get(position).name);
		}
		return convertView;
	}

	private class ViewHolder {
		View view_separate;
		TextView tv_title;
	}

	public void setSelected(int position) {
		// -1 maps to 0, so the first row is selected when no position is given.
		if (position == -1) {
			selectedPosition = 0;
		} else {
			selectedPosition = position;
		}
	}

}
