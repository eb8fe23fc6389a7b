/*
 * Lists app comments, with each row showing the commenter's login id, comment time, text and star
 * rating. Pages are appended with addData, the user's own comment is put at the top with
 * addMineData, and clearCommentInfos empties the list. None of these methods notify observers, so
 * the owner calls notifyDataSetChanged afterwards. getView reuses rows through a ViewHolder tag.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class AppCommentsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<AppCommentInfo> commentinfos = new ArrayList<AppCommentInfo>();

	public AppCommentsListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return commentinfos == null || commentinfos.size() <= 0 ? 0
				: commentinfos.size();
	}

	/**
	 * A null page is ignored, and pages are appended at the end, so successive loads build up in
	 * order until clearCommentInfos is called.
	 */
	public void addData(ArrayList<AppCommentInfo> commentinfos) {
		if (commentinfos != null) {
			this.commentinfos.addAll(commentinfos);
		}
	}

	/**
	 * Inserting at index 0 shifts every existing comment down by one; calling this twice shows the
	 * user's comment twice.
	 */
	public void addMineData(AppCommentInfo mineComment) {
		commentinfos.add(0, mineComment);
	}

	public Object getItem(int position) {
		return commentinfos == null || commentinfos.size() <= 0 ? null
				: commentinfos.get(position);
	}

	public void clearCommentInfos() {
		if (commentinfos != null) {
			commentinfos.clear();
		}
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();

			// The row is inflated without a parent, so the root's layout_ attributes are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.mobark_item_appcomments, null);
			vh.comment_name = (TextView) convertView
					.findViewById(R.id.comment_name);
			vh.comment_date = (TextView) convertView
					.findViewById(R.id.comment_date);
			vh.comment_detail = (TextView) convertView
					.findViewById(R.id.comment_detail);

			vh.comment_app_star = (RatingBar) convertView.findViewById(R.id.comment_app_star);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		
        AppCommentInfo comment = (AppCommentInfo)getItem(position);
        
        vh.comment_name.setText(comment.getLoginid());
        vh.comment_date.setText(comment.getCommenttime());
        vh.comment_detail.setText(comment.getCommentinfo());
        
        // The star count arrives as a string and is converted with 0 passed as the fallback.
        // setProgress sets raw progress, so the number of filled stars depends on the layout's max
        // and numStars.
        int count = Utils.parseToInt(comment.getStarnumber(), 0);
   		 vh.comment_app_star.setProgress(count);

		return convertView;
	}

	private class ViewHolder {
		TextView comment_name;
		TextView comment_date;
		TextView comment_detail;
		RatingBar comment_app_star;
	}

}
