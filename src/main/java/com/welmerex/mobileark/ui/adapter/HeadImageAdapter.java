/*
 * Shows a horizontal strip of avatars: person entries first, then group chats, in one adapter
 * whose positions run through both lists in that order. Person rows show an initials text view and
 * swap to the photo only once the image loader finishes. Group rows use a NineGridImageView fed
 * from IMGroupInfoActivity.groupHeaderHashMap, falling back to a single default bitmap. The two
 * setters only swap list references, so callers must notify the adapter themselves.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HeadImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<EnterDetailInfo> personList = new ArrayList<>();
    private List<YuntxGroupInfo> groupChatList = new ArrayList<>();
    //头像显示
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private int headWidth;

    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<>();


    public HeadImageAdapter(Context context){
        this.context = context;
        // Shared display options: memory and disk caching, with RoundedBitmapDisplayer rounding
        // corners by 10 px.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        imageLoader = ImageLoader.getInstance();
        // Window width less ViewUtil.dip2px(context, 80), split five ways; for a 1080-wide window
        // where that call returns 240 this gives (1080 - 240) / 5 = 168.
        headWidth = (ViewUtil.getWindowWidth(context)-ViewUtil.dip2px(context, 80))/5;

        // Kept as a one-element list because NineGridImageView.setImageBitmaps takes a list;
        // reused by every group row that has no usable cached header.
        Bitmap defaultGroupImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobark_info_icon_qz);
        defaultGroupHeader.add(defaultGroupImg);
    }

    //传递数据
    public void setPersonList(List<EnterDetailInfo> personList){
        // Stores the reference as given and does not refresh the view; call notifyDataSetChanged
        // after this or setGroupChatList.
        this.personList = personList;
    }

    public void setGroupChatList(List<YuntxGroupInfo> groupChatList){
        this.groupChatList = groupChatList;
    }

    //创建布局
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.mobark_layout_head_img, viewGroup, false);
        return new HeadImageViewHolder(v);
    }

    //数据和布局的管理
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final HeadImageViewHolder headHolder = (HeadImageViewHolder)viewHolder;
        // A recycled holder may still have a load running from a previous position; cancelling
        // first stops an old photo from landing in this row.
        imageLoader.cancelDisplayTask(headHolder.headIV);
        // Positions below personList.size() are people, the rest index groupChatList offset by
        // that size; with 3 people and 2 groups, position 4 maps to group index 1.
        if (i < personList.size()){
            //人的头像区域
            IMUtil.setIconText(headHolder.headTV, personList.get(i).mShortNamePY, personList.get(i).mName);
            // Starts every person row in text mode so a recycled row never shows a stale photo;
            // the listener below flips to the image only on success.
            headHolder.groupChatheadIV.setVisibility(View.GONE);
            headHolder.headTV.setVisibility(View.VISIBLE);
            headHolder.headIV.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(personList.get(i).mPhoto)){
                imageLoader.displayImage(personList.get(i).mPhoto, headHolder.headIV, options,	new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        headHolder.headTV.setVisibility(View.GONE);
                        headHolder.headIV.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else if (i - personList.size() < groupChatList.size()){
            //群聊区域
            YuntxGroupInfo item = groupChatList.get(i - personList.size());
            headHolder.groupChatheadIV.setVisibility(View.VISIBLE);
            headHolder.headIV.setVisibility(View.GONE);
            headHolder.headTV.setVisibility(View.GONE);
            // A cached header list is used only when it holds more than one bitmap; a missing key,
            // null value, or single bitmap all fall back to the default group icon.
            if (IMGroupInfoActivity.groupHeaderHashMap.containsKey(item.getGroupid()) &&
                    IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()) != null &&
                    IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()).size()>1){
                headHolder.groupChatheadIV.setImageBitmaps(IMGroupInfoActivity.groupHeaderHashMap.get(item.getGroupid()));
            }else{
                headHolder.groupChatheadIV.setImageBitmaps(defaultGroupHeader);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Total is people plus groups, matching the index split in onBindViewHolder.
        return personList.size() + groupChatList.size();
    }

    //获取view
    public class HeadImageViewHolder extends RecyclerView.ViewHolder {

        public TextView headTV;
        public ImageView headIV;
        public NineGridImageView groupChatheadIV;

        public HeadImageViewHolder(View itemView) {
            super(itemView);
            headTV = (TextView) itemView.findViewById(R.id.mobark_item_head_tv);
            headIV = (ImageView) itemView.findViewById(R.id.mobark_item_head_iv);
            groupChatheadIV = (NineGridImageView)itemView.findViewById(R.id.mobark_item_group_chat_img);
        }
    }


}
