/*
 * Shows a dialog pinned to the bottom of the screen over a transparent window, offering a row of
 * icon-plus-label choices. The constructor inflates the layout through `setTheme` and `initView`,
 * so `setList` can then fill `itemLayout` with one vertical cell per Item. Clicking a cell passes
 * its index and Item to the OnItemClickListener. The cancel button and the root view both close
 * the dialog through `dismissDialog`, which uses `mDismissed` so `dismiss` runs at most once per
 * instance.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeFilesSelectDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private boolean mDismissed = false;
	private View rootView;
	private OnItemClickListener listener;

	private Button cancelBN;
	private LinearLayout itemLayout;
	private List<Item> mDatas = new ArrayList<Item>();

	public NoticeFilesSelectDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar);
		mContext = context;
		// Must run in the constructor, because `setList` depends on `itemLayout`, which `initView`
		// assigns.
		setTheme();
	}

	public void setTheme() {
		initView();
		this.getWindow().setGravity(Gravity.BOTTOM);
		// A ColorDrawable with alpha 0 makes the window background invisible, so only the inflated
		// layout shows.
		Drawable drawable = new ColorDrawable();
		drawable.setAlpha(0);
		this.getWindow().setBackgroundDrawable(drawable);
	}

	/**
	 * Replaces any earlier cells and keeps its own copy of the list in `mDatas`.
	 */
	public void setList(List<Item> datas) {
		mDatas.clear();
		mDatas.addAll(datas);
		itemLayout.removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			final Item item = datas.get(i);
			LinearLayout rl = new LinearLayout(mContext);
			rl.setOrientation(LinearLayout.VERTICAL);
			rl.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Each cell's listener captures its own index and Item.
			final int positon = i;
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v, positon, item);
					}
				}
			});
			ImageView file_icon = new ImageView(mContext);
			// Each cell is 100 dp wide; its icon is 100x60 dp, inset 20 dp horizontally and 5 dp
			// vertically, and scaled to fit.
			file_icon.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dip2px(mContext, 100), ViewUtil.dip2px(mContext, 60)));
			file_icon.setImageResource(item.imgRes);
			file_icon.setPadding(ViewUtil.dip2px(mContext, 20), ViewUtil.dip2px(mContext, 5), ViewUtil.dip2px(mContext, 20), ViewUtil.dip2px(mContext, 5));
			file_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			TextView fild_title = new TextView(mContext);
			fild_title.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dip2px(mContext, 100), LinearLayout.LayoutParams.FILL_PARENT));
			fild_title.setText(item.name);
			fild_title.setGravity(Gravity.CENTER);
			rl.addView(file_icon);
			rl.addView(fild_title);
			itemLayout.addView(rl);
		}
	}

	public static class Item {
		public String name;
		public int imgRes;

		public Item(String name, int imgRes) {
			this.name = name;
			this.imgRes = imgRes;
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View v, int positon, Item item);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.mobark_dialog_notice_files_select, null);
		itemLayout = (LinearLayout) view.findViewById(R.id.mobark_dialog_files_ll_list);
		cancelBN = (Button) view.findViewById(R.id.mobark_dialog_files_bn_cancel);
		// A click on the root view, the area around the content, closes the dialog just like the
		// cancel button.
		rootView = view.findViewById(R.id.rootView);
		cancelBN.setOnClickListener(this);
		rootView.setOnClickListener(this);

		this.setCanceledOnTouchOutside(true);
		this.setContentView(view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rootView:
		case R.id.mobark_dialog_files_bn_cancel:
			dismissDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * `mDismissed` is never cleared, so only the first call on an instance reaches `dismiss`.
	 */
	public void dismissDialog() {
		if (!mDismissed) {
			this.dismiss();
			mDismissed = true;
		}
	}

}
