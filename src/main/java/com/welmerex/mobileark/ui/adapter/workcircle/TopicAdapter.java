/*
 * Adapts a list of topic strings for a RecyclerView, showing each as a tab labelled with the text
 * before its first '#'. The constructor fixes a maximum tab width once. onBindViewHolder measures
 * each tab and either caps it at that width or lets it wrap its content. setEdit switches rows
 * between showing delete icons and accepting item clicks, and the two listener setters supply the
 * callbacks those clicks reach with the bound position. setData and setEdit only store state, so
 * the caller must notify the adapter before rows rebind.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private boolean isEdit;

    private OnDeleteClickListener onDeleteClickListener;
    private OnItemClickListener onItemClickListener;
    private float width;
    private List<String> topicList = new ArrayList<String>();

    /**
     * Keeps the caller's list reference as it is and triggers no refresh, so call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<String> topicList) {
        this.topicList = topicList;
    }

    public TopicAdapter(Context context) {
        this.context = context;
        // The cap is a third of the window less margins: if the helpers return 1080 for the window
        // and 30 and 36 for the two dip values, width is (1080 - 30) / 3 - 36 = 314 px. It is
        // computed only here, so it stays fixed for the adapter's lifetime.
        width = (ViewUtil.getWindowWidth(context) - ViewUtil.dip2px(context, 10)) / 3
                - ViewUtil.dip2px(context, 12);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.mobark_circle_topic_item,
                parent, false);
        return new TopicHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final TopicHolder topicHolder = (TopicHolder)holder;
        // INVISIBLE rather than GONE keeps the icon's space, so tabs do not shift when edit mode
        // toggles.
        if (isEdit) {
            topicHolder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            topicHolder.deleteImage.setVisibility(View.INVISIBLE);
        }

        // Only the text before the first '#' is shown: "Design#42" becomes "Design", and "#42"
        // becomes an empty label.
        if (!topicList.get(position).contains("#")) {
            topicHolder.topicName.setText(topicList.get(position));
        } else {
            String topicName = topicList.get(position).substring(0,

            topicList.get(position).indexOf("#"));
            topicHolder.topicName.setText(topicName);
        }

        if (topicHolder.tabLayout.getLayoutParams() != null) {
            // UNSPECIFIED specs measure the tab at its natural content width, whatever width an
            // earlier bind set on this recycled view.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            topicHolder.tabLayout.measure(widthSpec, heightSpec);
            int measuredWidth = topicHolder.tabLayout.getMeasuredWidth();
            if (measuredWidth > width) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topicHolder.tabLayout
                        .getLayoutParams();
                // The cast requires the tab's parent to be a RelativeLayout. The existing params
                // keep their rules and margins, and only the width is capped.
                lp.width = (int)width;
                topicHolder.tabLayout.setLayoutParams(lp);
            } else {
                // Fresh WRAP_CONTENT params undo a cap left by an earlier bind of this recycled
                // holder, and set a 10dp top margin.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = ViewUtil.dip2px(context, 10);
                topicHolder.tabLayout.setLayoutParams(lp);
            }
        }

        topicHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. Both listeners must be set before
                // the user can click, since neither is null-checked.
                onDeleteClickListener.onDeleteClick(v, position);
            }
        });

        topicHolder.tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item clicks are ignored in edit mode, leaving only the delete icon active.
                if (!isEdit) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    public class TopicHolder extends RecyclerView.ViewHolder {
        public RelativeLayout all_layout;
        public ImageView deleteImage;
        public TextView topicName;
        public LinearLayout tabLayout;

        public TopicHolder(View itemView) {
            super(itemView);
            all_layout = (RelativeLayout)itemView.findViewById(R.id.all_layout);
            deleteImage = (ImageView)itemView.findViewById(R.id.mobark_dele_imageview);
            topicName = (TextView)itemView.findViewById(R.id.mobark_tab_textview);
            tabLayout = (LinearLayout)itemView.findViewById(R.id.mobark_tab_layout);
        }

    }

    /**
     * Only stores the flag; icons and click handling change at the next bind.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener l) {
        onDeleteClickListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

}
