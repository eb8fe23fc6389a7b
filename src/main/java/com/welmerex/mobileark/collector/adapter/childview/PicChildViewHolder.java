/*
 * Builds an image collect item with no XML layout: the root view is a single ImageView made here,
 * sized 205 by 124 dp and center-cropped.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.widget.ImageView;

import com.welmerex.util.Utils;

public class PicChildViewHolder extends BaseChildViewHolder{
	
	public PicChildViewHolder(Context _context) {
		super(_context);
		// Both sizes pass through Utils.dip2px with this context, so the box keeps the same 205 by
		// 124 dp proportion on screens of any density.
		LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(Utils
				.dip2px(_context, 205), Utils.dip2px(_context, 124));
		rootView = new ImageView(_context);
		rootView.setLayoutParams(params);
		((ImageView) rootView).setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
}
