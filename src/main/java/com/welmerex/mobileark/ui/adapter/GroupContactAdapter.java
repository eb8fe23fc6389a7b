/*
 * Lists instant-messaging groups in the contacts screen as a flat list. Each row shows the group
 * name, a count and a nine-grid avatar looked up by group id in
 * IMGroupInfoActivity.groupHeaderHashMap, with a single default icon as the fallback. Data is
 * supplied by reference through setGroupData.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * 通讯录按群组时的适配器
 */
public class GroupContactAdapter extends BaseAdapter
{

    /**      数据类*/
    private ArrayList<IMGroupInfo> contactGroup;

    /**      数据类*/
    private ArrayList<Bitmap> groupHeader = new ArrayList<Bitmap>();

    /**      数据类*/
    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();

    private LayoutInflater inflater;

    private Bitmap defaultGroupImg;

    /*
     * 构造函数
     */
    public GroupContactAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        contactGroup = new ArrayList<IMGroupInfo>();
        
        defaultGroupImg =
            BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mobark_info_icon_qz);
        // The fallback icon is decoded once and shared by all rows that need it.
        defaultGroupHeader.add(defaultGroupImg);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return contactGroup != null ? contactGroup.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a null list or an out-of-range position instead of throwing.
        return (contactGroup != null && position < contactGroup.size() && position >= 0) ? contactGroup
            .get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView =
                inflater.inflate(
                    R.layout.group_list_item,
                    null);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.Alpha =
                (TextView) convertView.findViewById(R.id.contact_alpha);
            holder.header =
                (TextView) convertView.findViewById(R.id.contact_header);
            holder.group_num =
                (TextView) convertView.findViewById(R.id.group_num);
            holder.group_img =
                (NineGridImageView) convertView
                    .findViewById(R.id.group_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getCount, this reads the list without a null check; the list view only calls it
        // for positions below getCount.
        holder.name.setText(contactGroup.get(position).name);
        holder.group_num.setText(contactGroup.get(position).count);
        groupHeader = IMGroupInfoActivity.groupHeaderHashMap.get(contactGroup.get(position).im_groupid);
        // Uses the nine-grid only for 2 to 9 cached bitmaps; a missing entry, a single bitmap or
        // more than nine all fall back to the default icon.
        if (groupHeader!= null && groupHeader.size()>1 && groupHeader.size()<=9) {
            holder.group_img.setBackgroundColor(0x00000000);
            holder.group_img.setImageBitmaps(groupHeader);
        }else {
            holder.group_img.setImageBitmaps(defaultGroupHeader);
        }
 

        return convertView;
    }

    class ViewHolder
    {
        /** 姓名 */
        TextView name;
        /** 字母索引 */
        TextView Alpha;
        /** 通讯录没有图片的时候的展示*/
        TextView header;
        /** 人数 */
        TextView group_num;
        /** 群组九宫格图片 */
        NineGridImageView group_img;
    }

    public void setGroupData(ArrayList<IMGroupInfo> contactGroup)
    {
        // The list is held by reference and no refresh is triggered, so the caller must call
        // notifyDataSetChanged.
        this.contactGroup = contactGroup;
    }

}
