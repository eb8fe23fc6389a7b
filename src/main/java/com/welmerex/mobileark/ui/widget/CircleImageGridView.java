package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a work-circle post in a grid of square cells. A tap on a picture opens the
 * viewer on it, with all the post's pictures; a touch on the empty part of the grid is offered to
 * the OnTouchInvalidPositionListener, and passed on to the row when it returns false.
 */
public class CircleImageGridView extends GridView {

	/**
	 * Called for a touch that lands on no picture; return true to consume it.
	 */
	public interface OnTouchInvalidPositionListener {
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private final List<String> mUrls = new ArrayList<String>();
	private int mScreenWidth;
	private int mColumns = 3;
	private OnTouchInvalidPositionListener mInvalidListener;
	private final ImageAdapter mAdapter = new ImageAdapter();
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mobark_work_img_default)
			.showImageForEmptyUri(R.drawable.mobark_work_img_default)
			.showImageOnFail(R.drawable.mobark_work_img_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public CircleImageGridView(Context context) {
		this(context, null);
	}

	public CircleImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(mAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StringBuilder all = new StringBuilder();
				for (String url : mUrls) {
					all.append(url).append(';');
				}
				PhotoViewActivity.startThisWithUrls(getContext(), mUrls.get(position), all.toString());
			}
		});
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mInvalidListener = listener;
	}

	/**
	 * Width the grid may take at most; the cells are a third of it.
	 */
	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	@Override
	public void setNumColumns(int numColumns) {
		mColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	public void setDatas(List<String> urls) {
		mUrls.clear();
		if (urls != null) {
			for (String url : urls) {
				if (!TextUtils.isEmpty(url)) {
					mUrls.add(url);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mInvalidListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == INVALID_POSITION) {
				return mInvalidListener.onTouchInvalidPosition(ev.getActionMasked());
			}
		}
		return super.onTouchEvent(ev);
	}

	private int cellSize() {
		int width = mScreenWidth > 0 ? mScreenWidth : getWidth();
		if (mColumns == 2) {
			width = width * 2 / 3;
		}
		return Math.max(1, width / Math.max(1, mColumns) - 8);
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return mUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			int size = cellSize();
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage(mUrls.get(position), image, mOptions);
			return image;
		}
	}
}
