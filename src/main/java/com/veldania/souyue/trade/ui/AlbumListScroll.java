/*
 * Shows an album's images as a two-column waterfall inside a ScrollView, fetching them page by
 * page. loadOrHistoryData(Album) resets all state through init and setup, then requests one page
 * of pageCount images for the album id. The callback reads the total and the list and queues one
 * AddItemThread per image on a single-thread executor. Each task gets its bitmap from the memory
 * cache, a file on external storage or the network, builds a FlowingView and posts it to
 * AddItemHandler, which appends it to the shortest column. Lifting a finger schedules
 * DelayHandler, which requests the next page when the view is near the bottom and more images
 * remain.
 */
package com.veldania.souyue.trade.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.trade.model.Album;
import com.veldania.souyue.trade.model.Image;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.utils.LogDebugUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListScroll extends ScrollView implements ILoadData {

	private LinearLayout containerLayout;
	private int colCount;
	/**
	 * Running sum of view heights per column, indexed like colLayoutArray. addItem grows it, and
	 * only init resets it.
	 */
	private int[] colHeight;
	private ArrayList<LinearLayout> colLayoutArray;
	private int colWidth;
	private AQuery aquery;
	private DelayHandler delayHandler;
	private AddItemHandler addItemHandler;
	private ImageLoader imageLoader;

	private Album album;
	/**
	 * Each waterfall keeps its own paging. init resets currentPage but not imgTotal.
	 */
	private int currentPage = 1;
	private int imgTotal;
	private int pageCount;
	private int capacity;
	public static final String ALBUM_SCROLL_TAG = "albumscroll";

	public ExecutorService executorService;

	public LoadFinishListener listener;

	public OnScrollPullUpListener onScrollPullUpListener;
	/**
	 * Set by DelayHandler before a next-page request and cleared by the callback. DelayHandler
	 * checks it, so a second pull-up cannot request another page while one is pending.
	 */
	public boolean isLoadingNextPage = false;

	/**
	 * A null argument is ignored and the earlier listener stays. It must be set before any load,
	 * because the callback calls it without a null check.
	 */
	public void setLoadFinishListener(LoadFinishListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	public interface LoadFinishListener {
		void onLoadFinish(boolean isLoadSuccess);
	}

	/**
	 * Stored only once a load-finish listener is set.
	 */
	public void setScrollPullUpListener(OnScrollPullUpListener onScrollPullUpListener) {
		if (listener != null) {
			this.onScrollPullUpListener = onScrollPullUpListener;
		}
	}

	/* 接口回调：滑动到底部需要加载下一页时 **/
	public interface OnScrollPullUpListener {
		public abstract void onScrollPullUp();
	}

	private Context context;

	public AlbumListScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AlbumListScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AlbumListScroll(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Runs at the start of every album load. It hides the view until a page with images arrives,
	 * replaces both handlers so views still in flight from an earlier load are dropped, and
	 * rebuilds the columns. New Handlers bind to the calling thread's looper, and addItem changes
	 * views through them, so the caller needs to be on the UI thread.
	 */
	private void init() {
		setVisibility(View.GONE);
		aquery = new AQuery(getContext());
		imageLoader = ImageLoader.getInstance();
		delayHandler = new DelayHandler(this);
		addItemHandler = new AddItemHandler(this);
		colCount = 2;
		pageCount = 10;
		capacity = 10000;
		// For example, a 1080-pixel-wide screen gives 540 per column. The same width is the decode
		// target for every bitmap.
		colWidth = getResources().getDisplayMetrics().widthPixels / colCount;
		colHeight = new int[colCount];
		colLayoutArray = new ArrayList<LinearLayout>();
		currentPage = 1;
		album = new Album();
		setup();
	}

	/**
	 * Requests page currentPage. DelayHandler raises currentPage before calling this for the next
	 * page.
	 */
	@Override
	public void loadOrHistoryData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", album.getId() + "");
		map.put("p", currentPage + "");
		map.put("cn", pageCount + "");
		AQueryHelper.loadOrHistoryData(aquery,
				TradeUrlConfig.buildUrl(TradeUrlConfig.IMG_LIST_URL, map), this,
				false);

	}

	/**
	 * init runs first because it puts a fresh Album into the field. The given album replaces it
	 * afterwards, so the request carries that album's id.
	 */
	public void loadOrHistoryData(Album album) {
		init();
		this.album = album;
		loadOrHistoryData();
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache,
			AjaxStatus status) {

		// Each page gets its own single-thread executor, shut down once the page's images are
		// queued. Images of one page are fetched in list order, so their views are added in that
		// order, but executors of different pages can run at the same time.
		executorService = Executors.newSingleThreadExecutor();

		if (status.getCode() == HttpURLConnection.HTTP_OK) {
			boolean isLoadSuccess = true;
			try {
				String json = TradeFileUtils.readDataFromFile(cache);
				JSONObject jsonObject = new JSONObject(json);
				int ttl = jsonObject.getInt("ttl");
				// A ttl of zero or less adds nothing and keeps the view hidden. It fails the load
				// only on the first page.
				if (ttl > 0) {
					album.setTtl(ttl);
					imgTotal = album.getTtl();

					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);

						Image image = new Image(obj.getInt("id"),
								obj.getString("iurl"), obj.getString("tit"),
								obj.getString("desc"), obj.getInt("x"),
								obj.getInt("y"));
						// One-based position across pages. For page 3, i 4 and pageCount 10 this
						// gives 2 × 10 + 4 + 1 = 25.
						image.setIndex((currentPage - 1) * pageCount + i + 1);

						executorService.execute(new AddItemThread(album, image));
					}

					setVisibility(View.VISIBLE);
				} else {
					if (currentPage == 1) {
						isLoadSuccess = false;
					}
				}
			} catch (Exception e) {
				LogDebugUtil.v("JSON", e.toString());
				// A broken reply fails the first page, as an empty one does.
				if (currentPage == 1) {
					isLoadSuccess = false;
				}
			} finally {
				// Runs after a parse exception too, so listener must be non-null.
				listener.onLoadFinish(isLoadSuccess);
				isLoadingNextPage = false;
				executorService.shutdown();
			}
		} else {
			// A failed page fails the load only when it is the first; a later one is asked for
			// again at the next pull-up, and the pictures shown stay.
			listener.onLoadFinish(currentPage > 1);
			if (currentPage > 1) {
				currentPage--;
			}
			isLoadingNextPage = false;
		}
	}

	/**
	 * Expects colLayoutArray to be empty and colWidth to be set, as init leaves them, so each
	 * column view lines up with its index in colHeight.
	 */
	public void setup() {
		removeAllViews();
		containerLayout = new LinearLayout(getContext());
		containerLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(containerLayout, containerParam);

		for (int i = 0; i < colCount; i++) {
			LinearLayout colLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams colParam = new LinearLayout.LayoutParams(
					colWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			colLayout.setPadding(4, 4, 4, 4);
			colLayout.setOrientation(LinearLayout.VERTICAL);
			containerLayout.addView(colLayout, colParam);
			colLayoutArray.add(colLayout);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The bottom check runs 200 ms after the finger lifts and reads the scroll position at
			// that time. The event still goes to ScrollView, so scrolling keeps working.
			delayHandler.sendMessageDelayed(delayHandler.obtainMessage(), 200);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private class AddItemThread implements Runnable {

		private Album mAlbum;
		private Image mImage;
		// The handler of the load that queued this image; init replaces it.
		private AddItemHandler mHandler = addItemHandler;

		public AddItemThread(Album album, Image image) {
			mAlbum = album;
			mImage = image;
		}

		@Override
		public void run() {
			// Fetching and building the view happen on the executor thread. The view is handed
			// through the handler of its load, so addItem runs on the looper of the thread that
			// ran init.
			Bitmap bmp = loadImage(mImage.getUrl());
			FlowingView flowingView = new FlowingView(context, colWidth,
					mAlbum, mImage);
			flowingView.setImgUrl(mImage.getUrl());
			flowingView.setImageBmp(bmp);
			flowingView.loadImage();
			mHandler.sendMessage(mHandler.obtainMessage(0, flowingView));
		}
	}

	/**
	 * A message with what 0 carries a FlowingView; other codes are ignored.
	 */
	private static class AddItemHandler extends Handler {

		private WeakReference<AlbumListScroll> albumListScrollWR;
		private AlbumListScroll albumListScroll;

		public AddItemHandler(AlbumListScroll view) {
			albumListScrollWR = new WeakReference<AlbumListScroll>(view);
			albumListScroll = albumListScrollWR.get();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A view of an earlier load would land in the columns that init has cleared.
				if (albumListScroll.addItemHandler == this) {
					FlowingView flowingView = (FlowingView) msg.obj;
					albumListScroll.addItem(flowingView);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Treats every message as a bottom check. Its only messages come from onTouchEvent.
	 */
	private static class DelayHandler extends Handler {

		private WeakReference<AlbumListScroll> scWR;
		private AlbumListScroll sc;

		public DelayHandler(AlbumListScroll view) {
			scWR = new WeakReference<AlbumListScroll>(view);
			sc = scWR.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// "Near the bottom" means within 20 pixels of the tallest column. For example, scrollY
			// 1500 plus height 800 is 2300, which passes for a tallest column of 2310 because 2300
			// ≥ 2290.
			if (sc.getScrollY() + sc.getHeight() >= sc.getMaxColHeight() - 20) {
				// More pages exist while imgTotal reaches the number of images requested so far.
				// With a ttl of 25 and pageCount 10, page 2 gives 25 ≥ 20 and page 3 is requested;
				// page 3 gives 25 ≥ 30, which is false, so paging stops.
				if (sc.imgTotal >= sc.pageCount * sc.currentPage && !sc.isLoadingNextPage) {
					sc.isLoadingNextPage = true;
					sc.currentPage++;
					// Called without a null check, so the pull-up listener has to be set. Its
					// setter stores it only after a load-finish listener exists.
					sc.onScrollPullUpListener.onScrollPullUp();
					sc.loadOrHistoryData();
				}
			}

			if (sc.getScrollY() == 0) {
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Adds the view to the shortest column, the first one on a tie, and passes the column's new
	 * total height to the view as its foot height. For example, heights 500 and 320 put the view
	 * in column 1.
	 */
	private void addItem(FlowingView flowingView) {
		int colIndex = getMinHeightColIndex();
		colLayoutArray.get(colIndex).addView(flowingView);
		colHeight[colIndex] += flowingView.getViewHeight();
		flowingView.setFootHeight(colHeight[colIndex]);
	}

	/**
	 * Starts from column 0, so it relies on init having created columns; init creates two.
	 */
	private int getMaxColHeight() {
		int maxHeight = colHeight[0];
		for (int i = 1; i < colHeight.length; i++) {
			if (colHeight[i] > maxHeight) {
				maxHeight = colHeight[i];
			}
		}
		return maxHeight;
	}

	private int getMinHeightColIndex() {
		int index = 0;
		for (int i = 1; i < colHeight.length; i++) {
			if (colHeight[i] < colHeight[index]) {
				index = i;
			}
		}
		return index;
	}

	private boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * <br>
	 * 功能简述:获取图片方法，依次从内存缓存、本地文件、网络获取 <br>
	 * 
	 * @param url
	 */
	private Bitmap loadImage(String url) {

		// Checks the memory cache first, then the file named by getImagePath, then the network. A
		// file hit is decoded to colWidth and cached. If the file exists but cannot be decoded,
		// the result is null and no download is tried.
		if (url == null) {
			return null;
		}

		Bitmap bitmap = imageLoader.getBitmapFromMemoryCache(url);

		if (bitmap == null) {

			File file = new File(getImagePath(url));

			if (file.exists() == false) {

				bitmap = downloadImage(url);

			} else {

				bitmap = ImageLoader.decodeSampledBitmapFromResource(
						file.getPath(), colWidth);

				if (bitmap != null) {
					imageLoader.addBitmapToMemoryCache(url, bitmap);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Streams the body to the file in 1024-byte chunks, but only on HTTP 200, with five-second
	 * connect and read timeouts. Any other status leaves file null, so null is returned.
	 */
	private Bitmap downloadImage(String urlString) {
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		File file = null;
		HttpURLConnection connection = null;
		try {
			final URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET"); // 设置请求方法为GET

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedInputStream(connection.getInputStream());
				file = new File(getImagePath(urlString));
				out = new BufferedOutputStream(new FileOutputStream(file));
				byte[] b = new byte[1024];
				int len = 0;
				while (true) {
					len = in.read(b);
					if (len == -1) {
						break;
					}
					out.write(b, 0, len);
					out.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(ALBUM_SCROLL_TAG, e.getMessage());
			Log.e(ALBUM_SCROLL_TAG, "error imageUlr=" + urlString);
			// A broken-off download leaves no partial file to be found later.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap = null;
		// file is null after a non-200 status or a failure, so only a completed download is
		// decoded and cached under its URL.
		if (file != null) {
			bitmap = ImageLoader.decodeSampledBitmapFromResource(
					file.getPath(), colWidth);
			if (bitmap != null) {
				imageLoader.addBitmapToMemoryCache(urlString, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * On 200 the open stream is returned and the connection stays open for the caller to close.
	 * Otherwise it returns null, and exceptions are printed and swallowed.
	 */
	public InputStream getImageStream(String path) {
		InputStream in = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				in = conn.getInputStream();
				return in;
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		// HttpURLConnection's getInputStream throws an IOException for error statuses, so those
		// reach the caller as exceptions. The null return is left for other non-200 codes.
		InputStream inputStream = conn.getInputStream();
		if (conn.getResponseCode() == 200) {
			return readStream(inputStream);
		}
		conn.disconnect();
		return null;
	}

	/**
	 * Reads to the end and closes both streams; the input stream is closed on an IOException too,
	 * and the bytes read so far are returned.
	 */
	public byte[] readStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.toByteArray();
	}

	/**
	 * Creates the directory when it is absent. The file name is the text after the last slash, so
	 * "a/b/1.jpg" maps to "PhotoWallFalls/1.jpg" under external storage, and two URLs ending in
	 * the same name share one file.
	 */
	private String getImagePath(String url) {
		int lastSlashIndex = url.lastIndexOf("/");
		String imageName = url.substring(lastSlashIndex + 1);
		String imageDir = Environment.getExternalStorageDirectory().getPath()
				+ "/PhotoWallFalls/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return imageDir + imageName;
	}

}
