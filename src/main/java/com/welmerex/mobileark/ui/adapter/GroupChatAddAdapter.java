/*
 * Binds contact rows for picking members of a group chat. Each row shows a text avatar at once and
 * shows the photo only after the image loader finishes loading it. The type given to the
 * constructor decides whether a department or contact line and a checkbox are shown. The checkbox
 * state comes from the caller's lists of selected IDs and fixed (default) IDs, the current user's
 * ID and the active-user flag, so these setters must be called before the list is drawn.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAddAdapter extends CommonBaseAdapter<EnterDetailInfo> {
	/**
	 * Row mode: 2 shows the info line without a checkbox; 1, 3 and 11 show the info line and a
	 * checkbox; any other value changes neither.
	 */
	private int type= 0;
	private int displayType;
	/**
	 * 选中人 id集合 list
	 */
	List<String> selectId = new ArrayList<String>();
	/**
	 * 默认选中人 id集合 list
	 */
	List<String> defaultSelectId = new ArrayList<String>();
	/**
	 * 本人id
	 */
	private String myId;
	
	/**
	 * When true, a contact whose activeuser is false gets a disabled checkbox icon.
	 */
	private boolean isCheckActiveUser;

    private DisplayImageOptions  options;
	private ImageLoader 	imageLoader;
	
	public GroupChatAddAdapter(Context context, int type) {
		super(context, R.layout.mobark_group_chat_item);
		this.type = type;
		// Options for loading avatars: the default icon while loading, on failure or for an empty
		// URI, caching in memory and on disk, and corners rounded with radius 10.
		options = new DisplayImageOptions.Builder() 
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.mobark_icon_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		
		imageLoader=ImageLoader.getInstance();
	}
	
	public void setSelectId(List<String> selectId) {
		this.selectId = selectId;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	
	public void setDefaultSelectId(List<String> defaultSelectId) {
		this.defaultSelectId = defaultSelectId;
	}
	
	public void setIsCheckActiveUser(boolean isCheckActiveUser)
	{
		this.isCheckActiveUser = isCheckActiveUser;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}

	@Override
	public void convert(ViewHolder holder, EnterDetailInfo item) {
		ImageView photoImg=holder.getView(R.id.contact_img);
		RoundCornerTextView headTV=holder.getView(R.id.contact_header);
		ImageView selectCB=(ImageView)holder.getView(R.id.structrue_check);
		final ViewHolder viewHolderCopy=holder;
		
			// The text avatar is shown first and the photo is hidden until its load finishes, so a
			// recycled row never shows the previous contact's photo.
			photoImg.setTag(item.mPhoto);
			photoImg.setVisibility(View.INVISIBLE);
			headTV.setVisibility(View.VISIBLE);
			IMUtil.setIconText(headTV,item);
			 if(TextUtils.isEmpty(item.mPhoto)){
				 // With no photo URI, any load still pending on this recycled ImageView is
				 // cancelled so it cannot show an earlier contact's photo in this row.
				 imageLoader.cancelDisplayTask(photoImg);
				 photoImg.setVisibility(View.INVISIBLE);
				 headTV.setVisibility(View.VISIBLE);
			 }
			 else{
	            imageLoader.displayImage(item.mPhoto, photoImg, options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Swaps the text avatar for the loaded photo.
						photoImg.setVisibility(View.VISIBLE);
						if(viewHolderCopy!=null)viewHolderCopy.getView(R.id.contact_header).setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
	        });
			 }
		
		holder.setText(R.id.contact_name, item.mName);
		if (type == 2) {
			setDisPlayTypeInfo((TextView)holder.getView(R.id.contact_department),item);
            holder.getView(R.id.contact_department).setVisibility(View.VISIBLE);
            selectCB.setVisibility(View.GONE);
		} else if (type == 1||type == 3|| type == 11) {
			setDisPlayTypeInfo((TextView)holder.getView(R.id.contact_department),item);
            holder.getView(R.id.contact_department).setVisibility(View.VISIBLE);
			selectCB.setVisibility(View.VISIBLE);
			// The checkbox is visible only for active users; the icon below is still set for
			// hidden boxes.
			if(item.activeuser){
				selectCB.setVisibility(View.VISIBLE);
			}else{
				selectCB.setVisibility(View.GONE);
			}
			// Order of precedence: an inactive user under the active-user check, then the current
			// user or a default member (both disabled), then selected (on), and otherwise
			// unchecked.
			if (isCheckActiveUser == true && item.activeuser == false)
		    {
			    selectCB.setImageResource(R.drawable.mobark_checkbox_disable);
		    } else if (item.mID.equals(myId) || defaultSelectId.contains(item.mID)) {
				// 本人和默认选中人不可改变
				selectCB.setImageResource(R.drawable.mobark_checkbox_disable);
			} else {
				if (selectId.contains(item.mID)) {// 是否是选中人
					selectCB.setImageResource(R.drawable.mobark_checkbox_on);
				} else {
					selectCB.setImageResource(R.drawable.mobark_checkbox);
				}
			}
		} 
	}
	/** displayType: 1 邮箱, 2 手机, 3 电话, 其他为部门 */
	private void setDisPlayTypeInfo(TextView view, EnterDetailInfo item){
		StringBuffer department = new StringBuffer();
		// displayType 1 and 3 use the first email or phone and leave the line empty when the list
		// is null or empty; 2 uses the mobile number.
		if(displayType==1)
		{
			if(item.mEmails != null && item.mEmails.size()>0)
			{
				department.append(item.mEmails.get(0));
			}
		}
		else if(displayType==2)
		{
			department.append(item.mMobile);
		}
		else if(displayType==3)
		{
			if(item.mPhones != null && item.mPhones.size()>0)
			{
				department.append(item.mPhones.get(0));
			}
		}
		else
		{
			String [] depatements = new String[0];
			// The department path is split on single backslashes; the online mode reads full_name
			// and the offline mode reads mDepartment, which must then not be null.
			if(GlobalConfig.mdatatypeisonline)
			{
				if(!TextUtils.isEmpty(item.full_name))
					depatements = item.full_name.split("\\\\");
			}
			else
				depatements = item.mDepartment.split("\\\\");
			// Only the last two path parts are kept: "A\B\C" gives "B\C". A path with two or fewer
			// parts is shown whole.
			if(depatements.length>2){
				department.append(depatements[depatements.length - 2]+"\\"+depatements[depatements.length-1]);
			}else {
				department.append(GlobalConfig.mdatatypeisonline?item.full_name:item.mDepartment);
			}
		}
		view.setText(department.toString());
	}
	   
	
	
	
}
