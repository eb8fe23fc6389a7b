/*
 * Base RecyclerView adapter that appends one loading footer after the rows a subclass supplies.
 * Subclasses provide the real count, view types, holders and binding through the abstract methods.
 * This class routes the last position to a FootHolder, whose visibility follows the state string
 * set through setFootViewState. Item, long-click and footer listeners are kept in protected
 * fields.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.mplus.R;

public abstract class BaseLoadingRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states read by onBindViewHolder; any other value, including the initial null, leaves
     * the footer's visibility as it was.
     */
    public static final String FOOT_TYPE_LOAD = "load";
    public static final String FOOT_TYPE_FAIL = "fail";
    public static final String FOOT_TYPE_HIDE = "hide";

    protected OnItemClickListener mListener;

    protected OnItemLongClickListener mLongClickListener;

    protected OnFootClickListener mFootListener;

    /**
     * View type of the footer row; a real row whose subclass type equals it would be cast to
     * FootHolder during binding.
     */
    public static final int FOOT_TYPE = 9999;

    public abstract int getRealItemCount();

    public abstract int getRealItemViewType(int position);

    public abstract void onBindRealViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public abstract RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup viewGroup, int viewType);

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnItemLongListener(final OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public void setOnFootClickListener(final OnFootClickListener listener) {
        this.mFootListener = listener;
    }

    /**
     * 获取headView的数量
     */
    public int getHeadViewCount() {
        // No position in this class is shifted by this count, so positions passed to the real
        // methods equal adapter positions.
        return 0;
    }

    /**
     * Always one footer, so getItemCount is the real count plus one and the footer takes the last
     * position, e.g. 5 real rows occupy 0 to 4 and the footer takes 5.
     */
    public int getFooterCount() {
        return 1;
    }

    private String footViewState;

    public void setFootViewState(String state) {
        footViewState = state;
    }

    public String getFootViewState() {
        return footViewState;
    }

    /**
     * The footer position is checked first, so getRealItemViewType is only asked about positions
     * below the real count.
     */
    @Override
    public int getItemViewType(int position) {
        if (getFooterCount() != 0 && position == getItemCount() - 1)
            return FOOT_TYPE;

        return getRealItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case FOOT_TYPE:
                FootHolder view = (FootHolder) holder;
                if (FOOT_TYPE_LOAD.equals(footViewState)) {
                    view.rootRV.setVisibility(View.VISIBLE);
                    view.failFL.setVisibility(View.GONE);
                } else if (FOOT_TYPE_FAIL.equals(footViewState)) {
                    view.rootRV.setVisibility(View.VISIBLE);
                    view.failFL.setVisibility(View.VISIBLE);
                } else if (FOOT_TYPE_HIDE.equals(footViewState)) {
                    view.rootRV.setVisibility(View.GONE);
                }
                // The retry listener is set on every footer bind and reads mFootListener at click
                // time, so a listener set later still receives the click.
                view.failFL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mFootListener) {
                            mFootListener.onFootClick(v);
                        }
                    }
                });
                break;
            default:
                onBindRealViewHolder(holder, position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FOOT_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_footview_loading, parent, false);
                return new FootHolder(view);
            default:
                return onCreateRealViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() + getFooterCount();
    }

    /**
     * Holds the footer views; onBindViewHolder changes only rootRV and failFL, while loadLL is
     * looked up but not changed here.
     */
    public static class FootHolder extends RecyclerView.ViewHolder {

        public FrameLayout failFL;

        public LinearLayout loadLL;

        public RelativeLayout rootRV;

        public FootHolder(View itemView) {
            super(itemView);
            failFL = (FrameLayout) itemView.findViewById(R.id.wfl_fl_request_fail);
            loadLL = (LinearLayout) itemView.findViewById(R.id.wfl_fl_request_progressbar);
            rootRV = (RelativeLayout) itemView.findViewById(R.id.wfl_rl_root);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(final View view, final int position);
    }

    public interface OnFootClickListener {
        void onFootClick(View view);
    }
}
