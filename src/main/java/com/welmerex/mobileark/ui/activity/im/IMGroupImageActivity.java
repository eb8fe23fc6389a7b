/*
 * Supplies the picture variant of the group media screen: the base class loads the group's
 * messages of body type 2 and shows each one through itemView as a fixed-height, centre-cropped
 * thumbnail in a grid. open branches on the download status. Status 2 starts PhotoViewActivity
 * with the file name and the whole message, and status -1 starts a new download. Any other status
 * ignores the tap.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.io.File;

/**
 * The pictures sent in a group ("group_id"), newest first. A tap shows a downloaded picture full
 * screen, as in the chat, or downloads one whose download failed.
 */
public class IMGroupImageActivity extends IMGroupMediaActivity {

	/** Body type of a picture message. */
	private static final int TYPE_IMAGE = 2;

	public IMGroupImageActivity() {
		super(TYPE_IMAGE, R.string.im_groupimage_title, R.layout.mobark_activity_imgroup_image,
				R.id.imgroup_image_grid, R.id.imgroup_image_tv_empty);
	}

	@Override
	protected void open(YuntxBaseMsg item) {
		if (item.getMediadownloadstatus() == 2) {
			Intent showImage = new Intent(IMGroupImageActivity.this, PhotoViewActivity.class);
			showImage.putExtra("IMG_PATH", item.getFilename());
			showImage.putExtra("IMINFORM", item);
			showImage.putExtra("fromWhere", 3);
			startActivity(showImage);
		} else if (item.getMediadownloadstatus() == -1) {
			FhimUtils.downloadImage(item);
		}
	}

	@Override
	protected View itemView(YuntxBaseMsg item, View convertView, ViewGroup parent) {
		ImageView iv;
		// Only an ImageView can be reused; anything else gets a new cell, 90 dp high and as wide
		// as its column.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(IMGroupImageActivity.this);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					ViewUtil.dip2px(IMGroupImageActivity.this, 90f)));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The thumbnail is preferred, and the full local file is used only when no thumbnail path
		// is stored.
		String path = TextUtils.isEmpty(item.getThumbnaillocalpath()) ? item.getLocalpath()
				: item.getThumbnaillocalpath();
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			Glide.with(IMGroupImageActivity.this).load(new File(path)).into(iv);
		} else {
			// Clearing first cancels any Glide load still pending on a recycled cell, so an
			// earlier picture cannot land over the default image.
			Glide.clear(iv);
			iv.setImageResource(R.drawable.mobark_img_default);
		}
		return iv;
	}
}
