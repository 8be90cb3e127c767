/*
 * Keeps decoded bitmaps in one shared LRU cache and decodes files shrunk toward a target width.
 */
package com.veldania.souyue.trade.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Memory cache of decoded pictures (an eighth of the heap), and decoding scaled down to a width.
 */
public class ImageLoader {

	private static ImageLoader instance;
	private final LruCache<String, Bitmap> memoryCache;

	private ImageLoader() {
		// The limit is in KB to match sizeOf. For example, a 64 MB heap gives 65536 / 8 = 8192 KB.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry costs its pixel bytes in KB, so the cache evicts by memory used, not
				// by entry count.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key stays; later ones for the same key are ignored.
		if (key != null && bitmap != null && memoryCache.get(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	/** Decodes the picture file, sampled down so its width comes close to reqWidth. */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth without allocating pixels, so a large file costs
		// nothing to measure.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (reqWidth > 0 && options.outWidth > reqWidth) {
			// For example, outWidth 1000 and reqWidth 400 give round(2.5) = 3. A reqWidth of 0 or
			// less, or a picture already narrower, keeps sample 1 and full size.
			sample = Math.round((float) options.outWidth / reqWidth);
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
