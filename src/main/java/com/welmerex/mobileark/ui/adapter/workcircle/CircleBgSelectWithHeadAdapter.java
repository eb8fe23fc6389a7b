/*
 * Extends the grouped background list with one extra head row at position 0 that holds camera and
 * album buttons. Every other position is shifted down by one before the parent's count, view type
 * and binding code see it, so the parent's group mapping is unchanged. Taps on the head buttons go
 * to the listener set through setOnCircleHeadClickListener.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.mplus.R;

public class CircleBgSelectWithHeadAdapter extends CircleBgSelectAdapter {

    /**
     * The head type 3 differs from the parent's title and image types 1 and 2.
     */
    public static final int TYPE_VIEW_HEAD = 3;
    public static final int TYPE_VIEW_ADAPTER = 4;
    
    private OnCircleHeadClickListener circleHeadListener;
    
    public CircleBgSelectWithHeadAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if(TYPE_VIEW_HEAD == viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_bg_select_head,parent,false);
            holder = new BgSelectHolder(view);
        }else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        
        return holder;
    }
    
    /**
     * The head row adds one to the parent's count, e.g. 7 group rows become 8.
     */
    @Override
    public int getItemCount() {
        return 1 + super.getItemCount();
    }
    
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_VIEW_HEAD;
        }else {
            return super.getItemViewType(position - 1);
        }
    }

    /**
     * Position 0 holds a BgSelectHolder because getItemViewType reports the head type there; the
     * parent is handed position - 1 and picks its branch by the holder's class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < 1) {
            BgSelectHolder h = (BgSelectHolder) holder;

            h.camera.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // the taps.
                    if(circleHeadListener != null){
                        circleHeadListener.camera(v);
                    }
                }
            });
            
            h.album.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(circleHeadListener != null){
                        circleHeadListener.album(v);
                    }
                }
            });
        }else {
            super.onBindViewHolder(holder, position - 1);
        }
        
    }
    
    public void setOnCircleHeadClickListener(OnCircleHeadClickListener l) {
        circleHeadListener = l;
    }
    
    /**
     * Reports the single head row at position 0.
     */
    public int getHeadViewCount() {
        return 1;
    }

    public static class BgSelectHolder extends RecyclerView.ViewHolder {
        public ImageView camera;
        public ImageView album;

        public BgSelectHolder(View itemView) {
            super(itemView);
            camera = (ImageView) itemView.findViewById(R.id.camera);
            album = (ImageView) itemView.findViewById(R.id.album);
        }
    }

    public interface OnCircleHeadClickListener {
        void camera(View view);
        void album(View view);
    }

}
