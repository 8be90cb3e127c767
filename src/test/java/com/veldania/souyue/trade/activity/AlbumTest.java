package com.veldania.souyue.trade.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.ui.AlbumListScroll;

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
		Intent i = new Intent().putExtra("index", 0).putExtra("id", id);
		return Robolectric.buildActivity(AlbumListActivity.class, i).setup().get();
	}

	@Test
	public void theWaterfallPagesAtTheBottomAndOpensThePicturePager() throws Exception {
		int total = get(TradeUrlConfig.IMG_LIST_URL + "?id=1").getInt("ttl");
		AlbumListActivity a = album("1");
		AlbumListScroll waterfall = (AlbumListScroll) a.findViewById(R.id.waterfall);
		waitUntil("first page", pictures(waterfall, 10));
		// A pull down at the top reloads the album (after the fragment's 2 s pause).
		final View refresh = a.findViewById(R.id.refresh_root);
		drag(refresh, 100, 50, 0, 600);
		waitForText(refresh, "正在刷新");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitUntil("reloaded", new Check() {
			@Override
			public boolean ok() {
				return !texts(refresh).contains("正在刷新");
			}
		});
		waitUntil("first page again", pictures(waterfall, 10));
		waterfall.scrollTo(0, 100000);
		waterfall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil("second page", pictures(waterfall, total));
		((ViewGroup) ((ViewGroup) waterfall.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		Intent next = assertStarted(a, AlbumPictureActivity.class, "index", "1");
		AlbumPictureActivity p = Robolectric.buildActivity(AlbumPictureActivity.class, next).setup().get();
		View bar = p.findViewById(R.id.travel_album_picture_titlebar);
		waitForText(bar, "1/" + total);
		waitForText(p.findViewById(R.id.travel_album_picture_detail_tv), "清晨茶园（1）");
		drag(p.findViewById(R.id.travel_album_picture_viewpager), 280, 200, -250, 0);
		waitForText(bar, "2/" + total);
		// The device has its storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
	public void anEmptyAlbumSaysNoPictures() {
		waitForText(album("3").findViewById(R.id.loading_view), "暂无图片");
	}
}
