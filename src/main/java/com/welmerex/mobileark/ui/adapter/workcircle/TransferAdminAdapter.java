/*
 * Binds group members into list rows for picking a new administrator, through CommonBaseAdapter's
 * convert callback. Each row starts with the member's initials visible and the avatar hidden, and
 * only a completed avatar load swaps them. The avatar is greyed unless the member's active value
 * is "0". The checkbox drawable marks the row whose position equals the one passed to
 * setSelectedPosition, while the signed-in user's own row always shows the disabled box.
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

import com.welmerex.mobileark.model.Global;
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

import java.util.List;

/**
 * 群组管理选择 转让管理员adapter
 * 
 */
public class TransferAdminAdapter extends CommonBaseAdapter<WorkGroupPersoninfo> {

	private int selectedPosition = -2;

	/**
	 * Saturation 1 leaves avatar colours unchanged and saturation 0 renders them in greys. Both
	 * filters are built once in the constructor and reused for every row.
	 */
	private ColorMatrixColorFilter mFilterBright;
	private ColorMatrixColorFilter mFilterDark;

	// 资源头像
	private ImageLoader imageLoader;
	/**
	 * Shows the default icon while the URI is empty, while loading or on failure. Images are
	 * cached in memory and on disk and drawn with a corner radius of 90.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_icon_default)
			.showImageOnLoading(R.drawable.mobark_icon_default).showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(90)).build();

	public TransferAdminAdapter(Context context, List<WorkGroupPersoninfo> item) {
		super(context, R.layout.mobark_circle_trans_admin_item, item);
		imageLoader = ImageLoader.getInstance();

		ColorMatrix matrix1 = new ColorMatrix();
		matrix1.setSaturation(1);
		mFilterBright = new ColorMatrixColorFilter(matrix1);

		ColorMatrix matrix2 = new ColorMatrix();
		matrix2.setSaturation(0);
		mFilterDark = new ColorMatrixColorFilter(matrix2);

	}

	@Override
	public void convert(ViewHolder holder, WorkGroupPersoninfo item) {
		final int position = holder.getPosition();
		final ImageView photoImg = holder.getView(R.id.contact_img);
		final TextView headTV = holder.getView(R.id.contact_header);
		final ImageView selectCB = holder.getView(R.id.structrue_check);
		final ViewHolder viewHolderCopy = holder;
		photoImg.setTag(item.photo);
		// Resetting both views first keeps a recycled row from showing the previous member's
		// avatar before this load completes.
		photoImg.setVisibility(View.INVISIBLE);
		headTV.setVisibility(View.VISIBLE);
		IMUtil.setIconText(headTV, item.jianpin, item.name);
		if (item.active.equals("-1")) {
			headTV.getBackground().setColorFilter(Color.parseColor("#ffC0C0C0"), PorterDuff.Mode.MULTIPLY);
		}
		if (TextUtils.isEmpty(item.photo)) {
			// Cancelling stops a pending load started for an earlier member on this recycled view
			// from completing and revealing the wrong avatar.
			imageLoader.cancelDisplayTask(photoImg);
			photoImg.setVisibility(View.INVISIBLE);
			headTV.setVisibility(View.VISIBLE);
		} else {
			// 加载图片
			imageLoader.displayImage(item.photo, photoImg, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// This callback is the only place the avatar replaces the initials; a failed
					// or cancelled load leaves the initials showing.
					photoImg.setVisibility(View.VISIBLE);

					if (viewHolderCopy != null) {
						viewHolderCopy.getView(R.id.contact_header).setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
		setImageOnlne(item, photoImg);
		holder.setText(R.id.contact_name, item.name);
		// The signed-in account's row gets the disabled box whatever selectedPosition holds.
		if (item.userid.equalsIgnoreCase(Global.getInstance().getPersonInfo().getAccount())) {
			selectCB.setImageResource(R.drawable.mobark_checkbox_disable);
		} else {
			if (selectedPosition == position) {// 判断是否是选中状态
				selectCB.setImageResource(R.drawable.mobark_checkbox_on);
			} else {
				selectCB.setImageResource(R.drawable.mobark_checkbox);
			}

		}
	}

	private void setImageOnlne(WorkGroupPersoninfo item, ImageView iv) {
		// Any value other than "0", including "-1", gets the grey filter.
		if (item.active.equals("0"))
			iv.setColorFilter(mFilterBright);
		else
			iv.setColorFilter(mFilterDark);
	}

	/** 设置当前选择的条目 **/
	public void setSelectedPosition(int position) {
		// Only stores the position; the caller must refresh the list for the checkboxes to redraw.
		this.selectedPosition = position;
	}

}
