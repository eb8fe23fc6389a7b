/*
 * Binds a list of WorkGroupinfo to RecyclerView items, each showing the circle's cover, loaded
 * through the shared ImageLoader and cut to a circle, and its name. The list is read on every bind
 * and count, so the owner changes it in place and then notifies the adapter. A tap asks the holder
 * for its current adapter position and passes it to the listener set by
 * setOnCircleHeadRecClickListener, if any.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

import java.util.List;

/**
 * The row of recommended circles at the top of the work-circle home list: each item shows the
 * circle's cover and name, and a tap reports the item's position in the recommendation list.
 */
public class CircleListHomeAdapter extends RecyclerView.Adapter<CircleListHomeAdapter.CircleRecHolder> {

	private final List<WorkGroupinfo> circleRecommendList;
	private OnCircleHeadClickListener onCircleHeadClickListener;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder covers an empty address, loading and failure; images are cached in memory
	 * and on disk, and CircleBitmapDisplayer draws them round.
	 */
	private final DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
			.showImageOnLoading(R.drawable.mobark_circle_zhanwie)
			.showImageOnFail(R.drawable.mobark_circle_zhanwie)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer())
			.build();

	/**
	 * The list is kept, not copied, so later changes to it show after notifyDataSetChanged.
	 */
	public CircleListHomeAdapter(List<WorkGroupinfo> circleRecommendList) {
		this.circleRecommendList = circleRecommendList;
	}

	public void setOnCircleHeadRecClickListener(OnCircleHeadClickListener listener) {
		this.onCircleHeadClickListener = listener;
	}

	@Override
	public CircleRecHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_home_rec,
				parent, false);
		return new CircleRecHolder(view);
	}

	@Override
	public void onBindViewHolder(final CircleRecHolder holder, int position) {
		WorkGroupinfo info = circleRecommendList.get(position);
		imageLoader.displayImage(info.cover, holder.coverIV, circleOptions);
		holder.nameTV.setText(info.name);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCircleHeadClickListener != null) {
					// getAdapterPosition gives the item's position at tap time rather than at bind
					// time; RecyclerView returns NO_POSITION (-1) while the item is not bound to a
					// position.
					onCircleHeadClickListener.onCircleCoverClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no item is bound.
		return circleRecommendList == null ? 0 : circleRecommendList.size();
	}

	public static class CircleRecHolder extends RecyclerView.ViewHolder {
		public ImageView coverIV;
		public TextView nameTV;

		public CircleRecHolder(View itemView) {
			super(itemView);
			coverIV = (ImageView) itemView.findViewById(R.id.mobark_circle_rec_cover);
			nameTV = (TextView) itemView.findViewById(R.id.mobark_circle_rec_name);
		}
	}

	public interface OnCircleHeadClickListener {
		void onCircleCoverClick(View v, int position);
	}
}
