package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class SimpleGridAdapter extends CommonBaseAdapter<String> {

    private Context context;
    /**
     * The same list given to the superclass; convert reads its size to find the trailing add tile.
     */
    private List<String> mData;

    /**
     * 显示添加图片按钮
     */
    private boolean isShowAddPic = false;

    private ImageLoader imageLoader;
    private DisplayImageOptions optionsImage;
    private List<String> mSelectedOrignPaths;
    private OnImageDeleteListener onImageDeleteListener;

    public SimpleGridAdapter(Context context, int itemLayoutId,
            List<String> data, List<String> mSelectedOrignPaths) {
        super(context, itemLayoutId, data);
        this.mData = data;
        this.context = context;
        this.mSelectedOrignPaths = mSelectedOrignPaths;
        imageLoader = ImageLoader.getInstance();
        // Universal Image Loader options: the same loading drawable is used for empty, failed and
        // in-progress loads, and images are cached in memory and on disk.
        optionsImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_circle_image_loading)
                .showImageOnFail(R.drawable.mobark_circle_image_loading)
                .showImageOnLoading(R.drawable.mobark_circle_image_loading)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }
    
    public void setOnImageDeleteListener(OnImageDeleteListener onImageDeleteListener) {
		this.onImageDeleteListener = onImageDeleteListener;
	}

    @Override
    public void convert(final ViewHolder holder, final String item) {
        ImageView imageView = holder.getView(R.id.iv_simple_grid_item_preview);
        final ImageView imageViewDelete = holder.getView(R.id.group_grid_item_delete);
        TextView gidLab = holder.getView(R.id.group_grid_item_gif);
        
        if (item.startsWith("drawable://")) {
            Glide.with(context).load(R.drawable.work_cirle_add).into(imageView);
        }else{
        	Glide.with(context).load(item).asBitmap().placeholder(R.drawable.mobark_circle_image_loading).into(imageView);
        }
        
        // The label is shown or hidden explicitly for every cell, because recycled views would
        // otherwise keep the state of an earlier item.
        if(item.endsWith(".gif")){
            gidLab.setVisibility(View.VISIBLE);
        }else{
            gidLab.setVisibility(View.GONE);
        }
        
        // With the add tile on and four entries in mData, only position 3 hides its delete icon;
        // with the flag off, every cell shows one.
        if (isShowAddPic && holder.getPosition() == mData.size() - 1) {
            imageViewDelete.setVisibility(View.GONE);
        } else {
            imageViewDelete.setVisibility(View.VISIBLE);
        }
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		if(onImageDeleteListener != null){
        			// Reads the position when the tap happens, not when the cell was bound. The
        			// same index must exist in mSelectedOrignPaths, or get(pos) throws.
        			int pos = holder.getPosition();
        			onImageDeleteListener.onImageDeleteClick(item, mSelectedOrignPaths.get(pos), pos);
        		}
            }
        });

    }

    /**
     * Must agree with whether the caller really appended an add-tile item, since convert hides the
     * delete icon on the last cell based only on this flag.
     */
    public void isShowAddPic(boolean value) {
        isShowAddPic = value;
    }

    /**
     * Replaces the list that delete callbacks index into; keep it the same length and order as the
     * displayed data.
     */
    public void setSelectedOrignPaths(List<String> mSelectedOrignPaths) {
        this.mSelectedOrignPaths = mSelectedOrignPaths;
    }
    
    public interface OnImageDeleteListener{
    	void onImageDeleteClick(String imagePath, String orignImagePath, int position);
    }
}
