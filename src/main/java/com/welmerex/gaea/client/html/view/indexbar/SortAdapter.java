/*
 * Binds a list of SortModel entries to list rows. Each row shows a name, an optional phone line,
 * an optional icon, and a letter header on the first entry of each group. Styles and visibility
 * flags are read from the IndexbarView held by the owning SortlistviewRelayout, which also reports
 * whether a search is running. Local icons are decoded once and cached on the model, while remote
 * icons go through processNetImage. Tapping a row builds a link from the model and opens it in the
 * view's page.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.DirectConnectManager;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	/**
	 * This is the same list object the owner hands in, not a copy, so updateListView and dispose
	 * act on the caller's list.
	 */
	private List<SortModel> list = null;
	Color color = null;
	private Context mContext;
	private String color_;
	SortlistviewRelayout layout;

	public SortAdapter(Context mContext, List<SortModel> list,SortlistviewRelayout lay) {		
		this.mContext = mContext;
		this.list = list;
		this.layout = lay;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// Only the reference is swapped here. The owner's filterData passes its filtered list in,
		// so a later dispose clears whichever list was set last.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reuses the ViewHolder tagged on a recycled row and then reapplies divider, touch highlight,
	 * click navigation, text styles, icon and letter header. All of these must be set on every
	 * call, because a recycled view still carries the previous item's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SortModel item = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.exmobi_addressbooke_item_two, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.exmobi_addressbooke_title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.exmobi_addressbooke_catalog);
			viewHolder.tvTitleTwo = (TextView) convertView.findViewById(R.id.exmobi_addressbooke_phone);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.exmobi_indexbar_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout listline = (LinearLayout) convertView.findViewById(R.id.exmobi_indexbar_line);
		// A positive border size draws the divider at that height in pixels. A size of 1 is raised
		// to 2 and written back to the shared view, so every later row sees 2. Zero or a negative
		// size hides the line.
		if(layout.indexbarview.borderSize > 0 )
		{
			if(layout.indexbarview.borderSize == 1)
				layout.indexbarview.borderSize = 2;
			listline.setBackgroundColor(layout.indexbarview.borderColor);
			ViewGroup.LayoutParams lineParams = listline.getLayoutParams();
			if (lineParams == null) {
				lineParams = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT,
						layout.indexbarview.borderSize);
			}
			lineParams.height = layout.indexbarview.borderSize;
			listline.setLayoutParams(lineParams);
		}
		else
		
		{
			listline.setVisibility(View.GONE);
		}
		
		
		final LinearLayout listitem = (LinearLayout)convertView.findViewById(R.id.exmobi_indexbar_listitem);
		listitem.setBackgroundColor(layout.indexbarview.bgColor_);
		// Shows the click colour while pressed and restores the normal background on release or
		// cancel. Returning false leaves the event to the view's own handling, so the click
		// listener below still fires. When the header is shown, a press also hides the soft
		// keyboard.
		listitem.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(layout.indexbarview.isshowheader)
					{
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					}
					listitem.setBackgroundColor(layout.indexbarview.backgroundClickColor);
					break;
				case MotionEvent.ACTION_UP:
					listitem.setBackgroundColor(layout.indexbarview.bgColor_);
						break;
				case MotionEvent.ACTION_CANCEL:
					listitem.setBackgroundColor(layout.indexbarview.bgColor_);
					break;
				}
				return false;				
			}
		});
		// Stores the item's url type and file name on the view's attributes before building the
		// link. A null link opens nothing.
		listitem.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				layout.indexbarview.urlType_ = item.urltype;
				layout.indexbarview.getAttributes().setAttribute(
						IndexbarView.ATTR_URLTYPE, item.urltype);
				layout.indexbarview.getAttributes().setAttribute(
						IndexbarView.ATTR_FILENAME, item.filename);
				HtmlPage hp = layout.indexbarview.getPage();
				AttributeLink link = layout.indexbarview.getAttributeLink(item.href, item.urltype, item.filename, Utils.getTargetTypebyString(item.target));
				if(link!=null)
				hp.handleLinkOpen(link,layout.indexbarview , false, GaeaMain.context_);
			}
		});
		viewHolder.tvTitle.setTextColor(layout.indexbarview.fontColor);		
		viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				layout.indexbarview.fontSize_);
		viewHolder.tvTitleTwo.setTextColor(layout.indexbarview.sndFontColor_);
		viewHolder.tvTitleTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				layout.indexbarview.sndFontSize_);
		
		viewHolder.tvLetter.setTextColor(layout.indexbarview.section_color);
		viewHolder.tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				layout.indexbarview.section_font_size);
		viewHolder.tvLetter.setBackgroundColor(layout.indexbarview.section_background_color);
		//设置图片布局
		ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
		if(imageParams == null)
		{
			imageParams = new LinearLayout.LayoutParams(layout.indexbarview.iconWidth, layout.indexbarview.iconHeight);		
			((LinearLayout.LayoutParams)imageParams).leftMargin =Utils.changeDipToPx(5);
			((LinearLayout.LayoutParams)imageParams).rightMargin = Utils.changeDipToPx(5);
		}
		
			imageParams.width = layout.indexbarview.iconWidth;
			imageParams.height = layout.indexbarview.iconHeight;
			viewHolder.image.setLayoutParams(imageParams);
			// Tagging the image with its item lets processNetImage check, after the delayed load,
			// that this view still shows the same item before it sets the drawable.
			viewHolder.image.setTag(item);
			if(layout.indexbarview.isshowicon == false)
			{
				viewHolder.image.setVisibility(View.GONE);
			}
			else if ((item.icon == null || item.icon.length() == 0))
			{
				viewHolder.image.setImageDrawable(layout.indexbarview.defaultDrawable);
			}
			else {
				viewHolder.image
						.setImageDrawable(layout.indexbarview.defaultDrawable);
				if (com.welmerex.gaea.client.html.view.View
						.isUrlLocal(item.icon)) {
					// Decoded drawables are cached on the item. If rounding throws, the default
					// drawable is cached instead.
					if (item.localDrawable == null) {
						if(layout.indexbarview.iconround)
						{
						   try
						   {
							    Bitmap bitmap = FileUtils.getBitmap(item.icon, GaeaMain.context_);
								item.localDrawable = new BitmapDrawable(DrawableUtil.toRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight()));
							}
						   catch(Exception ex)
						   {
							item.localDrawable = layout.indexbarview.defaultDrawable;
							
							}
						}
						else
						{
							item.localDrawable = FileUtils.getDrawable(item.icon, GaeaMain.context_);
						}
					}
					viewHolder.image.setImageDrawable(item.localDrawable);
				} else {
					// For a remote icon, a drawable already stored on the item is shown directly.
					// After a failed fetch, the default drawable is used, or the error drawable if
					// there is no default. Otherwise the waiting drawable shows and the load is
					// posted to the handler with a 10 ms delay.
					if (item.localDrawable != null) {
						viewHolder.image.setImageDrawable(item.localDrawable);
					} else {
						if (item.isNetImageError) {
							if (layout.indexbarview.defaultDrawable != null) {
								viewHolder.image
										.setImageDrawable(layout.indexbarview.defaultDrawable);
							} else {
								viewHolder.image
										.setImageDrawable(layout.indexbarview.errorDrawable);
							}
						} else {
							viewHolder.image
									.setImageDrawable(layout.indexbarview.waitingDrawable);
							final ViewHolder vh = viewHolder;
							Runnable openWinRun = new Runnable() {
								public void run() {
									processNetImage(item, vh.image);
								}
							};
							Utils.openPageHander.postDelayed(openWinRun, 10);
						}
					}
				}
			}			
		
		/**
		 * 查找当前分类首次出现的位置
		 */
		int section = -1;
		
		// The first index whose sort letters equal this row's marks the group start. For example,
		// with letters A, A, B, position 1 finds 0 and hides its header, while position 2 finds 2
		// and shows its letters. The scan is linear, so each bind costs up to the list size.
		String catalog = list.get(position).getSortLetters();
		
		for (int index = 0; index < getCount(); index++) {
			String sortStr = list.get(index).getSortLetters();
			if (catalog.equals(sortStr)) {
				section = index;
				break;
			}
    	}
		if(layout.indexbarview.isshowsectionheader == false)
		{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		else
		{
		if(position == section){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			if (color_!= null && color_.matches("([0-f]|[0-F]){6}")) {
				int icolor = Color.parseColor("#f7" + color_);
				viewHolder.tvLetter.setBackgroundColor(icolor);
			}
			viewHolder.tvLetter.setText(item.getShowLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		}
		if(layout.isSearchIng())
			viewHolder.tvLetter.setVisibility(View.GONE);
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		if(this.list.get(position).getPhone().length()>0)
		{
			viewHolder.tvTitleTwo.setVisibility(View.VISIBLE);
			viewHolder.tvTitleTwo.setText(this.list.get(position).getPhone());
		}
		else
		{
			viewHolder.tvTitleTwo.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Loads a remote icon at most once per item. The imageRequest flag is set before any work and
	 * is never cleared here, so later binds do not request again. The icon comes from the cache
	 * directory, a direct-connect request, or a queued network request.
	 */
	private void processNetImage(SortModel item, ImageView imageView) {
		if (!item.imageRequest) {
			item.imageRequest = true;
			String imgUrl = item.icon;
			boolean isCached = FileUtils.isFileCached(imgUrl,
					EventObj.IMG_CACHEDIR);
			if (isCached && layout.indexbarview.cached) {

				String tmpUrl = imgUrl.toString();
				tmpUrl = FileUtils.removeUrlType(tmpUrl);
				String keyurl = Utils.md5(tmpUrl);
				imgUrl = EventObj.IMG_CACHEDIR + keyurl;
				try {	
					// The cache file name is the MD5 of the URL after FileUtils.removeUrlType. If
					// rounding fails, the plain cached drawable is used instead. Running out of
					// memory stores the default drawable and requests a garbage collection.
					if(layout.indexbarview.iconround)
					{
					   try
					   {
						    Bitmap bitmap = FileUtils.getBitmap(imgUrl, GaeaMain.context_);
							item.localDrawable = new BitmapDrawable(DrawableUtil.toRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight()));
						}
					   catch(Exception ex)
					   {
						item.localDrawable = FileUtils.getDrawable(imgUrl, GaeaMain.context_);
					   }
					}
					else
					item.localDrawable = FileUtils.getDrawable(imgUrl, GaeaMain.context_);
					if (imageView.getTag() == item)
						imageView
								.setImageDrawable(item.localDrawable);
				} catch (OutOfMemoryError error) {
					item.localDrawable =  layout.indexbarview.defaultDrawable;
					System.gc();
				}
			
			} else if (imgUrl.startsWith("directurl:")) {
				// The prefix "directurl:" is ten characters long, so substring(10) keeps what
				// follows it; for example "directurl:img/a.png" becomes "img/a.png".
				CallBackManager.getInstance().put(layout.indexbarview);
				String tempUrl = imgUrl
						.substring(10);
				// 走直连的地址
				DirectConnectManager.Instance_.processDirectUrlReq(tempUrl,
						layout.indexbarview, imgUrl,
						 layout.indexbarview.getPage(), DirectConnectManager.REQ_IMAGE);
			} else {
				HtmlPage page = layout.indexbarview.getPage();
				// Builds a background image GET for the page's app, marked with the original URL.
				// Push identifier, channel id and charset are added only when non-empty. The
				// request is then posted to the network queue on the handler.
				final ConnentURLEvent request = new ConnentURLEvent(
						page.appid_, ConnentURLEvent.TYPE_GET_IMG);
				request.isPreview_ = false;
				request.isBackGroundReq_ = true;
				request.isNewWindow_ = false;
				request.htmlPage_ = page;
				request.htmlPageUniqueIdentifier_ = request.htmlPage_.uniqueIdentifier_;
				request.ctrlView_ =  layout.indexbarview;
				request.isGetImgReq_ = true;
				request.srcModule_ = 0;
				// set參數
				request.postParam_.put("url", imgUrl);
				request.postParam_.put("appid", request.htmlPage_.appid_);
				request.mark =imgUrl;
				if (request.htmlPage_ != null
						&& request.htmlPage_.pushidentifier_.length() > 0) {
					request.postParam_.put("pushidentifier",
							request.htmlPage_.pushidentifier_);
				}
				if (request.htmlPage_ != null
						&& request.htmlPage_.channelid_.length() > 0) {
					request.postParam_.put("channelid",
							request.htmlPage_.channelid_);
				}
				if (page.charset_.length() > 0) {
					request.postParam_.put("charset", page.charset_);
				}
				CallBackManager.getInstance().put(layout.indexbarview);				
				Runnable openWinRun = new Runnable() {
					public void run() {
						EventManager.getInstance().postEvent(
								EventManager.QUEUE_NET, request,
								GaeaMain.getContext());
					}
				};
				Utils.openPageHander.post(openWinRun);
			}
		}
	}
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvTitleTwo;
		ImageView image;
	}
	
	/**
	 * 获取该分类首次出现的位置,没有则返回-1
	 */
	public int getPositionForSection(String  section) {
		// Compares with equals against each entry's sort letters, so the section must match
		// exactly and must not be null. The side bar in SortlistviewRelayout scrolls to the
		// result.
		for (int index = 0; index < getCount(); index++) {
			String sortStr = list.get(index).getSortLetters();
			if (section.equals(sortStr)) {
				return index;
			}
    	}
		return -1; 	
	}
	
	public void dispose()
	{
		// Empties the list in place, which also empties the owner's list when both hold the same
		// object. Afterwards getCount and getView can no longer be used.
		list.clear();
		list = null;
	}

}
