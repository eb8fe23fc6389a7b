/*
 * Shows a page picker as a full-width popup. The constructor builds one label per page, attaches a
 * list adapter that marks the current page with an icon, and wires touch and click handlers.
 * Releasing a touch above the dialog area closes the popup. Picking a row closes it and tells the
 * hosting ViewPagerActivity which 1-based page was chosen. setSelectItem scrolls the list to a
 * page.
 */
package com.welmerex.photoview.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.R;

import java.util.ArrayList;

public class PopwindowView extends PopupWindow {
	private Context mContext;
	private View mMenuView;
	ArrayList<String> listdata = new ArrayList<String>();
	private ListView listView;
	/**
	 * 1-based current page; the adapter compares it with each 0-based row position.
	 */
	private int currentPage_;
	public PopwindowView(Context context_, int size,int currentPage) {
		super(context_);
		mContext = context_;
		currentPage_ = currentPage;
		LayoutInflater inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.exmobi_exit_dialog_from_settings,
				null);

		listView = (ListView) mMenuView
				.findViewById(R.id.exmobi_preview_pop_listview);
		// Labels are 1-based, so size 3 gives labels for pages 1, 2 and 3 at positions 0 to 2.
		for (int i = 0; i < size; i++) {
			String index = "第"+(i+1)+"页";
			listdata.add(index);
		}

		this.setContentView(mMenuView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives input while shown.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog's top edge, in the root view's coordinates, marks where the outside
				// area ends; a release at y 120 with a top of 300 dismisses.
				int height = mMenuView.findViewById(R.id.exmobi_exit_dialog)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, whether or not it
				// dismissed.
				return true;
			}
		});
		
		listView.setAdapter(new ListAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// dismiss runs before the activity callback; the context must be a
				// ViewPagerActivity for the cast below.
				dismiss();
				((ViewPagerActivity)mContext).getSelectPage(position+1);
			}
		});

	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, so view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.exmobi_preview_pop_list_item, null);
				holder = new ViewHolder();
				holder.ItemName = (TextView) convertView
						.findViewById(R.id.exmobi_preview_item_text);
				holder.ItemIcon = (ImageView) convertView
						.findViewById(R.id.exmobi_preview_item_img);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// With currentPage_ 2, only position 1 shows the icon.
			if (position == currentPage_ - 1) {
				holder.ItemIcon.setVisibility(View.VISIBLE);
			} else {
				holder.ItemIcon.setVisibility(View.GONE);
			}
			holder.ItemName.setText(listdata.get(position));
			return convertView;

		}
	}

	private class ViewHolder {
		TextView ItemName;
		ImageView ItemIcon;
	}

	public void setSelectItem(int crrentPage) {
		// Converts the 1-based page to a 0-based list position.
		listView.setSelection(crrentPage-1);
	}

}
