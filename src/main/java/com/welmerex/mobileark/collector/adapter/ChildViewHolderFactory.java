/*
 * Maps a message view-type constant from MessageCollectAdapter to a newly built child view holder
 * for that kind of message, passing the given Context to its constructor.
 */
package com.welmerex.mobileark.collector.adapter;

import android.content.Context;

import com.welmerex.mobileark.collector.adapter.childview.AudioChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.BaseChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.FileChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.LocationChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.PicChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.ShareChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.TextChildViewHolder;
import com.welmerex.mobileark.collector.adapter.childview.VideoChildViewHolder;

public class ChildViewHolderFactory {

	/**
	 * Every call to a matched case builds a new holder, so callers never share an instance between
	 * rows.
	 */
	public static BaseChildViewHolder getChileViewHolder(Context context, int viewType) {
		// Starting at null gives the default branch a value to return without assigning anything.
		BaseChildViewHolder holder = null;

		// 1 text, 2 picture, 3 video, 4 file, 5 audio, 6 location, 7 share
		switch (viewType) {
		case MessageCollectAdapter.TEXT:
			holder = new TextChildViewHolder(context);
			break;
		case MessageCollectAdapter.PIC:
			holder = new PicChildViewHolder(context);
			break;
		case MessageCollectAdapter.VIDEO:
			holder = new VideoChildViewHolder(context);
			break;
		case MessageCollectAdapter.FILE:
			holder = new FileChildViewHolder(context);
			break;
		case MessageCollectAdapter.AUDIO:
			holder = new AudioChildViewHolder(context);
			break;
		case MessageCollectAdapter.LOCATION:
			holder = new LocationChildViewHolder(context);
			break;
		case MessageCollectAdapter.SHARE:
			holder = new ShareChildViewHolder(context);
			break;
		// Any viewType outside the seven listed constants ends here, so the method returns null
		// instead of throwing, and callers must check for it.
		default:
			break;
		}

		return holder;
	}

}
