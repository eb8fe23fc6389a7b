/*
 * Lists the device's pictures and videos, newest first, in a four-column grid that may start with
 * a camera cell, and lets the user choose them for MediaSelector. onCreate reads the options and
 * builds the title, grid and bottom bar. loadMedia then queries the media store on a worker thread
 * and hands the sorted list to the main thread, where preselected cache entries are matched. Taps
 * go through toggle, which keeps each item's isSelected flag in step with the cache, and
 * updateSendButton shows the count. send, or a finished camera shot, hands the selection over;
 * onDestroy reports a cancel if neither happened.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.ImageUtil;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The album grid of the media selector. Extras (from MediaSelector.show): "maxsize", "showcamera",
 * "callbackid", "showoriginal", "allowvideo", "allowgif" and "mediatype" (SpecifyMediaType).
 * The chosen items are kept in MediaCache.tempSelectMedia (entries already there are preselected)
 * and handed over with MediaSelector.doCallBack; leaving without sending cancels. A video is always
 * chosen on its own.
 */
public class WxAlbumActivity extends Activity {

	/**
	 * Request code for the camera screen; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int COLUMNS = 4;

	/**
	 * Limit on chosen items, 9 when the extra is absent; toggle and the camera path both enforce
	 * it.
	 */
	private int mMaxSize;
	private boolean mShowCamera;
	private int mCallbackId;
	private boolean mAllowVideo;
	private boolean mAllowGif;
	private MediaSelector.SpecifyMediaType mMediaType;

	/**
	 * The album in display order, newest first; when the camera cell is shown, grid position p is
	 * mItems.get(p - 1).
	 */
	private final List<MediaItem> mItems = new ArrayList<MediaItem>();
	private GridView mGrid;
	private AlbumAdapter mAdapter;
	private CheckBox mOriginal;
	private Button mSend;
	/**
	 * Set once the selection has been handed over, so that onDestroy does not also report a
	 * cancel.
	 */
	private boolean mFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMaxSize = intent.getIntExtra("maxsize", 9);
		mShowCamera = intent.getBooleanExtra("showcamera", false);
		mCallbackId = intent.getIntExtra("callbackid", -1);
		boolean showOriginal = intent.getBooleanExtra("showoriginal", true);
		mAllowVideo = intent.getBooleanExtra("allowvideo", false);
		mAllowGif = intent.getBooleanExtra("allowgif", false);
		mMediaType = (MediaSelector.SpecifyMediaType) intent.getSerializableExtra("mediatype");
		if (mMediaType == null) {
			mMediaType = MediaSelector.SpecifyMediaType.NORMAL;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		TextView title = new TextView(this);
		title.setText(R.string.tv_photo_title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, dp(12), 0, dp(12));
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mGrid = new GridView(this);
		mGrid.setNumColumns(COLUMNS);
		mGrid.setHorizontalSpacing(dp(2));
		mGrid.setVerticalSpacing(dp(2));
		root.addView(mGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xff333333);
		bar.setPadding(dp(12), dp(6), dp(12), dp(6));
		mOriginal = new CheckBox(this);
		mOriginal.setText(R.string.imcore_original);
		mOriginal.setTextColor(Color.WHITE);
		// INVISIBLE keeps the checkbox's space, so the send button stays at the right; send counts
		// the original flag only while the box is visible.
		mOriginal.setVisibility(showOriginal ? View.VISIBLE : View.INVISIBLE);
		bar.addView(mOriginal, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mSend = new Button(this);
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(mSend);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		mAdapter = new AlbumAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera cell present, position 0 opens the camera and every other
				// position shifts down by one.
				if (mShowCamera && position == 0) {
					startActivityForResult(Utils.startSystemPhoto(), REQUEST_CAMERA);
				} else {
					toggle(mItems.get(mShowCamera ? position - 1 : position));
				}
			}
		});
		// Called before loading, so the button shows any preselected count straight away.
		updateSendButton();
		loadMedia();
	}

	/** Reads pictures and videos from the media store on a worker thread, newest first. */
	private void loadMedia() {
		new Thread() {
			@Override
			public void run() {
				final List<MediaItem> items = new ArrayList<MediaItem>();
				final List<Long> dates = new ArrayList<Long>();
				// Images are read for every type except ONLT_VIDEO. Videos are read only for
				// ONLT_VIDEO, or for NORMAL when allowvideo is set, so ONLY_GIF gets GIF images
				// only.
				if (mMediaType != MediaSelector.SpecifyMediaType.ONLT_VIDEO) {
					queryImages(items, dates);
				}
				if (mMediaType == MediaSelector.SpecifyMediaType.ONLT_VIDEO
						|| (mMediaType == MediaSelector.SpecifyMediaType.NORMAL && mAllowVideo)) {
					queryVideos(items, dates);
				}
				// dates is filled in step with items, so sorting the indices by date keeps each
				// item paired with its date. The comparator puts the larger DATE_ADDED first, and
				// Collections.sort is stable, so ties keep query order, with images before videos.
				final List<Integer> order = new ArrayList<Integer>();
				for (int i = 0; i < items.size(); i++) {
					order.add(i);
				}
				Collections.sort(order, new Comparator<Integer>() {
					@Override
					public int compare(Integer a, Integer b) {
						return dates.get(b).compareTo(dates.get(a));
					}
				});
				// mItems and the adapter are changed only on the main thread, where the sorted
				// list replaces the old one in one step.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mItems.clear();
						for (int i : order) {
							mItems.add(items.get(i));
						}
						matchPreselected();
						mAdapter.notifyDataSetChanged();
						updateSendButton();
					}
				});
			}
		}.start();
	}

	private void queryImages(List<MediaItem> items, List<Long> dates) {
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.DATE_ADDED};
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				// Rows whose file is missing from disk are skipped, so every listed item has a
				// non-empty mediaPath that exists.
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					continue;
				}
				String mime = c.getString(1);
				// A picture counts as a GIF by its MIME type or by a .gif ending in any letter
				// case.
				boolean gif = "image/gif".equalsIgnoreCase(mime) || path.toLowerCase(Locale.ENGLISH).endsWith(".gif");
				// With ONLY_GIF, everything except GIFs is skipped; otherwise GIFs are skipped
				// unless allowgif is set.
				if (mMediaType == MediaSelector.SpecifyMediaType.ONLY_GIF ? !gif : (gif && !mAllowGif)) {
					continue;
				}
				MediaItem item = new MediaItem(gif ? MediaItem.TYPE.GIF : MediaItem.TYPE.PIC);
				item.mediaPath = path;
				items.add(item);
				dates.add(c.getLong(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void queryVideos(List<MediaItem> items, List<Long> dates) {
		String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_ADDED};
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					continue;
				}
				MediaItem item = new MediaItem(MediaItem.TYPE.VIDEO);
				item.mediaPath = path;
				// DURATION is in milliseconds; for example, 65000 is shown as 01:05.
				item.duration = formatDuration(c.getLong(1));
				items.add(item);
				dates.add(c.getLong(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** "mm:ss", or "HH:mm:ss" from one hour on (the forms DateUtil.convert2long reads). */
	static String formatDuration(long millis) {
		// Example: 3725000 ms is 3725 s, so h = 1, m = 125 / 60 = 2 and s = 5, giving 01:02:05.
		// Fractions of a second are dropped.
		long seconds = millis / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
	}

	/** Entries put in the cache before opening are replaced by the album's items of the same path. */
	private void matchPreselected() {
		// Each cache entry whose path appears in the album is swapped for the album's own object,
		// so toggle's remove and the grid's ticks act on the same instance. Entries with no match
		// stay as they are.
		for (int i = 0; i < MediaCache.tempSelectMedia.size(); i++) {
			MediaItem selected = MediaCache.tempSelectMedia.get(i);
			for (MediaItem item : mItems) {
				if (item.mediaPath.equals(selected.mediaPath)) {
					item.isSelected = true;
					MediaCache.tempSelectMedia.set(i, item);
					break;
				}
			}
		}
	}

	/**
	 * A chosen video is always the single cache entry, so checking entry 0 shows whether one is
	 * chosen. Adding a video, or adding anything while a video is chosen, clears the selection
	 * first and skips the size check. Otherwise a full selection, such as 9 chosen with mMaxSize
	 * 9, refuses the tap with a toast.
	 */
	private void toggle(MediaItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			MediaCache.tempSelectMedia.remove(item);
		} else {
			boolean hasVideo = !MediaCache.tempSelectMedia.isEmpty()
					&& MediaCache.tempSelectMedia.get(0).type == MediaItem.TYPE.VIDEO;
			if (item.type == MediaItem.TYPE.VIDEO || hasVideo) {
				clearSelection();
			} else if (MediaCache.tempSelectMedia.size() >= mMaxSize) {
				Toast.makeText(this, getString(R.string.imcore_too_many, mMaxSize), Toast.LENGTH_SHORT).show();
				return;
			}
			item.isSelected = true;
			MediaCache.tempSelectMedia.add(item);
		}
		mAdapter.notifyDataSetChanged();
		updateSendButton();
	}

	/**
	 * Clears each item's flag as well as the list, so cells of the dropped items no longer show a
	 * tick.
	 */
	private void clearSelection() {
		for (MediaItem selected : MediaCache.tempSelectMedia) {
			selected.isSelected = false;
		}
		MediaCache.tempSelectMedia.clear();
	}

	/**
	 * The label is the caller's sending string or the default text, plus the count, such as (3/9).
	 * The button is disabled while nothing is chosen.
	 */
	private void updateSendButton() {
		int count = MediaCache.tempSelectMedia.size();
		String text = TextUtils.isEmpty(MediaSelector.mSendingString) ? getString(R.string.imcore_send)
				: MediaSelector.mSendingString;
		if (count > 0) {
			text += "(" + count + "/" + mMaxSize + ")";
		}
		mSend.setText(text);
		mSend.setEnabled(count > 0);
	}

	/** Hands the selection over; a video gets its first frame as thumbnail first. */
	private void send() {
		if (MediaCache.tempSelectMedia.isEmpty()) {
			return;
		}
		// Only entry 0 needs checking, because a chosen video is always the only entry.
		MediaItem first = MediaCache.tempSelectMedia.get(0);
		if (first.type == MediaItem.TYPE.VIDEO && TextUtils.isEmpty(first.thumbnailPath)) {
			// The file name is the MD5 of the video path, so the same video always maps to the
			// same thumbnail file. Quality -1 makes saveBitmapToFile use 90. When no frame can be
			// read, thumbnailPath stays empty.
			String thumb = AppConstant.getMediaCenterVideoThumbPath(this) + MD5Utils.GetMD5Code(first.mediaPath) + ".jpg";
			FileUtils.createNewFile(thumb);
			Bitmap frame = ThumbnailUtils.createVideoThumbnail(first.mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (frame != null) {
				ImageUtil.saveBitmapToFile(frame, thumb, -1);
				first.thumbnailPath = thumb;
			}
		}
		// Set before the callback, so onDestroy, which runs after finish, does not also send a
		// cancel.
		mFinished = true;
		// The original flag counts only when the checkbox was shown.
		MediaSelector.doCallBack(false, mOriginal.getVisibility() == View.VISIBLE && mOriginal.isChecked(), mCallbackId);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// The camera's file is copied to a new photo name; if the copy does not appear, the
			// shot is dropped.
			String photo = Utils.getPhotoFileName();
			Utils.copyFile(Utils.cameraFilePath(), photo);
			if (!new File(photo).exists()) {
				return;
			}
			MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
			item.mediaPath = photo;
			// A shot replaces a chosen video, as a tap does in toggle. With a full selection the
			// shot is refused and nothing is sent; otherwise it is added and sent at once.
			if (!MediaCache.tempSelectMedia.isEmpty()
					&& MediaCache.tempSelectMedia.get(0).type == MediaItem.TYPE.VIDEO) {
				clearSelection();
			}
			if (MediaCache.tempSelectMedia.size() >= mMaxSize) {
				Toast.makeText(this, getString(R.string.imcore_too_many, mMaxSize), Toast.LENGTH_SHORT).show();
				return;
			}
			item.isSelected = true;
			MediaCache.tempSelectMedia.add(item);
			send();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is destroyed for a configuration change, so the
		// cancel is reported only on a real exit without a send.
		if (!mFinished && isFinishing()) {
			mFinished = true;
			MediaSelector.doCallBack(true, false, mCallbackId);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera when it is shown.
			return mItems.size() + (mShowCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return mShowCamera ? (position == 0 ? null : mItems.get(position - 1)) : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are square, a quarter of the grid width; before layout the width is 0, so the
			// screen width is used instead.
			int size = (parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels) / COLUMNS;
			Holder holder;
			if (convertView == null) {
				FrameLayout cell = new FrameLayout(WxAlbumActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
				holder = new Holder();
				holder.image = new ImageView(WxAlbumActivity.this);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(holder.image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				holder.label = new TextView(WxAlbumActivity.this);
				holder.label.setTextColor(Color.WHITE);
				holder.label.setShadowLayer(2, 0, 0, Color.BLACK);
				holder.label.setPadding(dp(4), dp(2), dp(4), dp(2));
				cell.addView(holder.label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
				holder.check = new CheckBox(WxAlbumActivity.this);
				// Not clickable or focusable, so taps fall through to the grid's item listener.
				holder.check.setClickable(false);
				holder.check.setFocusable(false);
				cell.addView(holder.check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				cell.setTag(holder);
				convertView = cell;
			} else {
				holder = (Holder) convertView.getTag();
			}
			MediaItem item = (MediaItem) getItem(position);
			if (item == null) {
				// Camera cell: any pending Glide load for this recycled view is cancelled, so an
				// album picture cannot appear over it later.
				Glide.clear(holder.image);
				holder.image.setImageDrawable(null);
				holder.image.setBackgroundColor(0xff555555);
				holder.label.setText(R.string.imcore_camera);
				holder.check.setVisibility(View.GONE);
			} else {
				holder.image.setBackgroundColor(0xff222222);
				Glide.with(WxAlbumActivity.this).load(new File(item.mediaPath)).centerCrop().into(holder.image);
				// Videos show their duration and GIFs a GIF tag. Plain pictures get an empty
				// label, so a recycled cell loses its old text.
				holder.label.setText(item.type == MediaItem.TYPE.VIDEO ? item.duration
						: item.type == MediaItem.TYPE.GIF ? "GIF" : "");
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setChecked(item.isSelected);
			}
			return convertView;
		}
	}

	private static class Holder {
		ImageView image;
		TextView label;
		CheckBox check;
	}
}
