/*
 * Robolectric tests of the album screens against the local ContentServer. They cover the waterfall
 * list with pull-to-refresh and paging, the picture pager with its download button, the jump to
 * map navigation, and a few units for zooming, recycling and the picture file cache. Screens are
 * built from the extras a caller would pass. Waits poll through ScreenCase's waitUntil and
 * waitForText. ContentServer.setFailing and setCutting switch the server's behaviour on and off
 * around single steps.
 */
package com.veldania.souyue.trade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.souyue.R;
import com.veldania.souyue.stubserver.ContentServer;
import com.veldania.souyue.trade.adapter.AlbumPictureAdapter;
import com.veldania.souyue.trade.fragment.AlbumListFragment;
import com.veldania.souyue.trade.model.Album;
import com.veldania.souyue.trade.model.Image;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.AlbumListScroll;
import com.veldania.souyue.trade.ui.FlowingView;
import com.veldania.souyue.trade.ui.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An album's waterfall and its picture pager, opened as the home page's bridge opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends ScreenCase {

	private static AlbumListActivity album(String id) {
		// The index 0 int and the album id as a string are the extras the screen is opened with.
		Intent i = new Intent().putExtra("index", 0).putExtra("id", id);
		return Robolectric.buildActivity(AlbumListActivity.class, i).setup().get();
	}

	private static void pullUp(AlbumListScroll w) {
		// Scrolls far past the end (100000 px) so the view sits at its bottom, sends an ACTION_UP
		// as a lifted finger would, then settles for 300 ms.
		w.scrollTo(0, 100000);
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		settle(300);
	}

	@Test
	public void theWaterfallPagesAtTheBottomAndOpensThePicturePager() throws Exception {
		// The total comes from the ttl field of the list answer for album 1, so the test follows
		// the data file rather than a fixed number.
		int total = get(TradeUrlConfig.IMG_LIST_URL + "?id=1").getInt("ttl");
		AlbumListActivity a = album("1");
		AlbumListScroll waterfall = (AlbumListScroll) a.findViewById(R.id.waterfall);
		// The first page holds 10 pictures; the second page must bring the count up to ttl.
		waitUntil("first page", pictures(waterfall, 10));
		// A pull down at the top reloads the album (after the fragment's 2 s pause).
		final View refresh = a.findViewById(R.id.refresh_root);
		drag(refresh, 100, 50, 0, 600);
		waitForText(refresh, "正在刷新");
		// Moves the looper clock 2 s forward instead of sleeping, so the delayed reload runs at
		// once.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitUntil("reloaded", new Check() {
			@Override
			public boolean ok() {
				return !texts(refresh).contains("正在刷新");
			}
		});
		waitUntil("first page again", pictures(waterfall, 10));
		pullUp(waterfall);
		waitUntil("second page", pictures(waterfall, total));
		((ViewGroup) ((ViewGroup) waterfall.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		Intent next = assertStarted(a, AlbumPictureActivity.class, "index", "1");
		AlbumPictureActivity p = Robolectric.buildActivity(AlbumPictureActivity.class, next).setup().get();
		View bar = p.findViewById(R.id.travel_album_picture_titlebar);
		waitForText(bar, "1/" + total);
		waitForText(p.findViewById(R.id.travel_album_picture_detail_tv), "清晨茶园（1）");
		// A 250 px drag to the left moves the pager on by one, so the title bar reads 2/ttl.
		drag(p.findViewById(R.id.travel_album_picture_viewpager), 280, 200, -250, 0);
		waitForText(bar, "2/" + total);
		// The device has its storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// While the server fails, the download toasts its failure. Once the server answers, the
		// next tap saves the file. A third tap is checked without waiting, because its toast
		// appears at once.
		ContentServer.setFailing(true);
		p.findViewById(R.id.travel_picture_title_rightimg).performClick();
		waitUntil("the download failed", () -> "下载图片失败！".equals(ShadowToast.getTextOfLatestToast()));
		ContentServer.setFailing(false);
		p.findViewById(R.id.travel_picture_title_rightimg).performClick();
		waitUntil("the picture saved", new Check() {
			@Override
			public boolean ok() {
				return "下载图片成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		p.findViewById(R.id.travel_picture_title_rightimg).performClick();
		assertEquals("图片已存在！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLocationTextOpensTheWayThere() {
		Intent i = new Intent().putExtra("albumid", "1").putExtra("id", "101").putExtra("count", "12")
				.putExtra("index", "1").putExtra("lat", "30.2741").putExtra("lng", "120.1551");
		AlbumPictureActivity p = Robolectric.buildActivity(AlbumPictureActivity.class, i).setup().get();
		p.findViewById(R.id.travel_album_picture_tv).performClick();
		assertStarted(p, MapNavigationActivity.class, "longtitude", "120.1551");
	}

	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		int total = get(TradeUrlConfig.IMG_LIST_URL + "?id=1").getInt("ttl");
		AlbumListActivity a = album("1");
		AlbumListScroll w = (AlbumListScroll) a.findViewById(R.id.waterfall);
		waitUntil("first page", pictures(w, 10));
		ContentServer.setFailing(true);
		pullUp(w);
		// isLoadingNextPage turning false marks the end of the failed request. The footer must
		// then be GONE, and the next pull must fetch the page again up to ttl.
		waitUntil("the failed page", () -> !w.isLoadingNextPage);
		assertEquals(View.GONE, a.findViewById(R.id.album_footer).getVisibility());
		ContentServer.setFailing(false);
		pullUp(w);
		waitUntil("second page", pictures(w, total));
	}

	@Test
	public void aReloadDropsThePicturesOfTheLoadBefore() throws Exception {
		AlbumListActivity a = album("1");
		AlbumListScroll w = (AlbumListScroll) a.findViewById(R.id.waterfall);
		// Only up to the first load's list: its pictures are fetched, not yet shown.
		for (long end = System.currentTimeMillis() + 10000; w.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(300);
		((AlbumListFragment) a.getSupportFragmentManager().findFragmentById(R.id.news_frag)).notifyGetData();
		waitUntil("reloaded", pictures(w, 10));
		settle(300);
		assertTrue(pictures(w, 10).ok());
	}

	@Test
	public void aBrokenOffPictureLeavesNoFile() throws Exception {
		// The name must match ImageLoader's private static field, or getDeclaredField throws
		// NoSuchFieldException.
		Field cache = ImageLoader.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null); // no picture in memory, as after a restart
		// With setCutting on, the first page must still appear, and no cache file may exist for
		// the first picture afterwards.
		ContentServer.setCutting(true);
		waitUntil("first page", pictures((AlbumListScroll) album("1").findViewById(R.id.waterfall), 10));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoWallFalls/a1_1_300x200.png").exists());
	}

	@Test
	public void aPictureZoomsToAnyHeight() {
		AlbumPictureAdapter adapter = new AlbumPictureAdapter();
		adapter.setIheight(500);
		// A 400x600 bitmap zoomed to 200x300 comes out 300 high, although setIheight was set to
		// 500.
		assertEquals(300, adapter.zoomImage(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888), 200, 300).getHeight());
	}

	@Test
	public void aRecycledPictureIsNoLongerDrawn() {
		FlowingView v = new FlowingView(album("3"), 200, new Album(), new Image());
		v.setImageBmp(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// After recycle() the view hands back null instead of the bitmap it was given.
		v.recycle();
		assertNull(v.getImageBmp());
	}

	@Test
	public void anEmptyAlbumSaysNoPictures() {
		// Album 3's list is expected to be empty, so the loading view shows the no-pictures text.
		waitForText(album("3").findViewById(R.id.loading_view), "暂无图片");
	}
}
