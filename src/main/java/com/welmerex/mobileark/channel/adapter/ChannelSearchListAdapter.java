/*
 * Builds a GET request to the channel server's /api endpoint that adds a comment to a content
 * item. getHttpGetParam appends the API version, JSON format, method name, the user as
 * account@ecid, the content id and the comment text to the inherited params list.
 */
package com.welmerex.mobileark.channel.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ChannelSearchListAdapter extends BaseAdapter {

	private String userInput;
	private Activity mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private ArrayList<CMSChannelInfo> channels;

	public ChannelSearchListAdapter(Activity activity) {
		this.mContext = activity;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		channels = new ArrayList<CMSChannelInfo>();
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mobark_img_default).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(ActivityUtil.dip2px(mContext, 5)))
		.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold;
		if (convertView == null) {
			if (ActivityUtil.isPad(mContext)) {
				convertView = inflater.inflate(R.layout.mobark_pad_channel_item, null);
			}else{
				convertView = inflater.inflate(R.layout.channel_list_item, null);
			}
			viewhold = new ViewHolder();
			viewhold.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			viewhold.logoImg = (ImageView) convertView.findViewById(R.id.channel_img);
			viewhold.lastContent = (TextView) convertView.findViewById(R.id.message_name);
			viewhold.unreadNum = (TextView) convertView.findViewById(R.id.unread_num);
			viewhold.lastTime = (TextView) convertView.findViewById(R.id.message_last_time);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		viewhold.unreadNum.setVisibility(View.GONE);
		
		String name = channels.get(position).getChannelName();
		if (name != null) {
			if(userInput != null){
				int index = indexOfIgnoreCase(name, userInput);
				if (index >= 0) {
					//忽略大小写
					int len = userInput.length();
					Spanned highlighted = Html.fromHtml(TextUtils.htmlEncode(name.substring(0, index))
							+ "<font color=#D70A30>"
							+ TextUtils.htmlEncode(name.substring(index, index + len)) + "</font>"
							+ TextUtils.htmlEncode(name.substring(index + len, name.length())));
					viewhold.channelName.setText(highlighted);
				}else{
					viewhold.channelName.setText(name);
				}
			}else{
				viewhold.channelName.setText(name);
			}
			
		} else {
			viewhold.channelName.setText("");
		}
		//内容匹配搜索
		Spanned description = HandlerSearchStr(channels.get(position).description,userInput);
		
		viewhold.lastContent.setVisibility(View.VISIBLE);
		
		if (!TextUtils.isEmpty(description)) {
			viewhold.lastContent.setText(description);
		}else{
			String decri = channels.get(position).description;
			if(TextUtils.isEmpty(decri)){
				viewhold.lastContent.setVisibility(View.GONE);
			}else{
				viewhold.lastContent.setText(decri);
			}
		}
		
		imageLoader.displayImage(
				GlobalSet.CHANNEL_URL + "/files/"
						+ channels.get(position).getLogoUrl(), viewhold.logoImg, options);
		return convertView;
	}

	//搜索匹配的内容
		private Spanned HandlerSearchStr(String name,String userInput){
			Spanned highlighted = null;
			if(name != null && userInput != null){
				if(name.contains(userInput)){
					int index = name.indexOf(userInput);
					int len = userInput.length();
					if(index < 10){
						highlighted = Html.fromHtml(TextUtils.htmlEncode(name.substring(0, index))
								+ "<font color=#D70A30>"
								+ TextUtils.htmlEncode(name.substring(index, index + len)) + "</font>"
								+ TextUtils.htmlEncode(name.substring(index + len, name.length())));
					}
					if(index > 20){
						
						highlighted = Html
								.fromHtml("..."
										+ TextUtils.htmlEncode(name.substring(index-10, index))
										+ "<font color=#D70A30>"
										+ TextUtils.htmlEncode(name.substring(index, index + len))
										+ "</font>"
										+ TextUtils.htmlEncode(name.substring(index + len,
												name.length())));
					}
				}
			}
			return highlighted;
		}
		
	
	private static int indexOfIgnoreCase(String text, String search) {
		for (int i = 0; i + search.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, search, 0, search.length())) {
				return i;
			}
		}
		return -1;
	}

	public void setUserInput(String userInput) {
		this.userInput = userInput;
	}

	public void setData(ArrayList<CMSChannelInfo> apps) {
		this.channels = apps;
	}

	class ViewHolder {
		TextView channelName;
		TextView lastContent;
		TextView lastTime;
		ImageView logoImg;
		TextView unreadNum;
	}

}
