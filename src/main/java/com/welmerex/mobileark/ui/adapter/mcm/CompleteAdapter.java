/*
 * Lists finished downloads from the adapter's own copy of the data and lets the user delete the
 * record of one. setData replaces the list contents and redraws. getView builds each row with a
 * file-type icon, the name and the folder, and wires the row's delete button to a confirmation
 * dialog. Confirming removes the matching row from the mobark_doc_finish table and then calls
 * setCompleteData and refreshData on the owning FileTransActivity.
 */
package com.welmerex.mobileark.ui.adapter.mcm;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mcm.DocFinishItem;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobileark.ui.activity.mcm.FileTransActivity;
import com.welmerex.mobileark.ui.widget.CustomInputDialog;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class CompleteAdapter extends BaseAdapter {
	private static final String TAG = CompleteAdapter.class.getSimpleName();
	private FileTransActivity mContext;
	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
	private long lastTime = 0;

	/**
	 * This list is never null, because setData copies items into it instead of replacing it, so
	 * later changes to the caller's list do not reach the adapter.
	 */
	ArrayList<DocFinishItem> list = new ArrayList<DocFinishItem>();

	/**
	 * 构造函数
	 */
	public CompleteAdapter(FileTransActivity c) {
		mContext = c;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<DocFinishItem> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return list != null ? list.size() : 0;

	}

	@Override
	public DocFinishItem getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount minus 1.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, and the view argument is not used, so no holder is
		// kept.
		View itemView = inflater.inflate(R.layout.mobark_item_doccomplete,
				null);
		ImageView mobark_doc_logo = (ImageView) itemView
				.findViewById(R.id.mobark_doc_logo);
		TextView mobark_doc_name = (TextView) itemView
				.findViewById(R.id.mobark_doc_name);
		TextView mobark_doc_path = (TextView) itemView
				.findViewById(R.id.mobark_doc_path);

		View mobark_docdel_btnlayout = itemView
				.findViewById(R.id.mobark_docdel_btnlayout);

		View mobark_doccomplete_list_item = itemView
				.findViewById(R.id.mobark_doccomplete_list_item);

		final DocFinishItem file = getItem(position);

		String ftype = file.getfType();
		// The icon is chosen from the file type string through getEMPIcoName and then loaded by
		// FileUtils.getDrawable.
		String iconPath = Utils.getEMPIcoName(ftype);
		Drawable d = FileUtils.getDrawable(iconPath, mContext);
		mobark_doc_logo.setImageDrawable(d);
		mobark_doc_name.setText(file.getDocumentname());
		mobark_doc_path.setText(file.getFolderName());

		mobark_docdel_btnlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The negative button is labelled OK and performs the delete, while the positive
				// button is labelled Cancel and only closes the dialog.
				CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(
						mContext);
				customBuilder
						.setTitle(Utils.getString(R.string.doc_delete))
						.setDesc(
								Utils.getString(R.string.doc_complete_del_confirm)
										+ file.getDocumentname()
										+ Utils.getString(R.string.download_record)
										+ "?")
						.setNegativeButton(Utils.getString(R.string.item_ok),
								new DialogInterface.OnClickListener() {
									// This handler removes only the database record whose type is
									// 1 and whose documentid matches; it does not delete the file
									// itself.
									public void onClick(DialogInterface dialog,
											int which) {
										// 从数据库中删除
										McmDbUtil
												.getInstance(mContext)
												.deleteItem(
														"mobark_doc_finish",
														" type=? and documentid=? ",
														new String[] {
																"1",
																file.getDocumentid() });
										// list is not changed here, so this redraw alone still
										// includes the deleted item.
										notifyDataSetChanged();
										if (mContext instanceof FileTransActivity) {
											FileTransActivity act = mContext;
											mContext.setCompleteData();
											act.refreshData();
										}
										dialog.dismiss();
									}
								})
						.setPositiveButton(Utils.getString(R.string.item_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});

		return itemView;
	}

}
