/*
 * One static call builds and shows the pop-up. It decodes the photo at reduced size and places it
 * in a non-focusable PopupWindow above the anchor. A tap closes the pop-up and then passes the
 * photo path to the listener. A delayed task on the anchor closes it after SHOW_TIME.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welmerex.mplus.R;

/**
 * "The photo you just took": a small pop-up above the chat's more button with the latest photo;
 * a tap on it sends that photo. It goes away by itself after a few seconds.
 */
public class RecommendPhotoPop {

	/**
	 * Milliseconds before the pop-up closes on its own.
	 */
	private static final long SHOW_TIME = 5000;

	public interface ImageOnClickListener {
		void onImageClick(String imagePath);
	}

	public static void recommendPhoto(Context context, View anchor, final String imagePath,
									  final ImageOnClickListener listener) {
		// Without a window token the anchor is not attached to a window, and showing a pop-up on
		// it would throw.
		if (anchor == null || anchor.getWindowToken() == null) {
			return;
		}
		View content = LayoutInflater.from(context).inflate(R.layout.mobark_pop_recommend_photo, null);
		ImageView image = (ImageView) content.findViewById(R.id.mobark_recommend_photo);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only every eighth pixel each way: a 4000x3000 photo comes out 500x375, enough
		// for the small preview at a fraction of the memory.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return;
		}
		image.setImageBitmap(bitmap);
		final PopupWindow pop = new PopupWindow(content,
				(int) (90 * context.getResources().getDisplayMetrics().density),
				(int) (140 * context.getResources().getDisplayMetrics().density), false);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (listener != null) {
					listener.onImageClick(imagePath);
				}
			}
		});
		// showAsDropDown places the pop-up below the anchor. Lifting it by the anchor height plus
		// the pop-up's own 140 dp height puts it just above.
		pop.showAsDropDown(anchor, 0, -anchor.getHeight() - pop.getHeight());
		anchor.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The user may already have closed it with a tap, so the delayed close checks
				// first.
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		}, SHOW_TIME);
	}
}
