/*
 * Inflates the file collect item layout as the root view and looks up each of its parts once:
 * icon, name, size, state text, progress bar and encrypted marker. Callers set these public fields
 * directly when binding a collected file.
 */
package com.welmerex.mobileark.collector.adapter.childview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.mplus.R;

public class FileChildViewHolder extends BaseChildViewHolder{
	
	public TextView tvFileName;
	public TextView tvFileSize;
	public TextView tvState;
	public ImageView ivFileHead;
	public ProgressBar progressBar;
	public View vEncrypt;
	
	public FileChildViewHolder(Context _context) {
		super(_context);
		rootView = inflater.inflate(R.layout.mobark_collect_item_file,null);
		
		ivFileHead = rootView.findViewById(R.id.iv_file);
		tvFileName = rootView.findViewById(R.id.tv_file_name);
		tvFileSize = rootView.findViewById(R.id.tv_file_size);
		tvState = rootView.findViewById(R.id.tv_file_state);
		// Kept as a plain View rather than an ImageView, so callers can only change its generic
		// properties such as visibility.
		vEncrypt = rootView.findViewById(R.id.iv_file_encrypted);
		progressBar = rootView.findViewById(R.id.pb_file);
	}
	
}
