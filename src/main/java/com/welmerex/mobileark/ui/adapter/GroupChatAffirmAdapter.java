/*
 * Binds the confirmation list shown after picking group-chat members. Each row shows the member's
 * name, a text avatar that is swapped for the photo once the image loader has it, and a cancel
 * icon. Tapping the cancel icon passes the row's current position to the registered
 * OnDeleteClickListener, which removes the member.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/** 群聊添加成员再次确认时适配器.*/
public class GroupChatAffirmAdapter extends CommonBaseAdapter<EnterDetailInfo>  {

	/** 单击删除事件监听事件.*/
	private OnDeleteClickListener listener;
	
	private ImageLoader 		     imageLoader;
	
	/**
	 * Avatar options: the default icon for an empty URI, while loading and on failure, memory and
	 * disk caching, and corners rounded with radius 10.
	 */
	private DisplayImageOptions    options  = new DisplayImageOptions.Builder() 
			.showImageForEmptyUri(R.drawable.mobark_icon_default)
			.showImageOnLoading(R.drawable.mobark_icon_default) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.mobark_icon_default) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
	
	public GroupChatAffirmAdapter(Context context, ArrayList<EnterDetailInfo> datas) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_affirm_item, datas);
		
		imageLoader=ImageLoader.getInstance();
	}
	
	/** 单击删除事件监听事件.*/
	public void setOnDeleteClickListerner(OnDeleteClickListener listener) {
	    this.listener = listener;
	}
	
	/** 接口声明.*/
	public interface OnDeleteClickListener {
	    /**
	     * position is the adapter position of the row whose cancel icon was tapped.
	     */
	    void onItemClick(View view, int position);
	}

	@Override
	public void convert(final ViewHolder holder, EnterDetailInfo item) {
		ImageView photoImg=holder.getView(R.id.group_img);
		RoundCornerTextView headTv=holder.getView(R.id.contact_header);
		ImageView cancelImg=(ImageView) holder.getView(R.id.add_member_affirm_cancel_imageView);
		// A new listener is attached on every bind. It reads holder.getPosition() when clicked
		// rather than binding the position now, so a recycled row reports its current position.
		cancelImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered listener, taps do nothing.
				if (listener != null) {
					listener.onItemClick(v, holder.getPosition());
				}
			}
		});
		final ViewHolder viewHolderCopy=holder;
		photoImg.setTag(item.mPhoto);
		photoImg.setVisibility(View.INVISIBLE);
		headTv.setVisibility(View.VISIBLE);
		cancelImg.setVisibility(View.VISIBLE);
		// The text avatar is built from the short pinyin name and the full name.
		IMUtil.setIconText(headTv,item.mShortNamePY,item.mName);
		 if(TextUtils.isEmpty(item.mPhoto)){
			 // With no photo URI, any load still pending on this recycled view is cancelled so an
			 // earlier member's photo cannot appear.
			 imageLoader.cancelDisplayTask(photoImg);
			 photoImg.setVisibility(View.INVISIBLE);
			 headTv.setVisibility(View.VISIBLE);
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
					// Once the photo has loaded, it replaces the text avatar.
					photoImg.setVisibility(View.VISIBLE);
					if(viewHolderCopy!=null)viewHolderCopy.getView(R.id.contact_header).setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
            });
		 }
		
		holder.setText(R.id.add_member_affirm_textView, item.mName);
		holder.getView(R.id.add_member_affirm_textView).setVisibility(View.VISIBLE);
	}

}
