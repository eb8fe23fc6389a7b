/*
 * Holds a layout inflater built from the given context and the root view that each subclass
 * constructor sets; getRootView returns null until a subclass assigns it.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class BaseChildViewHolder {

	LayoutInflater inflater;
	View rootView = null;

	public BaseChildViewHolder(Context _context) {
		inflater = LayoutInflater.from(_context);
	};

	public View getRootView() {
		return rootView;
	}

}
