/*
 * Decodes local image files at reduced size on two background threads, caches the results by path,
 * and delivers them through ImageCallback. displayBmp first tags the view with the path. On a
 * cache hit the callback runs at once on the caller's thread; otherwise a worker decodes and
 * caches the picture, then posts the result to the main thread.
 */
package com.welmerex.mediaselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local pictures for list rows off the main thread and keeps them in a memory cache (an
 * eighth of the app's memory); the callback runs on the main thread.
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(boolean success, ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int MAX_SIDE = 480;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public BitmapCache(Context context) {
		// The cache budget is in bytes, matching sizeOf; for example, a 256 MB heap limit gives a
		// 32 MB cache.
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void displayBmp(final ImageView imageView, final String path, final ImageCallback callback,
			final Object... params) {
		imageView.setTag(path);
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			callback.imageLoad(true, imageView, cached, params);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// Doubles the sample while halving once more still leaves at least 480 pixels. A
				// 4000-pixel side gives 2, 4, then 8, and stops at 8, decoding to 500 pixels.
				while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
					sample *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sample;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				// A failed decode is not cached, so the next request tries again; in that case the
				// callback gets false and a null bitmap.
				if (bitmap != null) {
					mCache.put(path, bitmap);
				}
				mMain.post(new Runnable() {
					@Override
					public void run() {
						// a recycled row may show another path by now
						if (path.equals(imageView.getTag())) {
							callback.imageLoad(bitmap != null, imageView, bitmap, params);
						}
					}
				});
			}
		});
	}
}
