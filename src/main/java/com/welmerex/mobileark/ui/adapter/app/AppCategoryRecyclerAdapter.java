/*
 * Shows application categories in a RecyclerView and opens the store list for the tapped category.
 * Each view holder receives the adapter itself as an AdapterView.OnItemClickListener. A row tap
 * therefore goes from the holder's onClick, through its adapter position, into onItemClick, which
 * looks up the category and starts AppStoreListActivity. Logos load with Glide, and setData and
 * clear replace the backing list and notify the RecyclerView.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.ApplicationCategory;
import com.welmerex.mobileark.ui.activity.app.AppStoreListActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AppCategoryRecyclerAdapter extends RecyclerView.Adapter<AppCategoryRecyclerAdapter.AppCategoryViewHolder>
        implements AdapterView.OnItemClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ApplicationCategory> fCategoryList = new ArrayList<ApplicationCategory>();

    /**
     * The activity is kept as the context because onItemClick starts an activity from it, and
     * Glide and the pad check also use it.
     */
    public AppCategoryRecyclerAdapter(Activity activity) {
        this.mContext = activity;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public AppCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout params, while
        // RecyclerView attaches the view itself.
        return new AppCategoryViewHolder(
                inflater.inflate(ActivityUtil.isPad(mContext) ? R.layout.mobark_pad_item_categorylist : R.layout.mobark_item_categorylist, parent, false),
                this);
    }

    @Override
    public void onBindViewHolder(AppCategoryViewHolder holder, int position) {
        if (position < getItemCount()) {
            ApplicationCategory applicationCategory = getItem(position);
            // A non-empty artwork path is turned into a full URL; otherwise the default resource
            // id is boxed as an Integer so that load takes Glide's resource overload. The same
            // drawable serves as the error image, and SOURCE disk caching keeps the downloaded
            // original data.
            Glide.with(mContext).
                    load(StringUtils.isNotEmpty(applicationCategory.getArtworkrul()) ? Global.getInstance().getImageUrl(applicationCategory.getArtworkrul()) : Integer.valueOf(R.drawable.mobark_work_app_default))
                    .error(R.drawable.mobark_work_app_default)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.appc_item_logo);
            holder.appc_item_name.setText(applicationCategory.getAppcategory());
        }
    }

    @Override
    public int getItemCount() {
        return fCategoryList.size();
    }

    public ApplicationCategory getItem(int position) {
        return fCategoryList.get(position);
    }

    /**
     * Copies the new elements into the owned list and redraws all rows through
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<ApplicationCategory> fCategorylist) {
        this.fCategoryList.clear();
        this.fCategoryList.addAll(fCategorylist);
        notifyDataSetChanged();
    }

    public void clear() {
        fCategoryList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the holder's getAdapterPosition, so it indexes the current list;
        // parent and id are not used.
        ApplicationCategory fc = getItem(position);
        if (fc != null) {
            String filecategory = fc.getAppcategory();
            Intent it = new Intent(mContext,
                    AppStoreListActivity.class);
            it.putExtra("categoryName", filecategory);
            it.putExtra("categoryId", filecategory);
            mContext.startActivity(it);
        }
    }

    /**
     * The holder keeps a click listener so that a row tap can be reported with its position, which
     * RecyclerView does not do on its own.
     */
    protected static class AppCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView appc_item_name;
        private ImageView appc_item_logo;

        private AdapterView.OnItemClickListener mListener;

        public AppCategoryViewHolder(View itemView, AdapterView.OnItemClickListener mListener) {
            super(itemView);

            this.mListener = mListener;

            appc_item_logo = (ImageView) itemView.findViewById(R.id.category_item_logo);
            appc_item_name = (TextView) itemView.findViewById(R.id.category_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns NO_POSITION (-1) when the item has been removed or a
                // layout update is pending. The check drops such taps instead of calling
                // getItem(-1). The parent is passed as null because no AdapterView exists here.
                int position = getAdapterPosition();
                if (position >= 0) {
                    mListener.onItemClick(null, v, position, getItemId());
                }
            }
        }
    }
}
