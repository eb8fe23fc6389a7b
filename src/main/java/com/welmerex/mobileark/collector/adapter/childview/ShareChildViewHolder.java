package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mplus.R;

/**
 * Row view for a shared item, holding a preview image plus title, content, type and source text.
 */
public class ShareChildViewHolder extends BaseChildViewHolder{
	
	public ImageView imageView;
	public TextView tvTitle;
	public TextView tvContent;
	public TextView tvType;
	public TextView tvFrom;
	
	public ShareChildViewHolder(Context _context) {
		super(_context);
		// Inflated with no parent, so the root's layout_* attributes only take effect once the
		// view is added to a container.
		rootView = inflater.inflate(R.layout.mobark_collect_item_share,null);
		imageView = rootView.findViewById(R.id.iv_collect_share_preview);
		tvTitle = rootView.findViewById(R.id.tv_collect_share_name);
		tvContent = rootView.findViewById(R.id.tv_collect_share_content);
		tvType = rootView.findViewById(R.id.tv_collect_share_type);
		tvFrom = rootView.findViewById(R.id.tv_collect_share_from);
	}
	
}
