/*
 * Inflates the audio collect item layout as this holder's root view and keeps the length label
 * from it so an adapter can fill it in.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.widget.TextView;

import com.welmerex.mplus.R;

public class AudioChildViewHolder extends BaseChildViewHolder{
	
	/**
	 * Label inside the inflated layout, looked up once here so binding code does not search the
	 * view tree again.
	 */
	public TextView tvLength;
	
	public AudioChildViewHolder(Context _context) {
		super(_context);
		rootView = inflater.inflate(R.layout.mobark_collect_item_audio,null);
		tvLength = rootView.findViewById(R.id.tv_length);
	}
	
}
