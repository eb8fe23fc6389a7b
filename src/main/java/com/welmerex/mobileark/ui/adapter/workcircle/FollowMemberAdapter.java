/*
 * Binds circle member rows: a round avatar loaded by URL with a text placeholder behind it, the
 * member's name, a role badge and a remove control. The remove control is shown when isAdmin or
 * isAssist is true, and a tap reports the row's current position to attentionCallBack. Members
 * whose active value is not "0" get their avatar drawn in grey through a zero-saturation color
 * filter.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collection;
import java.util.List;

public class FollowMemberAdapter extends CommonBaseAdapter<WorkGroupPersoninfo>  {
	private ImageLoader imageLoader = ImageLoader
    .getInstance();
	private attentionCallBack mCallBack;
	private boolean isAdmin = false;
	private boolean isAssist = false;
	/**
	 * Empty, loading and failed images all show the default icon. Loaded images are cached in
	 * memory and on disk and drawn with 90-pixel rounded corners.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.mobark_icon_default)
	.showImageOnLoading(R.drawable.mobark_icon_default)
	.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
	.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(90)).build();
	private ColorMatrixColorFilter mFilterBright;
	private ColorMatrixColorFilter mFilterDark;

	public FollowMemberAdapter(Context context, List<WorkGroupPersoninfo> item, attentionCallBack callBack, boolean isAdmin, boolean isAssist) {
		  super(context, R.layout.mobark_circle_follow_member_item, item);
		  this.imageLoader = ImageLoader.getInstance();
		  this.mCallBack = callBack;
		  this.isAdmin = isAdmin;
		  this.isAssist = isAssist;
		  
		  // Saturation 1 leaves colors unchanged and 0 turns the image greyscale; setImageOnlne
		  // picks one of these two filters for each row.
		  ColorMatrix cm_bright = new ColorMatrix();

			cm_bright.setSaturation(1); // 设置饱和度

			mFilterBright = new ColorMatrixColorFilter(cm_bright);
			
			ColorMatrix cm_dark = new ColorMatrix();

			cm_dark.setSaturation(0);

			mFilterDark = new ColorMatrixColorFilter(cm_dark);
	  }
	
	/**
	 * Only stores the flag, so rows change after the next redraw.
	 */
	public void isAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setData(Collection<WorkGroupPersoninfo> collection) {
		super.setData(collection);
	}
	
	@Override
	public void convert(final ViewHolder holder, WorkGroupPersoninfo item) {
		int position =holder.getPosition();
		final ImageView photoImg = (ImageView) holder.getView(R.id.contact_img);
		TextView photoResource = (TextView) holder
				.getView(R.id.contact_header);

		final TextView identity = (TextView) holder.getView(R.id.identity);
		TextView remove = (TextView) holder.getView(R.id.tv_circle_attention);
		if (isAdmin) {
			remove.setVisibility(View.VISIBLE);
		} else {
			if (isAssist) {
				remove.setVisibility(View.VISIBLE);
			} else {
				remove.setVisibility(View.GONE);
			}
		}
		final ViewHolder viewHolderCopy = holder;
		photoImg.setTag(item.photo);
		// The text placeholder shows first and the photo stays invisible until a load completes. A
		// recycled row therefore shows the placeholder rather than the previous member's photo
		// while loading.
		photoImg.setVisibility(View.INVISIBLE);
		photoResource.setVisibility(View.VISIBLE);
		IMUtil.setIconText(photoResource, item.jianpin,
				item.name);
		// An active value of "-1" tints the placeholder background grey with a multiply filter.
		if (item.active.equals("-1")) {
			PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
			int color = Color.parseColor("#ffC0C0C0");
			photoResource.getBackground().setColorFilter(color, mode);
		}
		if (TextUtils.isEmpty(item.photo)) {
			// Cancelling stops a pending load for this reused ImageView from later showing another
			// member's photo.
			imageLoader.cancelDisplayTask(photoImg);
			photoImg.setVisibility(View.INVISIBLE);
			photoResource.setVisibility(View.VISIBLE);

		} else {
			imageLoader.displayImage(item.photo, photoImg,
					options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri,
						View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(
						String imageUri, View view,
						Bitmap loadedImage) {
					// On success the photo is shown and the placeholder hidden; a failed or
					// cancelled load leaves the placeholder in view.
					photoImg.setVisibility(View.VISIBLE);
					if(viewHolderCopy != null){
						((TextView)viewHolderCopy.getView(R.id.contact_header)).setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled(
						String imageUri, View view) {
				}
			});
		}
		setImageOnlne(item, photoImg);
		holder.setText(R.id.contact_name, item.name);
		
		// Role "30" gets the administrator badge and "20" the assistant badge. Any other role gets
		// a white background and empty text, so a recycled badge does not carry over.
		if ("30".equals(item.roles)){
			identity.setBackgroundResource(R.drawable.circle_member_blue_bg);
			identity.setText(R.string.work_circle_list_head_administrator);
			
			
		} else if("20".equals(item.roles)){
			identity.setBackgroundResource(R.drawable.circle_member_orange_bg);
			identity.setText(R.string.work_circle_list_head_assist);
		} else {
			identity.setBackgroundResource(R.color.white);
			identity.setText("");
		}
		
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when tapped, not when bound, and is passed along with the
				// tapped view.
				mCallBack.click(v, holder.getPosition());
			}
		});
	}
	
	 private void setImageOnlne(WorkGroupPersoninfo entity, ImageView mImageView){
	    	// Only active "0" keeps full color; any other value, including "-1", shows greyscale.
	    	if (entity.active.equals("0")) {
	    		mImageView.setColorFilter(mFilterBright);
			} else {
				mImageView.setColorFilter(mFilterDark);
			}
	    }
	
	public interface attentionCallBack {
		public void click(View v, int position);
	}
}
