/*
 * Shows instant-messaging groups as a two-section expandable list: section 0 holds groups from
 * setGroupData and section 1 holds discussion groups from setDiscussGroupData. Each section header
 * shows its member count and an up or down arrow for its expanded state. Each child row shows a
 * group's name, count and a nine-grid avatar taken from IMGroupInfoActivity.groupHeaderHashMap.
 * The same adapter also drives the pinned header of the TagExpandableListView: it decides when
 * that header is hidden, shown or pushed up, fills it in the same way as a section header, and
 * toggles the section when it is tapped.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;

/**
 * 群组和讨论组数据适配器
 */
public class GroupAndDiscussChatAdapter extends BaseExpandableListAdapter
    implements TagExpandableListView.IphoneTreeHeaderAdapter
{

    /** 数据源*/
    private ArrayList<IMGroupInfo> contactGroup = new ArrayList<IMGroupInfo>();

    /** 数据源*/
    private ArrayList<IMGroupInfo> contactDiscussGroup = new ArrayList<IMGroupInfo>();

    /** 数据源*/
    private ArrayList<Bitmap> groupHeader = new ArrayList<Bitmap>();

    /** 数据源*/
    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();

    private LayoutInflater inflater;

    private Bitmap defaultGroupImg;

    /*
     * 构造函数
     */
    public GroupAndDiscussChatAdapter(Context context, TagExpandableListView listView)
    {
        // The list view is needed later so the pinned-header methods can ask it whether a section
        // is expanded and expand or collapse it.
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        contactGroup = new ArrayList<IMGroupInfo>();
        defaultGroupImg =
            BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mobark_info_icon_qz);
        // The fallback bitmap is decoded once here and shared by every row that uses the fallback.
        defaultGroupHeader.add(defaultGroupImg);
    }

    @Override
    public int getGroupCount()
    {
        // Fixed at two sections (groups, then discussion groups), whether or not either list has
        // entries.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        int count = 0;
        // Any position other than 0 is treated as the discussion section.
        if (groupPosition == 0) {
            count = contactGroup.size();
        }
        else {
            count = contactDiscussGroup.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Returns the positions themselves instead of data objects; the rows look their data up
        // directly from the two lists.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        // IDs are only positions, so they do not follow a group when the lists are replaced.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
        View convertView, ViewGroup parent)
    {
        GroupViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; a recycled view brings its
        // holder through the tag set below.
        if (convertView == null) {
            convertView =
                inflater.inflate(R.layout.mobark_item_groupchat_group, null);
            holder = new GroupViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.group_num);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (groupPosition == 0) {
            // The list size is turned into a string and passed to the format resource, so an empty
            // section still shows a header with a count of 0.
            holder.name.setText(Utils
                .getStringWithKey(R.string.contact_group_with_num, contactGroup
                    .size()
                    + ""));
        }
        else {
            holder.name
                .setText(Utils.getStringWithKey(
                    R.string.contact_discuss_group_with_num,
                    contactDiscussGroup.size() + ""));
        }

        // 分组展开时右边的小箭头向上, 收起时箭头向下
        if (isExpanded) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inflater.getContext().getResources().getDrawable(
                    R.drawable.mobark_qz_arrowtop), null);
        }
        else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inflater.getContext().getResources().getDrawable(
                    R.drawable.mobark_qz_arrowbottom), null);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
        boolean isLastChild, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView =
                inflater.inflate(R.layout.group_list_item,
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
        // childPosition must be within the chosen section's list, otherwise get throws.
        IMGroupInfo info = null;
        if (groupPosition == 0) {
            info = contactGroup.get(childPosition);
        }
        else {
            info = contactDiscussGroup.get(childPosition);
        }

        holder.name.setText(info.name);
        holder.group_num.setText(info.count);
        // Looks up the avatar bitmaps cached for this group id; it gives null when none have been
        // cached yet.
        groupHeader = IMGroupInfoActivity.groupHeaderHashMap
            .get(info.im_groupid);
        // The nine-grid is used only for 2 to 9 bitmaps; with 0, 1 or more than 9, or no entry at
        // all, the single default icon is shown instead.
        if (groupHeader != null && groupHeader.size() > 1
            && groupHeader.size() <= 9) {
            // Clears the background to fully transparent before drawing the grid of member
            // avatars.
            holder.group_img.setBackgroundColor(0x00000000);
            holder.group_img.setImageBitmaps(groupHeader);
        }
        else {
            holder.group_img.setImageBitmaps(defaultGroupHeader);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    class GroupViewHolder
    {
        TextView name;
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

    private TagExpandableListView listView;

    /** 返回值: 0 隐藏头部, 1 显示头部, 2 头部被推上去 */
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition)
    {
        // Example with 3 children: childPosition 2 returns 2 (header pushed up by the next
        // section), childPosition -1 on a collapsed section returns 0, and any other case returns
        // 1. With 0 children, childCount - 1 is -1, so childPosition -1 returns 2 before the
        // collapsed check is reached.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        }
        else if (childPosition == -1
            && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition,
        int childPosition, int alpha)
    {
        // Fills the pinned header with the same count text and arrow as getGroupView, but reads
        // the expanded state from the list view; alpha is not used.
        TextView nameTV = (TextView) header.findViewById(R.id.group_num);
        if (groupPosition == 0) {
            nameTV.setText(Utils
                .getStringWithKey(R.string.contact_group_with_num, contactGroup
                    .size()
                    + ""));
        }
        else {
            nameTV
                .setText(Utils.getStringWithKey(
                    R.string.contact_discuss_group_with_num,
                    contactDiscussGroup.size() + ""));
        }

        if (listView.isGroupExpanded(groupPosition)) {
            nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inflater.getContext().getResources().getDrawable(
                    R.drawable.mobark_qz_arrowtop), null);
        }
        else {
            nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inflater.getContext().getResources().getDrawable(
                    R.drawable.mobark_qz_arrowbottom), null);
        }
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status)
    {
        // Tapping the pinned header toggles its section; status is ignored.
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
        }
        else {
            listView.expandGroup(groupPosition);
        }

    }

    @Override
    public int getHeadViewClickStatus(int groupPosition)
    {
        // Always reports status 0, whatever the section.
        return 0;
    }

    public void setGroupData(ArrayList<IMGroupInfo> contactGroup)
    {
        // No notifyDataSetChanged happens here, so the caller must refresh the list after setting
        // data.
        this.contactGroup = contactGroup;
    }

    public void setDiscussGroupData(ArrayList<IMGroupInfo> contactDiscussGroup)
    {
        this.contactDiscussGroup = contactDiscussGroup;
    }

}
