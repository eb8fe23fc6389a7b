/*
 * Inflates the video collect item layout as the root view and keeps the preview image, two labels,
 * a round progress indicator and a play button for an adapter to bind.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mplus.R;

public class VideoChildViewHolder extends BaseChildViewHolder{
	
	public TextView tvSize;
	public TextView tvLength;
	public ImageView imageView;
	public RoundProgressBar roundProgressBar;
	public Button button;
	
	public VideoChildViewHolder(Context _context) {
		super(_context);
		rootView = inflater.inflate(R.layout.mobark_collect_item_video,null);
		imageView = rootView.findViewById(R.id.iv_video);
		tvSize = rootView.findViewById(R.id.tv_video_time);
		tvLength = rootView.findViewById(R.id.tv_size);
		// Looked up as the custom RoundProgressBar type, so the layout entry with this id must be
		// that view class or the assignment fails with a ClassCastException.
		roundProgressBar = rootView.findViewById(R.id.rpb_video);
		button = rootView.findViewById(R.id.btn_play);
	}
}
