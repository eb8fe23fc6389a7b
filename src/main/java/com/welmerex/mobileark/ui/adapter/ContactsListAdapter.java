/*
 * Binds contact-selection rows where each GroupOrMemberData is either a department (type "1") or a
 * person, choosing which widgets show and which checkbox image applies. The caller sets up the
 * selection lists, department selectability, active-user checking, display type and its own id
 * through setters before rows are drawn. These values are read on every convert call, so changes
 * appear when the list is redrawn. Person avatars load asynchronously through the shared
 * ImageLoader, and a lettered header stands in until a photo arrives. Taps on a department's
 * select image go to the OnItemViewClickListener with the row position.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse.GroupOrMemberData;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends CommonBaseAdapter<GroupOrMemberData> {

	/**
	 * Mode passed by the caller: 1, 3 and 11 give person rows a checkbox, 2 hides it, and 2 also
	 * shows department member counts when GlobalConfig.mdatatypeisonline is false.
	 */
	private int type = 0;
	
	/**
	 * Ids currently picked; setSelectId swaps in the caller's list itself, so later edits to that
	 * list show on the next redraw.
	 */
	List<String> selectId = new ArrayList<String>();
	/**
	 * Ids drawn with the disabled checkbox, the same as the row whose id equals myId.
	 */
	List<String> defaultSelectId = new ArrayList<String>();
	private boolean isDepartmentSelectable;
	private boolean isCheckActiveUser;
	/**
	 * Department ids drawn as checked when isDepartmentSelectable is true.
	 */
	private List<String> departmentSelectId = new ArrayList<String>();
	private Context context;
	private OnItemViewClickListener onItemViewClickListener;
	/**
	 * Picks the info line under a person's name: 1 mail, 2 mobile, 3 telephone, any other value an
	 * empty line.
	 */
	private int displayType;
	private String myId;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ContactsListAdapter(Context context,
			List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> listData,int type) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item,
				listData);
		this.type = type;
		this.context = context;
		// One default icon covers empty URIs, loading and failure; bitmaps are cached in memory
		// and on disk and drawn with corner radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setSelectId(List<String> selectId) {
		this.selectId = selectId;
	}
	public void setDefaultSelectId(List<String> defaultSelectId) {
		this.defaultSelectId = defaultSelectId;
	}
	
	public void setIsDepartmentSelectable(boolean state) {
		this.isDepartmentSelectable = state;
	}
	
	public void setIsCheckActiveUser(boolean isCheckActiveUser) {
		this.isCheckActiveUser = isCheckActiveUser;
	}
	
	public void setDepartmentSelectId(List<String> deptList) {
		this.departmentSelectId = deptList;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		this.onItemViewClickListener = listener;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	
	public void setMyId(String id) {
		this.myId = id;
	}

	@Override
	public void convert(ViewHolder holder, GroupOrMemberData item) {
		final ImageView photoImg = holder.getView(R.id.group_img);
		RoundCornerTextView headTV = holder.getView(R.id.contact_header);
		final ImageView arrowImg = holder.getView(R.id.into_member_select_img);
		final ImageView checkIV = holder.getView(R.id.add_member_checkBox);
		final TextView numTV = holder.getView(R.id.calculate_number_textview);
		TextView personInfoTV = holder
				.getView(R.id.person_display_info_textView);
		View lineV = holder.getView(R.id.into_member_line);
		TextView nameTV = holder.getView(R.id.add_member_textView);
		final ViewHolder viewHolderCopy = holder;

		// Cancelling any pending load before binding keeps a recycled row from receiving the
		// bitmap requested for its previous item.
		photoImg.setTag(item.photo);
		imageLoader.cancelDisplayTask(photoImg);

		if ("1".equals(item.type)) {
			photoImg.setVisibility(View.GONE);
			headTV.setVisibility(View.GONE);
			arrowImg.setVisibility(View.VISIBLE);
			personInfoTV.setVisibility(View.GONE);
			checkIV.setVisibility(View.GONE);
			if(isDepartmentSelectable){
				lineV.setVisibility(View.VISIBLE);
				// Checked state comes from membership in departmentSelectId, and a checked
				// department's name switches to the subhead colour.
				if(departmentSelectId.contains(item.contactid)){
					arrowImg.setImageResource(R.drawable.mobark_checkbox_on);
					nameTV.setTextColor(context.getResources().getColor(R.color.m_subhead_font_color));

				}else{
					arrowImg.setImageResource(R.drawable.mobark_checkbox);
					nameTV.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
				}
				arrowImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(onItemViewClickListener!=null){
									// The position is read from the holder at tap time, so the
									// callback gets the row the holder shows now, not the one it
									// showed when bound.
									onItemViewClickListener.onSelectButtonClick(v, holder.getPosition());
								}
							}
						});
			}else{
				lineV.setVisibility(View.GONE);
			}
			if (type == 2 && !GlobalConfig.mdatatypeisonline) {
				numTV.setVisibility(View.VISIBLE);
				// An empty or null count is shown as "0".
				if (TextUtils.isEmpty(item.memberCountAll)) {
					numTV.setText("0");
				} else {
					numTV.setText(item.memberCountAll);
				}
			} else {
				numTV.setVisibility(View.GONE);
			}
		} else {
			// The photo is INVISIBLE rather than GONE, so it keeps its space while the lettered
			// header shows until a load completes.
			photoImg.setVisibility(View.INVISIBLE);
			headTV.setVisibility(View.VISIBLE);
			arrowImg.setVisibility(View.GONE);
			numTV.setVisibility(View.GONE);
			personInfoTV.setVisibility(View.VISIBLE);
			setDisPlayTypeInfo(personInfoTV,item);
			nameTV.setTextColor(context.getResources().getColor(R.color.m_button_font_color_black));
			// The checkbox is shown only for active users, whatever isCheckActiveUser says.
			if (type == 1 || type == 3 || type == 11) {
				checkIV.setVisibility(View.VISIBLE);
				if (!item.activeuser) {
					checkIV.setVisibility(View.GONE);
				} else {
					checkIV.setVisibility(View.VISIBLE);
				}

				// Image priority is inactive-while-checking, then self or default pick, then
				// selected; a contact equal to myId that is also in selectId still shows disabled.
				// item.contactid must not be null for the second test.
				if (isCheckActiveUser && !item.activeuser) {// 激活状态才可点击
					checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
				} else if (item.contactid.equals(myId) || defaultSelectId.contains(item.contactid)) {
					checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
				} else {
					if (selectId.contains(item.contactid)) {
						checkIV.setImageResource(R.drawable.mobark_checkbox_on);
					} else {
						checkIV.setImageResource(R.drawable.mobark_checkbox);
					}
				}
			} else if (type == 2) {
				checkIV.setVisibility(View.GONE);
			}
			// Header letters come from jianpin and displayname.
			IMUtil.setIconText(headTV, item.jianpin, item.displayname);
			if (!TextUtils.isEmpty(item.photo)) {
				// Only a completed load reveals the photo and hides the header; failure and cancel
				// leave the header in view.
				imageLoader.displayImage(item.photo, photoImg, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								photoImg.setVisibility(View.VISIBLE);
								if(viewHolderCopy!=null)
									viewHolderCopy.getView(R.id.contact_header).setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}

						});
			} else {
				// Without a photo URL the header stays as the avatar.
				photoImg.setVisibility(View.INVISIBLE);
				headTV.setVisibility(View.VISIBLE);
			}
		}
		// The name is set for both departments and people.
		nameTV.setText(item.displayname);
		nameTV.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Chooses the field by displayType; a null field passed to StringBuffer.append shows as the
	 * text "null".
	 */
	private void setDisPlayTypeInfo(TextView tv,GroupOrMemberData item) {
		StringBuffer mailInfo = new StringBuffer();
		if (displayType == 1) {
			mailInfo.append(item.mail);
		} else if (displayType == 2) {
			mailInfo.append(item.mobile);
		} else if (displayType == 3) {
			mailInfo.append(item.telephonenumber);
		} else {
			mailInfo.append("");
		}
		tv.setText(mailInfo.toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	/**
	 * Callback for taps on a department's select image in selectable mode.
	 */
	public interface OnItemViewClickListener{

		void onSelectButtonClick(View v,int position);

	}
}
