/*
 * onCreate fills mPaths from one source, chosen by whichever extras are present: the camera flag
 * first, then the chat message, then the URL list. If mPaths ends up empty, the activity finishes.
 * Otherwise it builds its views in code: a pager, a page counter above it and, for the camera and
 * emoji cases, a bottom bar. PhotoAdapter pages through mPaths and creates one zoomable view per
 * picture. showPage keeps the counter in step with the selected page. mPaths is filled once and
 * then only read, by the adapter and the counter.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.ui.widget.PhotoView;
import com.welmerex.mplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer, swiped page by page. It opens in one of three ways:
 * <ul>
 * <li>{@link #EXTRA_FROM_CAMERA}: the picture(s) of MediaCache.tempSelectMedia with a send button
 * and an "original" box; sending returns RESULT_OK with the boolean extra "ORIGINAL".</li>
 * <li>"IMINFORM" (a YuntxBaseMsg) with "fromWhere" 3 (chat picture, "IMG_PATH" its file name) or 4
 * (emoji, with a button that adds it to the user's own emojis).</li>
 * <li>{@link #startThisWithUrls}: pictures given by URL or path, opened on the current one.</li>
 * </ul>
 */
public class PhotoViewActivity extends Activity {

	public static final String EXTRA_FROM_CAMERA = "from_camera";
	public static final String EXTRA_CURRENT = "current";
	public static final String EXTRA_URLS = "urls";
	/**
	 * This key carries the state of the "original" box in the result of the camera case.
	 */
	public static final String EXTRA_ORIGINAL = "ORIGINAL";

	private static final int FROM_CHAT_IMAGE = 3;
	/**
	 * These are values of the "fromWhere" extra; onCreate treats a missing extra as
	 * FROM_CHAT_IMAGE.
	 */
	private static final int FROM_EMOJI = 4;

	/**
	 * Entries containing "://" are loaded as URLs and all others as local files; see
	 * instantiateItem.
	 */
	private final List<String> mPaths = new ArrayList<String>();
	private TextView mPageText;

	/**
	 * Opens the pictures of urls (separated by ';', empty parts skipped) on current. When current
	 * is not among them it is shown first.
	 */
	public static void startThisWithUrls(Context context, String current, String urls) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra(EXTRA_CURRENT, current);
		intent.putExtra(EXTRA_URLS, urls);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int start = 0;
		View bottomBar = null;
		// MediaCache.tempSelectMedia must be filled before this screen starts; with an empty list
		// the activity finishes at once. The start page stays 0.
		if (intent.getBooleanExtra(EXTRA_FROM_CAMERA, false)) {
			for (MediaItem item : MediaCache.tempSelectMedia) {
				mPaths.add(item.mediaPath);
			}
			bottomBar = createSendBar();
		} else if (intent.getSerializableExtra("IMINFORM") != null) {
			YuntxBaseMsg msg = (YuntxBaseMsg) intent.getSerializableExtra("IMINFORM");
			String path = msg.getLocalpath();
			String imgPath = intent.getStringExtra("IMG_PATH");
			// The message's own local path wins. IMG_PATH is used only when that path is empty or
			// its file is gone and the IMG_PATH file exists; for example, a missing localpath and
			// an existing IMG_PATH show the IMG_PATH file.
			if ((TextUtils.isEmpty(path) || !new File(path).exists()) && !TextUtils.isEmpty(imgPath)
					&& new File(imgPath).exists()) {
				path = imgPath;
			}
			if (!TextUtils.isEmpty(path)) {
				mPaths.add(path);
			}
			// The emoji bar is built even when path is empty; the activity then finishes below
			// before the bar is ever shown.
			if (intent.getIntExtra("fromWhere", FROM_CHAT_IMAGE) == FROM_EMOJI) {
				bottomBar = createAddEmojiBar(path);
			}
		} else {
			String current = intent.getStringExtra(EXTRA_CURRENT);
			String urls = intent.getStringExtra(EXTRA_URLS);
			if (urls != null) {
				// Empty parts are dropped, so "a;;b;" gives two pages, a and b.
				for (String url : urls.split(";")) {
					if (!TextUtils.isEmpty(url)) {
						mPaths.add(url);
					}
				}
			}
			if (!TextUtils.isEmpty(current)) {
				// indexOf finds the first match: with urls "x;y;x" and current "x", the viewer
				// opens on page 0. A current value not in the list is put first, which shifts the
				// other pages by one.
				start = mPaths.indexOf(current);
				if (start < 0) {
					mPaths.add(0, current);
					start = 0;
				}
			}
		}
		// Finishing without setResult gives a caller that used startActivityForResult
		// RESULT_CANCELED.
		if (mPaths.isEmpty()) {
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		// The pager is added first, and a FrameLayout draws later children on top, so the counter
		// and the bar appear over the picture.
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mPageText = new TextView(this);
		mPageText.setTextColor(Color.WHITE);
		mPageText.setPadding(0, dp(16), 0, 0);
		root.addView(mPageText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		if (bottomBar != null) {
			root.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		setContentView(root);

		pager.setAdapter(new PhotoAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// ViewPager does not report the initial position to the listener when it equals its
		// current item (for example 0), so the counter is also set directly.
		pager.setCurrentItem(start);
		showPage(start);
	}

	private void showPage(int position) {
		if (mPaths.size() > 1) {
			// Example: position 2 of 5 pictures passes 3 and 5 to the format string; a single
			// picture shows no counter.
			mPageText.setText(getString(R.string.imcore_page_of, position + 1, mPaths.size()));
		} else {
			mPageText.setText("");
		}
	}

	/** Send bar of the camera preview: "original" box and the send button. */
	private View createSendBar() {
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xb0000000);
		bar.setPadding(dp(12), dp(8), dp(12), dp(8));
		final CheckBox original = new CheckBox(this);
		original.setText(R.string.imcore_original);
		original.setTextColor(Color.WHITE);
		bar.addView(original, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		// A non-empty MediaSelector.mSendingString replaces the default send label.
		send.setText(TextUtils.isEmpty(MediaSelector.mSendingString) ? getString(R.string.imcore_send)
				: MediaSelector.mSendingString);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The box is read at click time, so the result carries its last state.
				data.putExtra(EXTRA_ORIGINAL, original.isChecked());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		bar.addView(send);
		return bar;
	}

	/** Bar of an emoji picture: adds it to the user's own emojis. */
	private View createAddEmojiBar(final String path) {
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		bar.setBackgroundColor(0xb0000000);
		bar.setPadding(dp(12), dp(8), dp(12), dp(8));
		Button add = new Button(this);
		add.setText(R.string.imcore_add_emoji);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addEmoji(path);
			}
		});
		bar.addView(add);
		return bar;
	}

	/**
	 * The manager must finish init before addSelfEmoji runs, so the add is chained in init's
	 * onFinish. An init error goes to the same toast as an add error. A successful add sets
	 * RESULT_OK but leaves the screen open.
	 */
	private void addEmoji(final String path) {
		final SelfEmojiManager manager = SelfEmojiManager.getSelfEmojiManager(this);
		final SelfEmojiManager.SelfEmojiListener added = new SelfEmojiManager.SelfEmojiListener() {
			@Override
			public void onFinish(ArrayList<MediaItem> mediaItems) {
				Toast.makeText(PhotoViewActivity.this, R.string.emoji_addsuc, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
			}

			@Override
			public void onError(int errorCode, String errorInfo) {
				Toast.makeText(PhotoViewActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		};
		manager.init(new SelfEmojiManager.SelfEmojiListener() {
			@Override
			public void onFinish(ArrayList<MediaItem> mediaItems) {
				manager.addSelfEmoji(path, added);
			}

			@Override
			public void onError(int errorCode, String errorInfo) {
				added.onError(errorCode, errorInfo);
			}
		});
	}

	private int dp(int value) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 12 dp gives
		// 33 px and 16 dp gives 44 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the right
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(PhotoViewActivity.this);
			String path = mPaths.get(position);
			if (path.contains("://")) {
				Glide.with(PhotoViewActivity.this).load(path).into(view);
			} else {
				Glide.with(PhotoViewActivity.this).load(new File(path)).into(view);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In the camera case a tap does not close the screen; it is left through the
					// send button or back.
					if (!getIntent().getBooleanExtra(EXTRA_FROM_CAMERA, false)) {
						finish();
					}
				}
			});
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the PhotoView that instantiateItem added, so removing it undoes that
			// add.
			container.removeView((View) object);
		}
	}
}
