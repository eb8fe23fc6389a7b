/*
 * Lists reminder events ten per page: getCount exposes only the first Num*10 entries, setNum
 * reveals the next ten, and hasMore tells whether any are still hidden. Each row shows the app
 * name and icon, a time label that is hidden when the time is within a minute of the row above, a
 * content area rebuilt from the title, summary and summaryextend strings in the JSON params, and
 * an unread marker. setData replaces the list and resets paging to the first page.
 */
package com.welmerex.mobileark.ui.adapter.remind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.pad.fragment.message.RemindUndoPadFragment;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindAdapter extends BaseAdapter {
    private String TAG = RemindAdapter.class.getSimpleName();
    Context mContext;
  
    private LayoutInflater inflater;  
    ArrayList<RemindEventInfo> list;
    /**
     * Number of ten-item pages currently shown; it starts at 1 and setData resets it.
     */
    private int Num;
    RemindUndoPadFragment mFragment;

    public RemindAdapter(Context ct) {
    	mContext = ct;
        inflater = (LayoutInflater) ct
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<RemindEventInfo>();
        Num = 1;
    }
    
    public void setFragment(RemindUndoPadFragment fragment){
    	mFragment = fragment;
    }

    @Override  
    public int getCount() {  
        // Returns the smaller of list size and Num*10, or zero for a null list. With 23 items, Num
        // 1 shows 10, Num 2 shows 20 and Num 3 shows all 23.
        return list!=null&&Num*10>=list.size()?list.size():list!=null&&list.size()>Num*10?Num*10:0; 
    }
    
    public boolean hasMore(){
    	// True while entries lie past the shown pages. With 23 items it is true at Num 2 (20 < 23)
    	// and false at Num 3 (30 < 23 fails).
    	return list==null||Num*10<list.size();
    }
    
    public void setNum(){
    	// Only increments the page counter; the adapter must still be notified before the list
    	// grows on screen.
    	Num++;
    }
    
    @Override  
    public RemindEventInfo getItem(int position) {
    	
        // An empty list yields null, but with a non-empty list the position must still be in range
        // for ArrayList.get.
        return (list!=null&&list.size()>0)?list.get(position):null;
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
  
    @SuppressLint("InflateParams") 
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	
        RemindAdapter.ViewHolder vh;
         
        if (convertView == null) {  
            vh = new RemindAdapter.ViewHolder(); 

            convertView = inflater.inflate(R.layout.mobark_item_remind,null);
             
            vh.tvRemindAppName = (TextView)convertView.findViewById(R.id.tv_remind_app_name);
            vh.llRemindContent = (LinearLayout)convertView.findViewById(R.id.ll_remind_contents);
            vh.ivRemindAppIcon = (RoundImageView)convertView.findViewById(R.id.iv_remind_app_icon);
            vh.ivRemindUnRead = (ImageView)convertView.findViewById(R.id.iv_remind_unread);
            vh.tvRemindTime = (TextView)convertView.findViewById(R.id.tv_remind_time);
           
            convertView.setTag(vh);  
        } else {  
            vh = (RemindAdapter.ViewHolder) convertView.getTag();  
        } 
        
        // info must be non-null here; getView is only called for positions below getCount, which
        // is zero for an empty list.
        RemindEventInfo info = getItem(position);
        
        vh.tvRemindAppName.setText(info.appname);
        AppDataInfo appInfo = AppManager.getInstance().getAppDataInfo(info.appid,info.apptype,1);
        if (appInfo != null) {
            Drawable drawable = FileUtils.getDrawable(appInfo.icon_,mContext);
            if (drawable != null) {
            	vh.ivRemindAppIcon.setImageDrawable(drawable);
            } else {
            	vh.ivRemindAppIcon.setImageResource(R.drawable.mobark_q_oa);
            }
        } else {
        	vh.ivRemindAppIcon.setImageResource(R.drawable.mobark_q_oa);
        }
        
        // Hide the time when this item is within one minute of the previous one
        if (position != 0
                && Math.abs(Long.valueOf(info.timeseconds) - Long.valueOf(getItem(position-1).timeseconds)) <= 1 * 60 * 1000) {
        	// timeseconds is read as milliseconds, as the 60 * 1000 limit and new Date show. For
        	// example, 1000000 and 1045000 differ by 45000, so the later row hides its time;
        	// INVISIBLE keeps the label's height.
        	vh.tvRemindTime.setVisibility(View.INVISIBLE);
        } else {
            String generateTimeDescription = DateUtil.generateTimeForMessages(new Date(Long.parseLong(info.timeseconds)));
            vh.tvRemindTime.setVisibility(View.VISIBLE);
            vh.tvRemindTime.setText(generateTimeDescription);
        }
        
        // Content rows are built on every bind, so a reused row must first drop the previous
        // event's views.
        vh.llRemindContent.removeAllViews();
        
        // A title that is only whitespace counts as empty. The -5 dp top margin pulls the title up
        // toward the top of the content area.
        if(!(info.title == null || info.title.trim().length() <= 0)){
        	TextView tvContentTitle = new TextView(mContext);
        	int padding = ActivityUtil.dip2px(mContext, 1.5f);
        	tvContentTitle.setPadding(0, padding, 0, padding);
        	tvContentTitle.setSingleLine(true);
        	tvContentTitle.setHorizontallyScrolling(false);
        	tvContentTitle.setEllipsize(TextUtils.TruncateAt.END);
        	tvContentTitle.setText(info.title);
        	tvContentTitle.setTextSize(15);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        	layoutParams.setMargins(0, ActivityUtil.dip2px(mContext, -5.0f), 0, 0);
        	tvContentTitle.setLayoutParams(layoutParams); 
        	vh.llRemindContent.addView(tvContentTitle);
        }
        // The summary wraps to at most two lines before ending in an ellipsis.
        if(!(info.summary == null || info.summary.trim().length() <= 0)){
        	TextView tvContentSummary = new TextView(mContext);
        	int padding = ActivityUtil.dip2px(mContext, 1.5f);
        	tvContentSummary.setPadding(0, padding, 0, padding);
        	tvContentSummary.setMaxLines(2);
        	tvContentSummary.setEllipsize(TextUtils.TruncateAt.END);
        	tvContentSummary.setText(info.summary);
        	tvContentSummary.setTextSize(13);
        	tvContentSummary.setTextColor(mContext.getResources().getColor(R.color.m_grey_bgcolor_light));
        	tvContentSummary.setLineSpacing(8, 1);
        	vh.llRemindContent.addView(tvContentSummary);
        }
        if(!(info.params == null || info.params.trim().length() <= 0)){
			JSONArray jsonParams;
			try {
				// params must be a JSON object, and its optional summaryextend array adds one
				// single-line grey row per element; a missing array adds nothing. A JSONException
				// skips the remaining extra rows, while the title, the summary and any rows
				// already added stay.
				JSONObject jsonParam = new JSONObject(info.params);
				jsonParams = jsonParam.optJSONArray("summaryextend");
				for(int i=0;jsonParams!=null&&i<jsonParams.length();i++){
	                String singleParam = jsonParams.getString(i);  
	                TextView tvContentParam = new TextView(mContext);
	            	int padding = ActivityUtil.dip2px(mContext, 1.5f);
	            	tvContentParam.setPadding(0, padding, 0, padding);
	            	tvContentParam.setSingleLine(true);
	            	tvContentParam.setHorizontallyScrolling(false);
	            	tvContentParam.setEllipsize(TextUtils.TruncateAt.END);
	            	tvContentParam.setText(singleParam);
	            	tvContentParam.setTextSize(13);
	            	tvContentParam.setTextColor(mContext.getResources().getColor(R.color.m_grey_bgcolor_light));
	            	vh.llRemindContent.addView(tvContentParam);
	        	} 
			} catch (JSONException e) {
			}
		}
        
        // Only eventtype "0" shows the unread marker; for any other value, null included, GONE
        // removes its space.
        if(!"0".equals(info.eventtype)){
        	vh.ivRemindUnRead.setVisibility(View.GONE);
        }else{
        	vh.ivRemindUnRead.setVisibility(View.VISIBLE);
        }
        
        return convertView;  
    }
     
    /**
     * Copies the given entries into the adapter's own list and goes back to page one; a null
     * argument just empties the list.
     */
    public void setData(ArrayList<RemindEventInfo> addlist) {
    	list.clear();
    	Num = 1;
    	if(addlist != null)
    		list.addAll(addlist);
    } 
    
    /**
     * pos indexes the full list, not just the shown pages; both lookups return null only for an
     * empty list.
     */
    public String getAppidByPos(int pos) {
    	return (list!=null&&list.size()>0)?list.get(pos).appid:null;
    } 
    public String getEventidByPos(int pos) {
    	return (list!=null&&list.size()>0)?list.get(pos).eventid:null;
    }
   
    private class ViewHolder {
        TextView tvRemindAppName;
        LinearLayout llRemindContent;
        TextView tvRemindTime;
        RoundImageView ivRemindAppIcon;
        ImageView ivRemindUnRead;
        
    }  
}
