/*
 * Shows a notice's attachments in a grid, where each cell gets an icon chosen from the last
 * dot-separated part of the file name, with the full name as its label. getView reuses cells
 * through a ViewHolder kept in the view tag, reads the entry through getItem and passes the suffix
 * to getImageBySuffix, which maps it to a drawable resource. The constructor keeps a reference to
 * the given list and does not copy it. A null list counts as empty.
 */
package com.welmerex.mobileark.ui.adapter.notice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mplus.R;

import java.util.List;

public class NoticeGridAdapter extends BaseAdapter {

	private List<AttachmentInfo> data;
	private Context context;
	private LayoutInflater inflater;

	public NoticeGridAdapter(Context context, List<AttachmentInfo> data) {
		this.context = context;
		this.data = data;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid draws nothing instead of failing.
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public AttachmentInfo getItem(int position) {
		// Returns the stored entry as is, so a null slot comes back as null; the list itself must
		// be non-null here.
		return this.data.get(position) != null ? this.data.get(position)
				: null;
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
			// Inflating with a null parent drops the root layout params from the XML. The holder
			// is built once per inflated cell and stored in the tag, so reused cells skip the
			// findViewById lookups.
			view = this.inflater.inflate(
					R.layout.mobark_activity_notice_grid_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view
					.findViewById(R.id.tv_mobark_activity_notice_grid_item_title);
			holder.ivTitle = (ImageView) view
					.findViewById(R.id.iv_mobark_activity_notice_grid_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		AttachmentInfo item = getItem(position);
		if (item != null) {
			String fileName = item.attachmentName;
			// split takes a regex, so the dot is escaped, and the last piece is taken as the
			// suffix: "plan.v2.DOCX" gives "DOCX" and the doc icon. A name with no dot is used
			// whole, so it only gets a specific icon if the whole name matches a suffix.
			String[] splits = fileName.split("\\.");
			Drawable img = context.getResources().getDrawable(
					this.getImageBySuffix(splits[splits.length - 1]));
			// 60 * 0.7 is 42.0, so the bounds are a 42 by 42 pixel square.
			img.setBounds(0, 0, (int) (60 * 0.7), (int) (60 * 0.7));
			holder.ivTitle.setImageDrawable(img);
			holder.tvTitle.setText(fileName);
		} else {
			view = null;
		}
		return view;
	}

	private class ViewHolder {
		TextView tvTitle;
		ImageView ivTitle;
	}

	/**
	 * Compares case-insensitively and the first matching group wins, so "JPEG" gives the image
	 * icon. A suffix in no group, including an empty one, keeps the default icon assigned first.
	 */
	private int getImageBySuffix(String suffix) {
		int resource = R.drawable.mobark_info_file_default;
		if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
			resource = R.drawable.mobark_info_file_doc;
		} else if (suffix.equalsIgnoreCase("xls")
				|| suffix.equalsIgnoreCase("xlsx")) {
			resource = R.drawable.mobark_info_file_xls;
		} else if (suffix.equalsIgnoreCase("ppt")
				|| suffix.equalsIgnoreCase("pptx")) {
			resource = R.drawable.mobark_info_file_ppt;
		} else if (suffix.equalsIgnoreCase("png")
				|| suffix.equalsIgnoreCase("jpg")
				|| suffix.equalsIgnoreCase("jpeg")
				|| suffix.equalsIgnoreCase("bmp")) {
			resource = R.drawable.mobark_info_file_img;
		} else if (suffix.equalsIgnoreCase("pdf")) {
			resource = R.drawable.mobark_info_file_pdf;
		} else if (suffix.equalsIgnoreCase("txt")) {
			resource = R.drawable.mobark_info_file_txt;
		} else if (suffix.equalsIgnoreCase("zip")
				|| suffix.equalsIgnoreCase("rar")) {
			resource = R.drawable.mobark_info_file_rar;
		} else if (suffix.equalsIgnoreCase("dps")) {
			resource = R.drawable.mobark_info_file_dps;
		} else if (suffix.equalsIgnoreCase("mp3")
				|| suffix.equalsIgnoreCase("wav")
				|| suffix.equalsIgnoreCase("ape")
				|| suffix.equalsIgnoreCase("flac")
				|| suffix.equalsIgnoreCase("wave")
				|| suffix.equalsIgnoreCase("amr")
				|| suffix.equalsIgnoreCase("aac")
				|| suffix.equalsIgnoreCase("mid")) {
			resource = R.drawable.mobark_info_file_music;
		} else if (suffix.equalsIgnoreCase("mp4")
				|| suffix.equalsIgnoreCase("avi")
				|| suffix.equalsIgnoreCase("rvmb")
				|| suffix.equalsIgnoreCase("mkv")
				|| suffix.equalsIgnoreCase("rm")
				|| suffix.equalsIgnoreCase("mpg")
				|| suffix.equalsIgnoreCase("3gp")
				|| suffix.equalsIgnoreCase("vob")
				|| suffix.equalsIgnoreCase("mpeg")
				|| suffix.equalsIgnoreCase("mpg")
				|| suffix.equalsIgnoreCase("mov")
				|| suffix.equalsIgnoreCase("flv")) {
			resource = R.drawable.mobark_info_file_vedio;
		}
		return resource;
	}
}
