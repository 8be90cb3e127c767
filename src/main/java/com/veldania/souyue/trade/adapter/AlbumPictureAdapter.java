package com.veldania.souyue.trade.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.trade.model.Image;
import com.veldania.souyue.trade.ui.SubModulePictureTilteBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名称：AlbumPictureAdapter
 * 类描述：ViewPager的适配器
 */
public class AlbumPictureAdapter extends PagerAdapter {
	/**
	 * One ImageView per page, created once and reused for the adapter's lifetime.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();

	private Button btn_location;

	private List<Image> imgList;
	private TextView picture_tv;
	private TextView picture_detail_tv;
	private TextView picture_detail_intro_tv;
	private Context context;
	private AQuery query;
	private String count;
	private int screenWidth;
	private int iheight;
	private SubModulePictureTilteBar titleBar;

	private boolean haslocation = true;

	public void setHaslocation(boolean haslocation) {
		this.haslocation = haslocation;
	}

	public void setTitleBar(SubModulePictureTilteBar titleBar) {
		this.titleBar = titleBar;
	}

	/**
	 * @param iheight
	 *            the iheight to set
	 */
	public void setIheight(int iheight) {
		this.iheight = iheight;
	}

	/**
	 * @param screenWidth
	 *            the screenWidth to set
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * @param btn_location
	 *            the btn_location to set
	 */
	public void setBtn_location(Button btn_location) {
		this.btn_location = btn_location;
	}

	/**
	 * @param picture_tv
	 *            the picture_tv to set
	 */
	public void setPicture_tv(TextView picture_tv) {
		this.picture_tv = picture_tv;
	}

	/**
	 * @param picture_detail_tv
	 *            the picture_detail_tv to set
	 */
	public void setPicture_detail_tv(TextView picture_detail_tv) {
		this.picture_detail_tv = picture_detail_tv;
	}

	/**
	 * @param picture_detail_intro_tv
	 *            the picture_detail_intro_tv to set
	 */
	public void setPicture_detail_intro_tv(TextView picture_detail_intro_tv) {
		this.picture_detail_intro_tv = picture_detail_intro_tv;
	}

	/**
	 * @param imgList
	 *            the imgList to set
	 */
	public void setImgList(List<Image> imgList) {
		this.imgList = imgList;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @param query
	 *            the query to set
	 */
	public void setQuery(AQuery query) {
		this.query = query;
	}

	/**
	 * 
	 * @Title: setCount
	 * @Description: 设置图片个数
	 * @return void
	 */
	public void setCount(String count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		// The count string must be set before the pager asks for it. A null or non-numeric value
		// throws NumberFormatException.
		return Integer.parseInt(count);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Views are built only on the first call, so the count at that moment fixes how many
		// exist.
		addImageView(getCount());
		// Positions wrap with modulo, so the image list may be shorter than count. With 3 images,
		// position 4 shows 4 % 3 = 1, the second image.
		query.id(list.get(position % list.size())).image(
				imgList.get(position % imgList.size()).getUrl(), true, true);

		// destroyItem removes nothing, so a page view may still be attached. It is added only when
		// it has no parent, because adding an attached view throws.
		if (list.get(position % list.size()).getParent() == null) {
			((ViewPager) container).addView(list.get(position % list.size()), 0);
		}
		return list.get(position % list.size());
	}

	/**
	 * 
	 * @Title: addImageView
	 * @Description: 添加图片
	 * @return void
	 */
	public void addImageView(int count) {
		// Runs only while the list is empty. Later calls with another count change nothing.
		if (list.size() <= 0) {
			for (int i = 0; i < count; i++) {
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				list.add(iv);
				// 更换图片的显示状态
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeVisiblity();
					}
				});
			}
		}
	}

	/**
	 * 
	 * @Title: changeVisiblity
	 * @Description: 判断VISIBLE,GONE,INVISIBLE提升用户体验
	 * @return void
	 */
	public void changeVisiblity() {
		// The title bar's state drives the toggle. INVISIBLE keeps each view's space, so the
		// layout does not shift when tapped.
		if (titleBar.getVisibility() == View.VISIBLE) {
			picture_detail_tv.setVisibility(View.INVISIBLE);
			picture_detail_intro_tv.setVisibility(View.INVISIBLE);
			picture_tv.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
		} else {
			// The location text is shown only when haslocation is set, while the other texts
			// always return.
			if (haslocation) {
				picture_tv.setVisibility(View.VISIBLE);
			}
			picture_detail_tv.setVisibility(View.VISIBLE);
			picture_detail_intro_tv.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @Title: zoomImage
	 * @Description: 缩放图片
	 * @param bgfull
	 * @param newWidth
	 * @param newHeight
	 * @return Bitmap
	 */
	public Bitmap zoomImage(Bitmap bgfull, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgfull.getWidth();
		float height = bgfull.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The whole bitmap is scaled, so the result is newWidth x newHeight whatever iheight is.
		return Bitmap.createBitmap(bgfull, 0, 0, (int) width, (int) height,
				matrix, true);
	}
}
