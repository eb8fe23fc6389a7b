/*
 * Shows a plain list of group chats using a single row type, each row with a header image, a name
 * and a check icon. The caller supplies the group list and the selected ids by reference and
 * registers an OnItemClickListener. onBindViewHolder draws each row from those lists and reports
 * the row's position on click. No setter notifies the RecyclerView, so the caller must refresh it
 * after changing the data or the selection.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_VIEW_GROUP_CHAT = 3;
    private Context context;
    private List<YuntxGroupInfo> groupChatData = new ArrayList<YuntxGroupInfo>();
    private List<String> selectGroupChatId = new ArrayList<String>();
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * One-bitmap list decoded once in the constructor and used for any group without a composite
     * header of more than one image.
     */
    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();
    private OnItemClickListener onItemClickListener;

    public ContactGroupChatAdapter(Context context) {
        this.context = context;
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default).showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        this.imageLoader = ImageLoader.getInstance();
        Bitmap defaultGroupImg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mobark_info_icon_qz);
        defaultGroupHeader.add(defaultGroupImg);
    }

    /**
     * Keeps the caller's list itself, so getItemCount and binding follow later changes to it once
     * the view is refreshed.
     */
    public void setGroupChatData(List<YuntxGroupInfo> groupChatData) {
        this.groupChatData = groupChatData;
    }

    /**
     * Shared by reference as well; the check icons reflect it at the next bind.
     */
    public void setSelectGroupChatId(List<String> selectGroupChatId) {
        this.selectGroupChatId = selectGroupChatId;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns only TYPE_VIEW_GROUP_CHAT, so this one case covers every row.
        switch (viewType) {
            case TYPE_VIEW_GROUP_CHAT:
                LayoutInflater groupInflater = LayoutInflater.from(context);
                View groupChatView = groupInflater.inflate(R.layout.mobark_search_group_chat_item, parent, false);
                holder = new ContactGroupChatHolder(groupChatView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ContactGroupChatHolder) {
            final YuntxGroupInfo item = groupChatData.get(position);
            final ContactGroupChatHolder groupChatHolder = (ContactGroupChatHolder) holder;
            initGroupChatView(groupChatHolder, item);
            // Reports the position captured at bind time, which equals the index into
            // groupChatData.
            groupChatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    //群聊初始化
    public void initGroupChatView(final ContactGroupChatHolder groupChatHolder, YuntxGroupInfo item) {
        //群聊头像
        if (IMGroupInfoActivity.groupHeaderHashMap.containsKey(item.getGroupid()) && IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()).size() > 1) {
            // The composite header comes from the static map in IMGroupInfoActivity and is used
            // only when it holds more than one bitmap.
            groupChatHolder.headIV.setImageBitmaps(IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()));
        } else {
            groupChatHolder.headIV.setImageBitmaps(defaultGroupHeader);
        }

        //群聊名称
        groupChatHolder.nameTV.setText(item.getName());

        //群聊check选中状态
        if (selectGroupChatId.contains(item.getGroupid())) {
            // A row is checked when its group id appears in the shared selection list.
            groupChatHolder.checkIV.setImageResource(R.drawable.mobark_checkbox_on);
        } else {
            groupChatHolder.checkIV.setImageResource(R.drawable.mobark_checkbox);
        }
    }

    @Override
    public int getItemCount() {
        return groupChatData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Constant type; it matches the value ContactForwardAdapter uses for group rows.
        return TYPE_VIEW_GROUP_CHAT;
    }

    /**
     * Caches the subviews of the group row layout, using the same ids as ContactForwardAdapter's
     * group holder.
     */
    public class ContactGroupChatHolder extends RecyclerView.ViewHolder {
        public NineGridImageView headIV;
        public TextView nameTV;
        public ImageView checkIV;

        public ContactGroupChatHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.contact_group_chat_name);
            checkIV = (ImageView) itemView.findViewById(R.id.contact_group_chat_check);
            headIV = (NineGridImageView) itemView.findViewById(R.id.contact_group_chat_img);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
