package com.welmerex.mobileark.pad.adapter.message.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmerex.im.iminfo.YuntxBaseMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter over mData that inflates rows through ViewHolder and leaves the binding to
 * convert(). One layout serves every row unless a subclass maps view types to layouts in
 * getItemLayoutIdByItemViewType. The message methods (ids, progress, voice, timers) act on rows
 * holding YuntxBaseMsg; chat adapters refine them.
 */
public class CommonBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mData;
	protected int mItemLayoutId;

	/** Messages ticked in multiple choice, keyed by message id. */
	public HashMap<String, YuntxBaseMsg> mMoreChoseMap = new HashMap<String, YuntxBaseMsg>();

	/** While false, changes to the data do not redraw the list; see nofity(boolean). */
	private boolean mNotifyOnChange = true;

	public CommonBaseAdapter(Context context) {
		this(context, 0, null);
	}

	public CommonBaseAdapter(Context context, List<T> data) {
		this(context, 0, data);
	}

	public CommonBaseAdapter(Context context, int itemLayoutId) {
		this(context, itemLayoutId, null);
	}

	public CommonBaseAdapter(Context context, int itemLayoutId, List<T> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemLayoutId = itemLayoutId;
		mData = data != null ? data : new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layoutId = getItemLayoutIdByItemViewType(getItemViewType(position));
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** Layout of the rows of this view type; the adapter's one layout unless overridden. */
	public int getItemLayoutIdByItemViewType(int type) {
		return mItemLayoutId;
	}

	/**
	 * Binds item into the row. The base binds nothing, so a row shows its layout as inflated;
	 * subclasses fill in the views and may call this when done.
	 */
	public void convert(ViewHolder holder, T item) {
		// nothing to bind in the base row
	}

	/** Turns redrawing on data changes on or off; turning it on redraws at once. */
	public void nofity(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	private void changed() {
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public List<T> getData() {
		return mData;
	}

	/** Replaces the rows with the items of collection. */
	public void setData(Collection<T> collection) {
		mData.clear();
		if (collection != null) {
			mData.addAll(collection);
		}
		changed();
	}

	public void add(T item) {
		mData.add(item);
		changed();
	}

	public void addAll(Collection<T> items) {
		if (items != null) {
			mData.addAll(items);
		}
		changed();
	}

	public void remove(T item) {
		mData.remove(item);
		changed();
	}

	public void clear() {
		mData.clear();
		changed();
	}

	/** Adds a page of rows; chat adapters first look up the senders. */
	public void addData(List<T> data) {
		addAll(data);
	}

	public void clearData() {
		mData.clear();
	}

	/** Position of the message with this id, or -1. */
	public int getPositionByMessageId(String msgID) {
		for (int i = 0; i < mData.size(); i++) {
			if (isMessage(mData.get(i), msgID)) {
				return i;
			}
		}
		return -1;
	}

	/** Position of the message with this id, or 0 when it is not in the list. */
	public int getItemPositionById(String id) {
		int position = getPositionByMessageId(id);
		return position < 0 ? 0 : position;
	}

	/** As getItemPositionById(String), and stores progress on the message found. */
	public int getItemPositionById(String id, float progress) {
		T item = getItemById(id);
		if (item != null) {
			((YuntxBaseMsg) item).setProgress(progress);
		}
		return getItemPositionById(id);
	}

	public T getItemById(String id) {
		for (T item : mData) {
			if (isMessage(item, id)) {
				return item;
			}
		}
		return null;
	}

	/** Stores the transfer progress of the message with this id and redraws the list. */
	public void setMdataProgress(String msgId, float progress) {
		T item = getItemById(msgId);
		if (item != null) {
			((YuntxBaseMsg) item).setProgress(progress);
			notifyDataSetChanged();
		}
	}

	private static boolean isMessage(Object item, String msgId) {
		return item instanceof YuntxBaseMsg && msgId != null
				&& msgId.equals(((YuntxBaseMsg) item).getMessageid());
	}

	/**
	 * Starts the timers of messages that expire while shown. Rows of this adapter have none, so
	 * only the list is redrawn.
	 */
	public void startTimeCountDown() {
		notifyDataSetChanged();
	}

	/**
	 * Stops voice playback. This adapter plays nothing; chat adapters stop their players.
	 */
	public void stopVoicePlay() {
		// no player in the base adapter
	}

	/** Lets go of the proximity sensor; only chat adapters that play voice hold one. */
	public void cancleSensor() {
		// no sensor registered by the base adapter
	}
}
