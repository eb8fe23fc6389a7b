/*
 * Builds a text collect item with no XML layout: the root view is a single TextView made here that
 * fills its parent and is cut to three lines.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.widget.TextView;

public class TextChildViewHolder extends BaseChildViewHolder{
	
	public TextChildViewHolder(Context _context) {
		super(_context);
		// Width and height of -1 are MATCH_PARENT, so the text view fills its parent in both
		// directions.
		LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(-1, -1);
		rootView = new TextView(_context);
		rootView.setLayoutParams(params);
		((TextView) rootView).setTextSize(18f);
		((TextView)rootView).setMaxLines(3);
		((TextView)rootView).setEllipsize( TextUtils.TruncateAt.END );
	}
	
}
