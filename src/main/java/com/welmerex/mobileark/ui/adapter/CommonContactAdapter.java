/*
 * Adapts a list of EnterDetailInfo for a ListView. getView fills a recycled row through its
 * ViewHolder, decides the letter bar by comparing the row's initial with the row above, and starts
 * an image load whose callback swaps the text head for the photo. The list is expected in order of
 * initials, since a bar only marks a change from the previous row.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * Frequent contacts, one row a person: photo (or a text head until it loads), name and
 * department, under a letter bar wherever the initial changes.
 */
public class CommonContactAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced whole by setContactData and never null, so getCount and getView need no null check.
	 */
	private ArrayList<EnterDetailInfo> commonContacts = new ArrayList<EnterDetailInfo>();
	private DisplayImageOptions options;

	public CommonContactAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Photos are cached in memory and on disk and drawn with corners rounded by 10 pixels.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/** The list is kept as given (null counts as empty); call notifyDataSetChanged after. */
	public void setContactData(ArrayList<EnterDetailInfo> contacts) {
		commonContacts = contacts != null ? contacts : new ArrayList<EnterDetailInfo>();
	}

	public ArrayList<EnterDetailInfo> getCommonContacts() {
		return commonContacts;
	}

	/** The person on row position. */
	public EnterDetailInfo getPosition(int position) {
		return commonContacts.get(position);
	}

	@Override
	public int getCount() {
		return commonContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return commonContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobark_common_contact_item, parent, false);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.contact_alpha);
			holder.header = (TextView) convertView.findViewById(R.id.contact_header);
			holder.photo = (ImageView) convertView.findViewById(R.id.contact_img);
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.department = (TextView) convertView.findViewById(R.id.contact_department);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EnterDetailInfo contact = commonContacts.get(position);
		String letter = initial(contact);
		// Example: initials A, A, B give a bar on rows 0 and 2 only; an unsorted A, B, A would
		// show the A bar twice.
		if (position == 0 || !letter.equals(initial(commonContacts.get(position - 1)))) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(letter);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		holder.name.setText(contact.mName);
		// A null department is shown as empty so a recycled row drops the previous person's text.
		holder.department.setText(contact.mDepartment == null ? "" : contact.mDepartment);
		IMUtil.setIconText(holder.header, contact);
		// Each bind resets the row to the text head; otherwise a recycled row would keep showing
		// the previous person's photo.
		holder.header.setVisibility(View.VISIBLE);
		holder.photo.setVisibility(View.INVISIBLE);
		// The tag records which photo this row now expects; the load callback compares the
		// finished URI against it.
		holder.photo.setTag(contact.mPhoto);
		// With no photo URL no load starts and the text head stays.
		if (!TextUtils.isEmpty(contact.mPhoto)) {
			ImageLoader.getInstance().displayImage(contact.mPhoto, holder.photo, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The row may have been reused for another person meanwhile.
							if (imageUri != null && imageUri.equals(holder.photo.getTag())) {
								holder.photo.setVisibility(View.VISIBLE);
								holder.header.setVisibility(View.INVISIBLE);
							}
						}
					});
		}
		return convertView;
	}

	/** Upper-case first letter of the short spelling, "#" for anything else. */
	private static String initial(EnterDetailInfo contact) {
		// Example: "zs" gives "Z", while "9a", a non-Latin first character, null or empty give
		// "#".
		String py = contact.mShortNamePY;
		if (TextUtils.isEmpty(py)) {
			return "#";
		}
		char c = Character.toUpperCase(py.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/**
	 * Kept in the row's tag so the findViewById lookups run once per inflated row, not on every
	 * bind.
	 */
	private static class ViewHolder {
		TextView alpha;
		TextView header;
		ImageView photo;
		TextView name;
		TextView department;
	}
}
