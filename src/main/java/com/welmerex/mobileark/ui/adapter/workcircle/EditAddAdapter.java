/*
 * Shows one row per string in topicList, each with a text label and a delete icon that is visible
 * only while isEdit is set. setEdit switches the mode without refreshing rows, so the caller must
 * notify the adapter afterwards. Delete taps go to OnDeleteClickListener with only the tapped view
 * and no row position.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mplus.R;

import java.util.ArrayList;

public class EditAddAdapter extends RecyclerView.Adapter {
	public Context context;
	private boolean isEdit = false;
	/**
	 * The constructor replaces this list with the caller's list, so changes the caller makes to it
	 * appear after a refresh.
	 */
	private ArrayList<String> topicList = new ArrayList<String>();

	public EditAddAdapter(Context context, ArrayList<String> topicList) {
		this.context = context;
		this.topicList = topicList;
	}

	public class EditAddHolder extends RecyclerView.ViewHolder {
		public ImageView deleteImage;
		public TextView topicName;

		public EditAddHolder(View itemView) {
			super(itemView);
			deleteImage = (ImageView) itemView.findViewById(R.id.mobark_dele_imageview);
			topicName =(TextView)itemView.findViewById(R.id.mobark_tab_textview);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the adapter's own context rather than the parent's.
		View view = LayoutInflater.from(context).inflate(R.layout.mobark_circle_topic_item,
				parent, false);
		return new EditAddHolder(view);
	}

	private OnDeleteClickListener onDeleteClickListener;

	public static interface OnDeleteClickListener {
		public void onDeleteClick(View v);
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		this.onDeleteClickListener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final EditAddHolder editAddHolder = (EditAddHolder) holder;
		if (isEdit) {
			editAddHolder.deleteImage.setVisibility(View.VISIBLE);
		} else {
			editAddHolder.deleteImage.setVisibility(View.GONE);
		}
		editAddHolder.topicName.setText(topicList.get(position));
		// The listener is called without a null check, so it must be set before any delete icon is
		// tapped; the row position is not passed to it.
		editAddHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClickListener.onDeleteClick(v);
			}
		});
	}

	@Override
	public int getItemCount() {
		return topicList.size();
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
