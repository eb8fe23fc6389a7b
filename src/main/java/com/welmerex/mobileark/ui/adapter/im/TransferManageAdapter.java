/*
 * Drives a ListView of group members with alphabetical section letters and a text avatar that a
 * loaded photo replaces. It also puts a tick on each member whose im_account matches the
 * EnterDetailInfo given to setSelectData. setSelectData has to run before the rows are drawn,
 * because it stores the list and fills isSelected with one entry per index, which getView unboxes
 * for the tick. Each row binds through a ViewHolder cached in the view's tag. setHeader picks the
 * avatar label and color index by the same steps as SelectReplyAdapter, but with a different
 * palette.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class TransferManageAdapter extends BaseAdapter {

	private ArrayList<IMGroupMemberInfo> selectReplyAll;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private boolean isSeach = false;
	/**
	 * Tick state per row index, public so callers can read or change it. setSelectData rewrites
	 * indices 0 to size-1 and never removes higher ones.
	 */
	public SparseArray<Boolean> isSelected = new SparseArray<Boolean>();
	private String groupId;

	public TransferManageAdapter(Context c, String groupId) {
		inflater = LayoutInflater.from(c);
		selectReplyAll = new ArrayList<IMGroupMemberInfo>();
		this.groupId = groupId;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		return selectReplyAll.size();
	}

	/**
	 * Returns the position as an Integer; getPosition returns the member.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * There is no group row here: every position, including 0, is bound as a member.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolderCopy;
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.mobark_fragment_common_contact, null);

			viewHolder.contact_img_all = (NineGridImageView) convertView.findViewById(R.id.contact_img_all);
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.contact_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.contact_name);
			viewHolder.Alpha = (TextView) convertView
					.findViewById(R.id.contact_alpha);
			viewHolder.header = (TextView) convertView
					.findViewById(R.id.contact_header);
			viewHolder.structrue_check = (CheckBox) convertView
					.findViewById(R.id.structrue_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolderCopy = viewHolder;
		// Row 0 has nothing above it, so it shows its initial whenever its short pinyin is
		// non-blank. Later rows show one only when the upper-cased first character differs from
		// the previous row's. Example: "ls" after "lw" shows nothing.
		if (position == 0) {

			if (selectReplyAll.get(position) != null
					&& selectReplyAll.get(position).info.mShortNamePY != null
					&& selectReplyAll.get(position).info.mShortNamePY.trim()
							.length() > 0) {
				viewHolder.Alpha.setText(String.valueOf(selectReplyAll.get(position).info.mShortNamePY
						.toUpperCase().charAt(0)));
				viewHolder.Alpha.setVisibility(View.VISIBLE);
			} else {
				viewHolder.Alpha.setVisibility(View.GONE);
			}

		} else {
			String previous = selectReplyAll.get(position - 1).info.mShortNamePY;
			if (selectReplyAll.get(position) != null
					&& previous != null
					&& selectReplyAll.get(position).info.mShortNamePY != null
					&& selectReplyAll.get(position).info.mShortNamePY.trim()
							.length() > 0 && previous.trim().length() > 0) {

				if (selectReplyAll.get(position).info.mShortNamePY
						.toUpperCase().charAt(0) == previous.toUpperCase()
						.charAt(0)) {
					viewHolder.Alpha.setVisibility(View.GONE);
				} else {
					viewHolder.Alpha.setText(String
							.valueOf(selectReplyAll.get(position).info.mShortNamePY
									.toUpperCase().charAt(0)));
					viewHolder.Alpha.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.Alpha.setVisibility(View.GONE);
			}
		}

		viewHolder.name.setText(selectReplyAll.get(position).info.mName);
		// With fewer than 20 rows, no section letters show at all.
		if (selectReplyAll.size() < 20) {
			viewHolder.Alpha.setVisibility(View.GONE);
		}
		// 有没有默认头像
		setHeader(selectReplyAll, position, viewHolder); // 头像设置
		viewHolder.photo.setVisibility(View.GONE);
		viewHolder.header.setVisibility(View.VISIBLE);
		// The text avatar shows first. A successful load hides it and shows the photo, and a
		// failed load hides the photo. With no URI, any pending load on the recycled ImageView is
		// cancelled.
		if (!TextUtils.isEmpty(selectReplyAll.get(position).info.mPhoto)) {
			imageLoader.displayImage(selectReplyAll.get(position).info.mPhoto,
					viewHolder.photo, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							view.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (viewHolderCopy != null) {
								viewHolderCopy.header.setVisibility(View.GONE);
							}
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			imageLoader.cancelDisplayTask(viewHolder.photo);
		}
			// isSelected.get returns a Boolean that is unboxed here, so every drawn position needs
			// an entry from setSelectData. A ticked row shows the check box with the tick
			// drawable; other rows hide it.
			if (isSelected != null && isSelected.get(position)) {
				viewHolder.structrue_check
						.setButtonDrawable(R.drawable.mobark_yjgly_right);
				viewHolder.structrue_check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.structrue_check.setVisibility(View.GONE);
			}
		return convertView;
	}

	public ArrayList<IMGroupMemberInfo> getCommonContacts() {
		return selectReplyAll;
	}

	/**
	 * Replaces the list by reference. Index i is marked true only when enterDetailInfo is non-null
	 * and its im_account equals that member's. Example: with a match at index 2 of 5, entries 0 to
	 * 4 become false, false, true, false, false. notifyDataSetChanged is not called here.
	 */
	public void setSelectData(ArrayList<IMGroupMemberInfo> contacts,
			boolean isSeach, EnterDetailInfo enterDetailInfo) {
		this.selectReplyAll = contacts;
		this.isSeach = isSeach;
		for(int i = 0; i < selectReplyAll.size();i++ ){
			if(enterDetailInfo != null && enterDetailInfo.im_account.equals(selectReplyAll.get(i).info.im_account)){
				isSelected.put(i, true);
			} else {
				isSelected.put(i, false);
			}
		}
	}

	/**
	 * Returns the member at a row of the backing list.
	 */
	public IMGroupMemberInfo getPosition(int position) {
		return selectReplyAll.get(position);
	}

	class ViewHolder {
		ImageView photo;
		TextView name;
		TextView Alpha;
		TextView header;
		NineGridImageView contact_img_all;
		CheckBox structrue_check;
	}

	/**
	 * The label comes from mName: its last two characters when a Util check accepts the name,
	 * otherwise initials. The color comes from type[m], where m is taken from
	 * Util.getStringWithoutNumber or falls back to the last index.
	 */
	private void setHeader(ArrayList<IMGroupMemberInfo> contactsAll, int pos,
			ViewHolder viewHolder) {
		char[] type = null;
		String nowStr = null;
		String name = null;
		String lastString = null;
		char nowChar = ' ';
		if (contactsAll.get(pos).info.mShortNamePY != null) { // 拼音是空的 就去人名
			nowStr = contactsAll.get(pos).info.mShortNamePY.toLowerCase();
			type = nowStr.toCharArray();
		} else {
			nowStr = contactsAll.get(pos).info.mName;
			type = nowStr.toCharArray();
		}
		int lastStringLong = contactsAll.get(pos).info.mName.length();
		if (Util.isChinese(contactsAll.get(pos).info.mName.trim())
				|| Util.isNumeric(contactsAll.get(pos).info.mName.trim())
				|| Util.isContainNumeric(contactsAll.get(pos).info.mName
						.trim())) { // 汉字

			if (lastStringLong > 1) {
				// 截取字符串名字的后两位
				lastString = contactsAll
						.get(pos).info.mName.substring(lastStringLong - 2);
			} else {
				lastString = contactsAll.get(pos).info.mName;
			}
		} else { // 英文名字或英文拼音

			if (contactsAll.get(pos).info.mName.trim().contains(" ")) {
				name = contactsAll.get(pos).info.mName.trim();
				int posSpace = name.indexOf(" ");
				lastString = name.substring(0, 1)
						+ name.substring(posSpace).trim().substring(0, 1);
			} else if (contactsAll.get(pos).info.mName.replaceAll(" ", "").length() > 1) {
				lastString = contactsAll
						.get(pos).info.mName.replaceAll(" ", "")
						.substring(0, 2);
			} else {
				lastString = contactsAll.get(pos).info.mName;
			}
		}

		int l = type.length - 1, m;
		String ss = Util.getStringWithoutNumber(l,
				contactsAll.get(pos).info.mName, lastString, lastStringLong);
		String[] numbers = ss.split(",");
		// With fewer than two comma-separated parts, the last character of type is used; otherwise
		// the first part is parsed as the index.
		if (numbers == null || numbers.length < 2) {
			m = l;
		}else{
			m = Integer.parseInt(numbers[0]) ;
		}
		// An out-of-range index, such as -1 for an empty pinyin, leaves a space and so the default
		// color.
		if (type != null && m > -1 && m < type.length) {
			nowChar = type[m];
		}
		// Letters a to y map to colors in groups of five, and z has its own color. Digits, the
		// space left by an out-of-range index and upper-case letters from an mName that was not
		// lower-cased all get the default color.
		switch (nowChar) { // 根据不同的字母设置不同的默认头像
		case 'a':
		case 'b':
		case 'c':
        case 'd':
        case 'e':
			viewHolder.header.setBackgroundColor(Color
					.parseColor("#53c6fc"));
			viewHolder.header.setText(lastString);
			break;
		case 'f':
		case 'g':
		case 'h':
        case 'i':
        case 'j':
			viewHolder.header.setBackgroundColor(Color
					.parseColor("#ffae00"));
			viewHolder.header.setText(lastString);
			break;
		case 'k':
		case 'l':
		case 'm':
        case 'n':
        case 'o':
			viewHolder.header.setBackgroundColor(Color
					.parseColor("#3ae3e9"));
			viewHolder.header.setText(lastString);
			break;
		case 'p':
		case 'q':
		case 'r':
        case 's':
        case 't':
			viewHolder.header.setBackgroundColor(Color
					.parseColor("#ff6f36"));
			viewHolder.header.setText(lastString);
			break;
        case 'u':
        case 'v':
        case 'w':
        case 'x':
        case 'y':
            viewHolder.header.setBackgroundColor(Color
                    .parseColor("#cf70f2"));
            viewHolder.header.setText(lastString);
            break;
		case 'z':
			viewHolder.header.setBackgroundColor(Color
					.parseColor("#4cd32d"));
			viewHolder.header.setText(lastString);
			break;
		default:
			viewHolder.header.setBackgroundColor(Color
					.parseColor("#4587F7"));
			viewHolder.header.setText(lastString);
			break;
		}
	}
}
