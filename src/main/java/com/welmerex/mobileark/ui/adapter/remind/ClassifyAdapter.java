/*
 * Shows rows for apps with pending reminders, each with the app's icon, its name and, for one
 * event type, an unread count. getView looks up the app record through AppManager by id and type,
 * loads the icon through FileUtils with a fallback drawable, and binds the views through a
 * ButterKnife-built ViewHolder. The data list starts empty and is replaced as a whole by
 * setDataList.
 */
package com.welmerex.mobileark.ui.adapter.remind;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventStatisticInfo;
import com.welmerex.mobileark.ui.widget.SelectableRoundedImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;

import java.util.ArrayList;

public class ClassifyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list, so getCount is zero before any data arrives.
     */
    private ArrayList<RemindEventStatisticInfo> mDataList = new ArrayList<>();

    public ClassifyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDataList(ArrayList<RemindEventStatisticInfo> mDataList) {
        // Replaces the reference, not the contents, and does not notify observers, so the view
        // only updates after notifyDataSetChanged. A null argument would make getCount throw.
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // ButterKnife.bind in the holder constructor fills the three fields once per inflated
            // row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_todo_classify_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RemindEventStatisticInfo remindEventStatisticInfo = mDataList.get(position);
        // The final argument 1 is passed through to the lookup unchanged. A null result falls back
        // to the default icon below.
        AppDataInfo appInfo = AppManager.getInstance().getAppDataInfo(remindEventStatisticInfo.appid,remindEventStatisticInfo.apptype,1);
        if (appInfo != null) {
            // A missing app record and an icon that fails to load both fall back to the same
            // default drawable, so a reused row never keeps the previous app's icon.
            Drawable drawable = FileUtils.getDrawable(appInfo.icon_,mContext);
            if (drawable != null) {
                holder.imageViewAppIconSquare.setImageDrawable(drawable);
            } else {
                holder.imageViewAppIconSquare.setImageResource(R.drawable.mobark_q_oa);
            }
        } else {
            holder.imageViewAppIconSquare.setImageResource(R.drawable.mobark_q_oa);
        }
        holder.textViewAppName.setText(remindEventStatisticInfo.appname);

        // Putting the constant first tolerates a null eventtype, which then hides the count like
        // any type other than "0".
        if("0".equals(remindEventStatisticInfo.eventtype)){
            holder.textViewUnread.setText(remindEventStatisticInfo.number);
            holder.textViewUnread.setVisibility(View.VISIBLE);
        }else{
            holder.textViewUnread.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.image_view_app_icon_square)
        SelectableRoundedImageView imageViewAppIconSquare;
        @BindView(R.id.text_view_app_name)
        TextView textViewAppName;
        @BindView(R.id.text_view_unread)
        TextView textViewUnread;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
