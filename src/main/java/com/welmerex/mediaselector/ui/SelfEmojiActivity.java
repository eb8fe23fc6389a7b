/*
 * Shows the user's emojis in a four-column grid. The first cell adds new emojis; each other cell
 * toggles a tick. SelfEmojiManager supplies the list through the shared mRefresh listener, at
 * start-up and after each add or delete, and showEmojis copies it into mEmojis. Ticked items live
 * in mChecked, which stays a subset of mEmojis and decides whether the delete button is enabled;
 * the adapter redraws from these two lists.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the user's own emojis (started by SelfEmojiManager.startSelfEmojiManageActivity): the
 * first cell adds pictures from the album, the others are ticked and removed with the delete
 * button. Any change returns RESULT_OK.
 */
public class SelfEmojiActivity extends Activity {

	private static final int COLUMNS = 4;

	private SelfEmojiManager mManager;
	/**
	 * The emojis as last reported by the manager; grid position p shows mEmojis.get(p - 1) because
	 * position 0 is the add cell.
	 */
	private final List<MediaItem> mEmojis = new ArrayList<MediaItem>();
	/**
	 * Ticked emojis, matched by equals through remove and contains; when it is empty the delete
	 * button is disabled.
	 */
	private final List<MediaItem> mChecked = new ArrayList<MediaItem>();
	private EmojiAdapter mAdapter;
	private Button mDelete;

	/**
	 * One listener serves init, add and delete, so every answer from the manager ends in the same
	 * grid refresh.
	 */
	private final SelfEmojiManager.SelfEmojiListener mRefresh = new SelfEmojiManager.SelfEmojiListener() {
		@Override
		public void onFinish(ArrayList<MediaItem> mediaItems) {
			showEmojis(mediaItems);
		}

		@Override
		public void onError(int errorCode, String errorInfo) {
			// A null message gives no toast, and the grid keeps its current contents.
			if (errorInfo != null) {
				Toast.makeText(SelfEmojiActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.emoji_bg_color);
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setHorizontalSpacing(dp(4));
		grid.setVerticalSpacing(dp(4));
		grid.setPadding(dp(4), dp(4), dp(4), dp(4));
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mDelete = new Button(this);
		mDelete.setText(R.string.imcore_delete);
		mDelete.setEnabled(false);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK is set as soon as a delete is requested. The manager gets a copy of
				// mChecked, so later ticks or the retainAll in showEmojis do not change the list
				// being deleted.
				if (!mChecked.isEmpty()) {
					setResult(RESULT_OK);
					mManager.deleteSelfEmoji(new ArrayList<MediaItem>(mChecked), mRefresh);
				}
			}
		});
		root.addView(mDelete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		mAdapter = new EmojiAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the add cell; any other position p maps to mEmojis.get(p - 1).
				// When remove fails the item was not ticked, so it is added instead.
				if (position == 0) {
					pickPictures();
				} else {
					MediaItem item = mEmojis.get(position - 1);
					if (!mChecked.remove(item)) {
						mChecked.add(item);
					}
					mDelete.setEnabled(!mChecked.isEmpty());
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// Called last, so that mAdapter and mDelete already exist whenever mRefresh reaches
		// showEmojis.
		mManager = SelfEmojiManager.getSelfEmojiManager(this);
		mManager.init(mRefresh);
	}

	/**
	 * Replaces the list and drops ticks for emojis that are no longer present, such as ones just
	 * deleted. The delete button then stays enabled only while a shown emoji is ticked.
	 */
	private void showEmojis(List<MediaItem> items) {
		mEmojis.clear();
		mEmojis.addAll(items);
		mChecked.retainAll(mEmojis);
		mDelete.setEnabled(!mChecked.isEmpty());
		mAdapter.notifyDataSetChanged();
	}

	/** Pictures and GIFs from the album, added as they are (not compressed). */
	private void pickPictures() {
		// showOriginal(false) hides the original-size choice, and allowGIF(true) lets animated
		// pictures be picked.
		MediaSelector.create(this).showOriginal(false).allowGIF(true)
				.setSendingString(getString(R.string.imcore_done))
				.setCallBack(new MediaSelector.MediaSelectCallback() {
					@Override
					public void onFinish(boolean isVideo, List<MediaItem> items) {
						// Each picked path gets its own addSelfEmoji call, and each call answers
						// through mRefresh; an empty pick leaves the result untouched.
						for (MediaItem item : items) {
							setResult(RESULT_OK);
							mManager.addSelfEmoji(item.mediaPath, mRefresh);
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onCompressStart() {
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the manager answers on the activity that asked last
		SelfEmojiManager.getSelfEmojiManager(this);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: dp(4) at density 1.5 is 6 + 0.5 = 6.5,
	 * truncated to 6.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add cell at position 0.
			return mEmojis.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : mEmojis.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are square, a quarter of the grid width less dp(4). Before the grid is
			// measured its width is 0, so the screen width is used instead.
			int size = (parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels) / COLUMNS
					- dp(4);
			Holder holder;
			if (convertView == null) {
				FrameLayout cell = new FrameLayout(SelfEmojiActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
				holder = new Holder();
				holder.image = new ImageView(SelfEmojiActivity.this);
				holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				cell.addView(holder.image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				holder.add = new TextView(SelfEmojiActivity.this);
				holder.add.setText("+");
				holder.add.setTextSize(32);
				holder.add.setTextColor(Color.GRAY);
				holder.add.setGravity(Gravity.CENTER);
				cell.addView(holder.add, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				holder.check = new CheckBox(SelfEmojiActivity.this);
				// Not clickable or focusable, so taps reach the grid's item listener, which owns
				// the ticked state.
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
			// A null item is the add cell. Glide.clear stops any load still bound to this recycled
			// cell from filling it later.
			if (item == null) {
				Glide.clear(holder.image);
				holder.image.setImageDrawable(null);
				holder.add.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.GONE);
			} else {
				holder.add.setVisibility(View.GONE);
				// A thumbnail file that exists is preferred; otherwise the media file itself is
				// loaded.
				String path = new File(item.thumbnailPath == null ? "" : item.thumbnailPath).exists()
						? item.thumbnailPath : item.mediaPath;
				Glide.with(SelfEmojiActivity.this).load(new File(path)).into(holder.image);
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setChecked(mChecked.contains(item));
			}
			return convertView;
		}
	}

	private static class Holder {
		ImageView image;
		TextView add;
		CheckBox check;
	}
}
