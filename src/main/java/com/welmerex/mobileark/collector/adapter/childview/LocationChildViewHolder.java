/*
 * Inflates the location collect item layout as the root view and keeps its image and text views so
 * an adapter can show a location entry.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mplus.R;

public class LocationChildViewHolder extends BaseChildViewHolder{
	
	public TextView textView;
	public ImageView imageView;
	
	public LocationChildViewHolder(Context _context) {
		super(_context);
		rootView = inflater.inflate(R.layout.mobark_collect_item_loc,null);
		imageView = rootView.findViewById(R.id.iv_loc);
		textView = rootView.findViewById(R.id.tv_loc);
	}
	
}
