/*
 * Builds channel list rows from a list of ContentInfo entries, inflating a tablet or phone row
 * layout chosen by ActivityUtil.isPad and showing each entry's title. Callers pass the list to the
 * constructor, replace its contents with addData, then call startLoadInfo so the attached list
 * redraws. The constructor also prepares two image display option sets and takes the shared
 * ImageLoader instance.
 */
package com.welmerex.mobileark.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class NewChannelAdapter extends BaseAdapter {
    
    private ArrayList<ContentInfo> mContentInfos = new ArrayList<ContentInfo>();
    private Context mContext;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions_imgBig;
    
    
    public NewChannelAdapter(Context context, ArrayList<ContentInfo> infos){
        this.mContext = context;
        // The caller's list is held by reference, so addData refills that same list object; a null
        // list makes getCount return 0, but addData needs a non-null list.
        this.mContentInfos = infos;
        
        mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.mobark_work_icon_default)
        .showImageForEmptyUri(R.drawable.mobark_work_icon_default)
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new SimpleBitmapDisplayer())
        .build();
        
        mOptions_imgBig = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.mobark_work_icon_default)
        .showImageForEmptyUri(R.drawable.mobark_work_icon_default)
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new SimpleBitmapDisplayer())
        .build();
        
        mImageLoader = ImageLoader.getInstance();
    }
    
    public void startLoadInfo(){
        
        // addData does not notify, so this call must follow it for the list view to query getCount
        // and getView again.
        notifyDataSetChanged();
        
    }
    
    public void addData(ArrayList<ContentInfo> infos){
        // Clearing first makes this a replace, not an append; if infos is the held list itself,
        // clearing empties it before addAll, leaving no rows.
        mContentInfos.clear();
        
        mContentInfos.addAll(infos);
    }

    @Override
    public int getCount() {
        return mContentInfos == null ? 0 : mContentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; with three items, position 3
        // returns null.
        return (mContentInfos != null && mContentInfos.size() > 0 && position >= 0 && position < mContentInfos.size()) ? mContentInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id can point to a different entry after addData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Indexes without a bounds check, relying on the list view asking only for positions below
        // getCount.
        ContentInfo info = mContentInfos.get(position);
        
        // A new view is inflated on every call; recycled views are not reused.
        if (ActivityUtil.isPad(mContext)) {
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobark_fragment_channel_item_pad, null);
        }else{
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobark_fragment_channel_item, null);
        }
        TextView channel_name_text = (TextView) convertView.findViewById(R.id.channel_name_text);
        channel_name_text.setText(info.mTitle);
        
        LinearLayout first_layout = (LinearLayout) convertView.findViewById(R.id.channel_first_layout);
        LinearLayout other_layout = (LinearLayout) convertView.findViewById(R.id.channel_other_layout);
        convertView.findViewById(R.id.channel_more_text);
        
        return convertView;
    }
    
    private class ViewHolder{
        
        
        
    }

}
