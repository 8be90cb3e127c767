/*
 * Fills grid cells from ProductCenter items. getView inflates trade_supply_item only for new cells
 * and keeps their views in a ViewHolder tag. It then binds the name, price, id and picture again
 * on every call, loading pictures through AQuery.
 */
package com.veldania.souyue.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.model.ProductCenter;
import com.veldania.souyue.trade.ui.helper.ViewHolder;

/**
 * Product grid: picture, name and price. Each row's tag is a ViewHolder carrying the product id.
 */
public class SupplyAdapter extends CommonBaseAdapter<ProductCenter> {

	private final LayoutInflater mInflate;
	private final AQuery query;

	public SupplyAdapter(Context ctx) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its holder, so findViewById runs only for new cells.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.trade_supply_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_supply_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_supply_name);
			// tv_desc holds the price here.
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_supply_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductCenter product = getItem(position);
		// The holder's id is set on every bind, so the tag of a recycled cell names the product it
		// now shows.
		holder.id = product.id;
		holder.tv_title.setText(product.name);
		holder.tv_desc.setText(product.price);
		if (TextUtils.isEmpty(product.img)) {
			// A product without a picture gets the default drawable explicitly, so a recycled cell
			// does not keep the last product's image.
			holder.iv_pic.setImageResource(R.drawable.trade_img_def);
		} else {
			// The default drawable shows while the picture loads, and stays if it fails.
			query.id(holder.iv_pic).image(product.img, true, true, 0, R.drawable.trade_img_def);
		}
		return convertView;
	}
}
