/*
 * Lists downloaded documents, each row with an expandable menu for deleting the document or
 * viewing its properties. Count, items and row data all come from DocDownloadManager's
 * getDownLoadInfos(1) on every call, with no local copy. getView binds a recycled row through its
 * ViewHolder, resets it to collapsed, then attaches the open, expand and menu listeners.
 * currentClickView remembers the last row tapped, so opening another row collapses it.
 */
package com.welmerex.mobileark.ui.adapter.mcm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.mcm.DocBiz;
import com.welmerex.mcm.DocDownloadItem;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.ui.activity.mcm.DocDownloadedActivity;
import com.welmerex.mobileark.ui.activity.mcm.DocPropertyActivity;
import com.welmerex.mobileark.ui.widget.CustomInputDialog;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class DocDownloadedListAdapter extends BaseAdapter {
	private static final String TAG = DocDownloadedListAdapter.class.getSimpleName();
	private DocDownloadedActivity mContext;
	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
	/**
	 * The row view whose menu was toggled last, compared with the next tapped row so that the
	 * earlier one can be collapsed.
	 */
	private View currentClickView;// 记录当前点击的view
	private DocDownloadManager docM;

	/**
	 * 构造函数
	 */
	public DocDownloadedListAdapter(DocDownloadedActivity c) {
		mContext = c;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		docM = DocDownloadManager.getInstance();
	}

	@Override
	public int getCount() {
		// The list is fetched again on each call, so getCount, getItem and getView all see the
		// manager's current list, and a null list counts as empty.
		ArrayList<DocDownloadItem> downLoadInfos = docM
				.getDownLoadInfos(1);
		return downLoadInfos != null ? downLoadInfos.size() : 0;

	}

	@Override
	public Object getItem(int position) {
		ArrayList<DocDownloadItem> downLoadInfos = docM
				.getDownLoadInfos(1);
		return downLoadInfos != null ? downLoadInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {
			view = inflater.inflate(R.layout.mobark_item_docdownloaded, null);
			vh = new ViewHolder();
			vh.mark_file_checkbox = (ToggleButton) view
					.findViewById(R.id.mark_file_checkbox);
			vh.mobark_item_fileleft = view
					.findViewById(R.id.mobark_item_fileleft);
			vh.mark_downmenu_layout = view
					.findViewById(R.id.mark_downmenu_layout);

			vh.arrow_imgview = (ImageView) view
					.findViewById(R.id.arrow_imgview);

			vh.mark_filename_txt = (TextView) view
					.findViewById(R.id.mark_filename_txt);
			vh.mark_filetype_logo = (ImageView) view
					.findViewById(R.id.mark_filetype_logo);
			vh.mobk_filecreatetime_txt = (TextView) view
					.findViewById(R.id.mobk_filecreatetime_txt);

			vh.mobark_f_downlayout = view
					.findViewById(R.id.mobark_f_downlayout);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		ArrayList<DocDownloadItem> downLoadInfos = docM
				.getDownLoadInfos(1);
		// position must lie within the current getCount, because the list is fetched again here
		// instead of being cached.
		final DocDownloadItem file = downLoadInfos.get(position);

		// 设置显示
		setView(vh, file);
		// 设置菜单面板状态切换事件
		initArrowListener(vh.mark_downmenu_layout, vh.mobark_f_downlayout,
				vh.arrow_imgview, view);
		// Listeners are set again on every bind because a recycled row must act on the document
		// now at this position, captured as file.
		initListener(vh, file);
		// 设置底部菜单监听事件
		initFileMenuBarListener(view, file);

		return view;
	}

	private void initListener(ViewHolder vh, final DocDownloadItem file) {
		

		vh.mobark_item_fileleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DocBiz.doOpenFile(file, mContext);
			}
		});

	}

	/**
	 * These buttons are looked up with findViewById on each bind instead of being held in the
	 * ViewHolder.
	 */
	private void initFileMenuBarListener(View view, final DocDownloadItem doc) {
		// 获取控件
		View mobark_f_del_btn = view.findViewById(R.id.mobark_f_del_btn);
		View mobark_f_pro_btn = view.findViewById(R.id.mobark_f_pro_btn);

		// 删除按钮
		mobark_f_del_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(
						mContext);

				// The negative button is labelled OK and deletes, while the positive one is
				// labelled Cancel and only closes the dialog.
				customBuilder.setTitle(Utils.getString(R.string.doc_delete))
						.setDesc(
								Utils.getString(R.string.doc_complete_del_confirm)
										+ doc.getDocumentname() + "?")
						.setNegativeButton(Utils.getString(R.string.item_ok),
								new DialogInterface.OnClickListener() {
									// The file is deleted first, then its mobark_doc_finish record
									// with type 1 and this documentid, then the list redraws and
									// the activity refreshes.
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 删除真实文件
										DocBiz.deleteDocFile(mContext, doc);
										// 从数据库中删除
										McmDbUtil
												.getInstance(mContext)
												.deleteItem(
														"mobark_doc_finish",
														" type=? and documentid=? ",
														new String[] {
																"1",
																doc.getDocumentid() });
										notifyDataSetChanged();
										mContext.refreshData();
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

		// 属性按钮
		mobark_f_pro_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent proIntent = new Intent(mContext,
						DocPropertyActivity.class);
				// The document goes to DocPropertyActivity as the extra "doc", so DocDownloadItem
				// must be Serializable or Parcelable for putExtra to accept it.
				proIntent.putExtra("doc", doc);
				mContext.startActivity(proIntent);

			}
		});

	}

	/**
	 * Every bind resets the arrow to down and hides the menu, so a recycled row never shows
	 * another document's expanded menu, and the expanded state is not kept across scrolling.
	 */
	private void setView(ViewHolder vh, DocDownloadItem file) {

		// 图标
		String ftype = file.getType();
		String iconPath = Utils.getEMPIcoName(ftype);
		Drawable d = FileUtils.getDrawable(iconPath, mContext);
		vh.mark_filetype_logo.setImageDrawable(d);
		// 文件名称
		String name = file.getDocumentname() + "." + file.getType();
		vh.mark_filename_txt.setText(name);
		// 设置字体颜色
		vh.mark_filename_txt
				.setTextColor(mContext.getResources().getColor(
						R.color.m_font_color_normal));
		vh.mobk_filecreatetime_txt.setVisibility(View.VISIBLE);
		vh.mobk_filecreatetime_txt.setText(file.getFolderName());

		// 箭头，默认向下方向
		vh.arrow_imgview
				.setImageResource(R.drawable.mobark_work_arrow_down);
		vh.mobark_f_downlayout.setVisibility(View.GONE);

	}

	private void initArrowListener(View mark_downmenu_layout,
			final View mobark_downlayout, final ImageView arrow_imgview,
			final View view) {
		mark_downmenu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 箭头图标
				if (mobark_downlayout.getVisibility() == View.VISIBLE) {
					arrow_imgview
							.setImageResource(R.drawable.mobark_work_arrow_down);
					mobark_downlayout.setVisibility(View.GONE);
				} else {
					arrow_imgview
							.setImageResource(R.drawable.mobark_work_arrow_up);
					mobark_downlayout.setVisibility(View.VISIBLE);
				}

				// Tapping a different row collapses the previously tapped one, while tapping the
				// same row only toggles it. For example, after opening row A and then row B, A is
				// collapsed and B stays open.
				if (currentClickView != null && !currentClickView.equals(view)) {
					arrowRightImage(currentClickView);
				}
				currentClickView = view;

			}
		});
	}

	/**
	 * Collapses a row, given its root view, by finding the arrow and the menu by id; a null view
	 * is ignored.
	 */
	private void arrowRightImage(View currentView) {
		if (currentView != null) {
			ImageView img = (ImageView) currentView
					.findViewById(R.id.arrow_imgview);
			img.setImageResource(R.drawable.mobark_work_arrow_down);
			currentView.findViewById(R.id.mobark_f_downlayout).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Holds a row's views so that a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ToggleButton mark_file_checkbox;// 选择框
		View mobark_item_fileleft;// 文件图标+文件名称文件父布局
		View mark_downmenu_layout;// 右侧父布局

		// 右侧控件
		ImageView arrow_imgview;

		ImageView mark_filetype_logo;
		TextView mark_filename_txt;
		TextView mobk_filecreatetime_txt;

		View mobark_f_downlayout;// 操作菜单父布局

	}
}
