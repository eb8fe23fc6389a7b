/*
 * Shows background images grouped under titles in one flat RecyclerView list, where each group
 * contributes a title row followed by one row per image. getItemCount, getItemViewType,
 * getTitleBarItem and getItemPositionAtList each walk the groups in order. They subtract each
 * group's image count plus one from the position to map a flat position back to a group and an
 * image index. Image rows are square, a third of the window width less 40 dp, and request images
 * with that size appended. Clicks report the group and image index to the listener.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mos.workgroup.model.WorkGroupBackGroundMaterialThemeInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleBgSelectAdapter extends RecyclerView.Adapter {

    /**
     * Groups in display order; replaced as a whole by setData.
     */
    public List<WorkGroupBackGroundMaterialThemeInfo> circleBgList = new ArrayList<WorkGroupBackGroundMaterialThemeInfo>();

    public Context context;

    public onItemClickListener listener;
    
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    
    private int oneImgHeight;//每张图片的动态高
    private String imageSize;

    public static final int TYPE_VIEW_TITLE = 1;
    public static final int TYPE_VIEW_IMAGE = 2;

    public CircleBgSelectAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.mobark_circle_bg_loading)
        .showImageOnLoading(R.drawable.mobark_circle_bg_loading)
        .showImageOnFail(R.drawable.mobark_circle_bg_loading)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        imageLoader = ImageLoader.getInstance();
        //图片按照每行放3张图来算
        oneImgHeight = (ViewUtil.getWindowWidth(context) - ViewUtil.dip2px(context, 40f))/3;
        // The suffix is appended to each image path when loading, e.g. a 1080 px window at density
        // 3 gives (1080 - 120) / 3 = 320 and requests paths ending in "_320x320".
        imageSize = "_" + oneImgHeight + "x" + oneImgHeight;
    }

    /**
     * Replaces the list reference without notifying; the RecyclerView shows the new groups only
     * after a notify call.
     */
    public void setData(List<WorkGroupBackGroundMaterialThemeInfo> list) {
        this.circleBgList = list;
    }

    public void setOnItemClickListener(onItemClickListener l) {
        listener = l;
    }

    /**
     * Returns null for any view type other than title or image.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_VIEW_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.mobark_item_circle_bg_titlebar, parent, false);
            holder = new CircleBgTitleBarHolder(view);
        } else if (viewType == TYPE_VIEW_IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.mobark_item_circle_bg_image, parent, false);
            holder = new CircleBgImageHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CircleBgTitleBarHolder) {
            CircleBgTitleBarHolder h = (CircleBgTitleBarHolder) holder;
            
            WorkGroupBackGroundMaterialThemeInfo item = getTitleBarItem(position);
            if (item != null) {
                h.title.setText(item.groupName);
            }
        } else if (holder instanceof CircleBgImageHolder) {
            CircleBgImageHolder h = (CircleBgImageHolder) holder;
            
            final int[] indexes = getItemPositionAtList(position);
            String image = circleBgList.get(indexes[0]).groupImgs.get(indexes[1]).imgPath;
            // Image views are square at oneImgHeight; the left margin shrinks across three
            // columns, chosen by the image's index within its group modulo 3.
            LinearLayout.LayoutParams abc = new LinearLayout.LayoutParams(oneImgHeight, oneImgHeight);
            if (indexes[1]%3 == 0) {//每行三个图，处理每个图之间的距离
                abc.leftMargin = ViewUtil.dip2px(context, 10f);
            }else if (indexes[1]%3 == 1) {
                abc.leftMargin = ViewUtil.dip2px(context, 6.6f);
            }else if (indexes[1]%3 == 2) {
                abc.leftMargin = ViewUtil.dip2px(context, 3.3f);
            }
            h.imageView.setLayoutParams(abc);
            // The tag remembers the URL last requested for this view, so rebinding a recycled view
            // to the same image skips a new load.
            if ((h.imageView.getTag() ==null) || !((image + imageSize).equals(h.imageView.getTag().toString()))) {
                imageLoader.displayImage(image + imageSize, h.imageView, options);
            }
            h.imageView.setTag(image + imageSize);
            // indexes is final, so the listener reports the group and image index captured at bind
            // time.
            h.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClickListner(v, indexes[0], indexes[1]);
                    }
                }
            });
        }

    }

    /**
     * One row per group title plus one per image, e.g. groups of 2 and 3 images give 2 + 5 = 7
     * rows.
     */
    @Override
    public int getItemCount() {
        int count = circleBgList.size();

        for (WorkGroupBackGroundMaterialThemeInfo datalist : circleBgList) {
            count += datalist.groupImgs.size();
        }
        return count;
    }

    /**
     * Returns the group whose title is at position, or null for an image row or a position past
     * the end; e.g. with groups of 2 and 3 images, position 3 drops to 0 after the first group and
     * returns the second.
     */
    public WorkGroupBackGroundMaterialThemeInfo getTitleBarItem(int position) {
        int pos = position;
        
        WorkGroupBackGroundMaterialThemeInfo info = null;
        
        for (int i = 0;i<circleBgList.size();i++) {
            if (pos == 0) {
            
                info = circleBgList.get(i);
                break;
            }else {
                pos = pos - circleBgList.get(i).groupImgs.size() - 1;
            }
        }
        
        
        return info;
    }
    
    /**
     * Meant for image rows; e.g. groups of 2 and 3 images and position 5: 5 - 1 = 4 is not below
     * 2, so pos becomes 2, then 2 - 1 = 1 is below 3, giving [1, 1]. A position past the end
     * leaves both indexes at 0.
     */
    public int[] getItemPositionAtList(int position) {
        int pos = position;
        int[] indexes = new int[2];
        
        for (int i = 0;i<circleBgList.size();i++) {
            if (pos - 1 < circleBgList.get(i).groupImgs.size()) {
                indexes[0] = i;
                indexes[1] = pos - 1;
                break;
            }else {
                pos = pos - circleBgList.get(i).groupImgs.size() - 1;
            }
        }
        
        return indexes;
    }

    /**
     * A position past the last group falls back to RecyclerView's default type 0, which
     * onCreateViewHolder does not handle.
     */
    @Override
    public int getItemViewType(int position) {
        int pos = position;
        
        for (int i = 0;i<circleBgList.size();i++) {
            if (pos == 0) {
                return TYPE_VIEW_TITLE;
            }else if (pos - 1 < circleBgList.get(i).groupImgs.size()) {
                return TYPE_VIEW_IMAGE;
            }else {
                pos = pos - circleBgList.get(i).groupImgs.size() - 1;
            }
        }
        return super.getItemViewType(position);
    }

    public class CircleBgTitleBarHolder extends RecyclerView.ViewHolder {
        public TextView title;
        
        public CircleBgTitleBarHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.mobark_iv_circle_bg_text);
        }
    }

    public class CircleBgImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        
        public CircleBgImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.mobark_iv_circle_bg_image);
        }
    }

    /**
     * parentTag is the group index and pos the image index within that group.
     */
    public interface onItemClickListener {
        void onItemClickListner(View view, int parentTag, int pos);
    }

}
