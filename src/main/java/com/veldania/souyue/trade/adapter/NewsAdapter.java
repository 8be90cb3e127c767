/*
 * Binds NewsCenter items to list rows whose layout is fixed for the whole adapter by newsType, one
 * of the BrandNaviFragment.NewsType values. getView inflates the matching layout only when no row
 * is recycled and caches its views in a ViewHolder. Each bind then loads or clears the picture,
 * sets the title and, for the two text layouts, the description. The view lookups and the bindings
 * test the same types, so a holder field is read only for types that filled it.
 */
package com.veldania.souyue.trade.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.R;
import com.veldania.souyue.trade.fragment.BrandNaviFragment;
import com.veldania.souyue.trade.model.NewsCenter;
import com.veldania.souyue.trade.ui.helper.ViewHolder;

/**
 * 
 * 类名称：NewsAdapter
 * 类描述：新闻、展览、活动适配器
 */
public class NewsAdapter extends CommonBaseAdapter<NewsCenter> {

	private LayoutInflater mInflate;
	private String[] defaultColors = new String[] { "#BAF1FF", "#C9EA82",
			"#FFCBA4", "#BCCDFF", "#FFC9D9" };

	public final static int TOTAL_LINES = 4;
	private int[] defaultImages = new int[] { R.drawable.trade_nopic_01,
			R.drawable.trade_nopic_02, R.drawable.trade_nopic_03,
			R.drawable.trade_nopic_04, R.drawable.trade_nopic_05 };

	/**
	 * One AQuery built from the constructor's context serves every row's image load.
	 */
	protected AQuery query;
	protected int newsType;

	/**
	 * newsType never changes after construction, so a recycled convertView always has the layout
	 * this adapter inflates.
	 */
	public NewsAdapter(Context ctx, int newsType) {
		mInflate = LayoutInflater.from(ctx);
		this.query = new AQuery(ctx);
		this.newsType = newsType;
	}

	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		NewsCenter info = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			if (newsType == BrandNaviFragment.NewsType.PIC_TITLE.getValue()) {
				convertView = mInflate.inflate(R.layout.trade_news_list_item,
						parent, false);
				holder.iv_pic_parent = convertView
						.findViewById(R.id.iv_pic_parent);
			} else if (newsType == BrandNaviFragment.NewsType.TITLE_ONLY
					.getValue()) {
				convertView = mInflate.inflate(
						R.layout.trade_news_list_item_title, parent, false);
			} else if (newsType == BrandNaviFragment.NewsType.PIC_ONLY
					.getValue()) {
				convertView = mInflate.inflate(R.layout.trade_news_list_item_pic, parent, false);
				holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_travel_img);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_travel_time);
			} else if (newsType == BrandNaviFragment.NewsType.GRID_PIC2.getValue()) {
				convertView = mInflate.inflate(R.layout.trade_news_list_item_pic2, parent, false);
				holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_travel_img);
			} else if (newsType == BrandNaviFragment.NewsType.GRID_PIC3.getValue()) {
				convertView = mInflate.inflate(R.layout.trade_news_list_item_pic3, parent, false);
				holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_travel_img);
			}

			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_news_title);

			// Only the PIC_TITLE and TITLE_ONLY layouts have a description view. The binding below
			// checks the same two types before using tv_desc.
			if (newsType == BrandNaviFragment.NewsType.PIC_TITLE.getValue()
					|| newsType == BrandNaviFragment.NewsType.TITLE_ONLY
							.getValue()) {
				holder.tv_desc = (TextView) convertView
						.findViewById(R.id.tv_news_desc);
			}

			// The TITLE_ONLY layout has no image; every other type looks up iv_pic.
			if (newsType != BrandNaviFragment.NewsType.TITLE_ONLY.getValue()) {
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (newsType != BrandNaviFragment.NewsType.TITLE_ONLY.getValue()) {
			// An iurl of three characters or fewer counts as no image: a recycled row's picture is
			// cleared, and the picture's parent gets the default color.
			if (TextUtils.isEmpty(info.iurl) || info.iurl.length() <= 3) {
				query.id(holder.iv_pic).clear();
				// 资源 id 需先解析成颜色值再设置背景
				int defaultColor = convertView.getResources().getColor(
						R.color.brand_pic_default_color);
				// PIC_TITLE keeps its picture background in iv_pic_parent; PIC_ONLY, GRID_PIC2 and
				// GRID_PIC3 keep it in ll_parent.
				if (newsType == BrandNaviFragment.NewsType.PIC_TITLE.getValue()) {
					holder.iv_pic_parent
							.setBackgroundColor(defaultColor);
				}else {
					holder.ll_parent.setBackgroundColor(defaultColor);
				}

			}else
			{
				// Memory and file caching on, no target width or fallback resource, and a fade-in
				// once the image arrives.
				query.id(holder.iv_pic).image(info.iurl,
						true, true, 0, 0, null, AQuery.FADE_IN);
				if (newsType == BrandNaviFragment.NewsType.PIC_TITLE.getValue()) {
					// A loaded picture gets a white backdrop, replacing any default color a
					// recycled row still had.
					holder.iv_pic_parent.setBackgroundColor(Color.WHITE);
				}else {
					holder.ll_parent.setBackgroundColor(Color.WHITE);
				}
				
			}
		}

		if (newsType == BrandNaviFragment.NewsType.PIC_ONLY.getValue()) {
			// Only the PIC_ONLY layout looked up tv_time, so only that type sets it.
			holder.tv_time.setText(info.ctime);
		}

		if (!TextUtils.isEmpty(info.tit)) {
			// The title is parsed as HTML so tags render as styled text; an empty or null title
			// sets empty text so a reused row shows nothing stale.
			holder.tv_title.setText(Html.fromHtml(info.tit));
		} else {
			holder.tv_title.setText("");
		}

		if (newsType == BrandNaviFragment.NewsType.PIC_TITLE.getValue()
				|| newsType == BrandNaviFragment.NewsType.TITLE_ONLY.getValue()) {
			if (!TextUtils.isEmpty(info.desc)) {
				holder.tv_desc.setText(Html.fromHtml(info.desc));
			} else {
				holder.tv_desc.setText("");
			}
		}

		// Rewritten on every bind, so a reused row always carries the id of its current item.
		holder.id = info.id;

		return convertView;
	}
}
