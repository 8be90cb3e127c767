/*
 * Shows one picture as a white tile of fixed width whose height follows the picture's aspect
 * ratio, and opens AlbumPictureActivity for that picture when tapped. The caller sets the asset
 * path with setImgUrl; reload decodes that asset on a background thread and then triggers a
 * redraw. loadImage must run after a bitmap is present, because only it computes height and the
 * drawing rect, and until then onMeasure reports a height of 0 and onDraw paints plain white.
 * recycle clears the bitmap field at once and releases the pixels on a worker thread.
 */
package com.veldania.souyue.trade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.veldania.souyue.trade.activity.AlbumPictureActivity;
import com.veldania.souyue.trade.model.Album;
import com.veldania.souyue.trade.model.Image;
import com.veldania.souyue.trade.ui.helper.IntentHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流式布局view
 */
public class FlowingView extends View implements View.OnClickListener , View.OnLongClickListener {
	/** 当前ImageView索引  */
	private int index;
	/** 显示图片的原始地址 */
	private String imgUrl;
	/** 图片的Bitmap对象 */
	private Bitmap imageBmp;
	/** 当前view的宽度 */
	private int width;
	/** 当前View的高度 */
	private int height;
	/** 画图用的坐标处理 */
	private Rect rect;
	/** 画笔 */
	private Paint paint;
	private Context context;
	
	/**
	 * Placeholder objects; the constructor replaces both with the caller's album and image.
	 */
	private Album album = new Album();
	private Image image = new Image();
	
	
	/**
	 * Intent extra keys read by the picture page; goImg passes every value under them as a String.
	 */
	public static final String PARAM_NAME_ALBUMID = "albumid";
	public static final String PARAM_NAME_COUNT = "count";
	public static final String PARAM_NAME_ADDRESS = "address";
	public static final String PARAM_NAME_DESC = "desc";
	public static final String PARAM_NAME_ID = "id";
	public static final String PARAM_NAME_LNG = "lng";
	public static final String PARAM_NAME_LAT = "lat";
	public static final String PARAM_NAME_INDEX = "index";
	/** 图片的底部距离 */
	private int footHeight;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param wid width
	 */
	public FlowingView(Context context, int wid,Album album, Image image) {
		super(context);
		this.context = context;
		// The index is copied once here, so later changes to the Image's index do not update this
		// field.
		this.index = image.getIndex();
		this.width = wid;
		this.album = album;
		this.image = image;
		init();
	}
	
	/**
	 * 初始化view
	 */
	private void init() {
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored. The size is always width by height, which stays
		// 0 tall until loadImage has run with a bitmap.
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// Until a bitmap is decoded and loadImage has built rect, the tile stays plain white.
		if (imageBmp != null && rect != null)
			canvas.drawBitmap(imageBmp, null, rect, paint);
		super.onDraw(canvas);
	}
	
	/**
	 * 载入图片
	 */
	public void loadImage() {
		if (imageBmp != null) {
			int bmpWidth = imageBmp.getWidth();
			int bmpHeight = imageBmp.getHeight();
			// Keeps the aspect ratio using integer math. For example, width 300 with a 600x400
			// bitmap gives 300*400/600 = 200.
			height = width * bmpHeight / bmpWidth;
			// Leaves a 4 px margin on the right and 8 px at the bottom, so the example above draws
			// into 296x192.
			rect = new Rect(0, 0, width - 4, height - 8);
		}
	}
	
	/**
	 * 重载载图片
	 */
	public void reload() {
		// Only decodes when no bitmap is held. It does not call loadImage, so height and rect keep
		// their earlier values.
		if (imageBmp == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// imgUrl is opened as an asset path. If opening fails, the stack trace is
						// printed and imageBmp stays null.
						InputStream inStream = FlowingView.this.getContext().getAssets().open(imgUrl);
						imageBmp = BitmapFactory.decodeStream(inStream);
						inStream.close();
						// postInvalidate is used because this runs off the UI thread.
						FlowingView.this.postInvalidate();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 处回收图片
	 */
	public void recycle() {
		final Bitmap bmp = imageBmp;
		if (bmp != null && !bmp.isRecycled()) {
			// The field is cleared before the worker recycles the bitmap, so onDraw skips it and
			// a second call finds nothing to recycle; reload can decode it again.
			imageBmp = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					bmp.recycle();
					FlowingView.this.postInvalidate();
				}
			}).start();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so it does not also open the picture page.
		return true;
	}

	@Override
	public void onClick(View v) {
		goImg();
	}
	
	
	private void goImg() {
		Intent cIntent = new Intent(context, AlbumPictureActivity.class);	
		
		cIntent.putExtra(PARAM_NAME_ALBUMID, String.valueOf(album.getId()));
		cIntent.putExtra(PARAM_NAME_COUNT, String.valueOf(album.getTtl()));
		cIntent.putExtra(PARAM_NAME_ADDRESS, album.getAddress());
		cIntent.putExtra(PARAM_NAME_DESC, image.getDesc());
		cIntent.putExtra(PARAM_NAME_ID, String.valueOf(image.getId()));
		cIntent.putExtra(PARAM_NAME_LNG, String.valueOf(album.getLng()));
		cIntent.putExtra(PARAM_NAME_LAT, String.valueOf(album.getLat()));
		cIntent.putExtra(PARAM_NAME_INDEX, String.valueOf(image.getIndex()));
		// The view must be built with an Activity context, because of this cast. The request code
		// is 0.
		IntentHelper.startActivityForResultWithAnim((Activity)context, cIntent,0);
		
	}
	
	/**
	 * 得到当前View的高度
	 * @return int 当前View的高度
	 */
	public int getViewHeight() {
		return height;
	}
	
	/**
	 * set Image URL
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * get Image URL
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * get bitmap
	 * @return the imageBmp
	 */
	public Bitmap getImageBmp() {
		return imageBmp;
	}

	/**
	 * set bitmap  
	 * @param imageBmp the imageBmp to set
	 */
	public void setImageBmp(Bitmap imageBmp) {
		this.imageBmp = imageBmp;
	}

	/**
	 * get foot height
	 * @return the footHeight
	 */
	public int getFootHeight() {
		return footHeight;
	}

	/**
	 * set foot height
	 * @param footHeight the footHeight to set
	 */
	public void setFootHeight(int footHeight) {
		this.footHeight = footHeight;
	}
	
	
	
	
}
