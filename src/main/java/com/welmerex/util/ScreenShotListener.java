/*
 * Registers a ContentObserver on the external image store and, on each change, queries the newest
 * image by date added. That image is reported when its path differs from the last one reported, it
 * was added at most 10 seconds ago and its lower-cased path holds a keyword. startListen does
 * nothing while already listening; stopListen lets a later startListen register afresh.
 */
package com.welmerex.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the picture store for new screenshots (a file named like "screenshot" added in the
 * last 10 seconds) and tells the listener their path.
 */
public class ScreenShotListener {

	public interface OnScreenShotListener {
		void onShot(String imagePath);
	}

	private static final String[] KEYWORDS = { "screenshot", "screen_shot", "screen-shot", "screencapture", "截屏" };

	private final Context mContext;
	private OnScreenShotListener mListener;
	private ContentObserver mObserver;
	private String mLastPath;

	private ScreenShotListener(Context context) {
		// The application context is kept, so the listener does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	public static ScreenShotListener newInstance(Context context) {
		return new ScreenShotListener(context);
	}

	public void setListener(OnScreenShotListener listener) {
		mListener = listener;
	}

	public void startListen() {
		if (mObserver != null) {
			return;
		}
		// The main looper's handler runs onChange, the query and the listener's callback on the
		// main thread.
		mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				check();
			}
		};
		mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mObserver);
	}

	public void stopListen() {
		if (mObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	private void check() {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String path = cursor.getString(0);
			long added = cursor.getLong(1);
			// DATE_ADDED is in seconds, hence the division: added at 1000 s with now at 1012000 ms
			// gives 12, more than 10, so it is ignored; mLastPath stops repeated changes for one
			// image from reporting it twice.
			if (path == null || path.equals(mLastPath)
					|| System.currentTimeMillis() / 1000 - added > 10) {
				return;
			}
			// Locale.ENGLISH lower-cases the same way in any device language, so
			// "Screenshot_1.png" contains "screenshot".
			String lower = path.toLowerCase(Locale.ENGLISH);
			for (String key : KEYWORDS) {
				if (lower.contains(key)) {
					mLastPath = path;
					if (mListener != null) {
						mListener.onShot(path);
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
