/*
 * Fills a list of notices, where each row shows a time label and a date label (both derived from
 * the notice time), the title, the content, the source and a status icon. getView reuses rows
 * through a ViewHolder in the view tag, gets the entry with getItem and formats the time through
 * DateUtil. The icon depends on two string flags, attachment and unread, each compared against
 * "1".
 */
package com.welmerex.mobileark.ui.adapter.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;

import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	private List<NotifyEventInfo> data;
	private LayoutInflater inflater;
	private Context ct;

	public NoticeListAdapter(Context context, List<NotifyEventInfo> data) {
		this.ct = context;
		this.data = data;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public NotifyEventInfo getItem(int position) {
		return this.data.get(position) != null ? this.data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			// The holder looks up the six child views once per inflated row and is kept in the tag
			// for later reuse.
			view = this.inflater.inflate(R.layout.mobark_activity_notice_list_item, null);
			holder = new ViewHolder();
			holder.ivFiles = (ImageView) view.findViewById(R.id.iv_mobark_activity_notice_list_item_files);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_mobark_activity_notice_list_item_time);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_mobark_activity_notice_list_item_title);
			holder.tvSummary = (TextView) view.findViewById(R.id.tv_mobark_activity_notice_list_item_summary);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_mobark_activity_notice_list_item_date);
			holder.tvAuthor = (TextView) view.findViewById(R.id.tv_mobark_activity_notice_list_item_author);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		NotifyEventInfo item = getItem(position);
		if (item != null) {
			// noticeTime is parsed once, and the resulting Date feeds both the relative time text
			// and the date text.
			Date date = DateUtil.getTimeFormat1(item.noticeTime);
			holder.tvTime.setText(DateUtil.generateTimeDescriptionforimchat(date));
			holder.tvTitle.setText(item.title);
			holder.tvSummary.setText(item.content);
			holder.tvDate.setText(DateUtil.generateDateForMessages(date));
			holder.tvAuthor.setText(item.source);
			
			// Every branch sets visibility explicitly, because a reused row keeps whatever the
			// previous notice left. Attachment plus unread shows the annex icon, an attachment
			// already read shows a second attachment icon, unread with no attachment shows a dot
			// icon, and neither hides the icon. Both flags must be non-null, since equals is
			// called on them.
			if (item.hasAttach.equals("1")) {
				if (item.isUnRead.equals("1")) {
					holder.ivFiles.setVisibility(View.VISIBLE);
					holder.ivFiles.setImageResource(R.drawable.mobark_info_annex);
					holder.ivFiles.bringToFront();
				}else {
					holder.ivFiles.setVisibility(View.VISIBLE);
					holder.ivFiles.setImageResource(R.drawable.mobark_info_fujian_yd);
					holder.ivFiles.bringToFront();
				}
			} else {
				if (item.isUnRead.equals("1")) {
					holder.ivFiles.setVisibility(View.VISIBLE);
					holder.ivFiles.setImageResource(R.drawable.mobark_info_dbred);
					holder.ivFiles.bringToFront();
				}else {
					// INVISIBLE rather than GONE keeps the icon's space, so rows with and without
					// an icon share the same layout.
					holder.ivFiles.setVisibility(View.INVISIBLE);
				}
			}
		}
		return view;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvTitle;
		TextView tvSummary;
		TextView tvDate;
		TextView tvAuthor;
		ImageView ivFiles;
	}
}
