/*
 * Fills one search list row in one of two ways. An app entry shows its icon and its highlighted
 * name. Any other entry shows as plain text beside a search icon. getView reuses a recycled row
 * through the ViewHolder in its tag, and updateViewHodler then fills it according to getDataType.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.RoundCornerImageView;
import com.welmerex.mplus.R;
import com.welmerex.util.SpanStringUtil;

import org.apache.commons.lang.StringUtils;

public class SearchMoreItem extends SearchItem {

	public SearchMoreItem(Context context, Object objectData,
			View.OnClickListener clickListener) {
		super(context, objectData, clickListener);
	}

	@Override
	public int getItemType() {
		return 3;
	}                                                                                       

	@Override

	public View getView(int position, View convertView) {
		ViewHolder vh;
		// A new row creates its holder once and stores it as the tag, and a recycled row gets that
		// holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_more, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		updateViewHodler(vh);
		return convertView;
	}
	private void updateViewHodler(ViewHolder vh) {
		switch (getDataType()) {
		// app center entry
		case ITEM_DATA_APP: {
			// An empty icon_ makes Glide load the default drawable resource instead of a URL, and
			// the same drawable serves as placeholder and error image.
			AppDataInfo app = (AppDataInfo) mObjectData;
			// 图标
            Glide.with(mContext)
                    .load(StringUtils.isNotEmpty(app.icon_) ? app.icon_ : Integer.valueOf(R.drawable.mobark_work_app_default))
                    .placeholder(R.drawable.mobark_work_app_default)
                    .error(R.drawable.mobark_work_app_default)
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.searchImageView);

			// 名称
			CharSequence contentStr = SpanStringUtil.getHtmlString(app.name_,mSearchData ,mContext);
            // A null result from getHtmlString is shown as an empty name.
            vh.searchName.setText(contentStr == null?"":contentStr);
            // Rows are recycled between both branches, so the layout's own colours, saved in the
            // holder, are restored here after the default branch may have changed them.
            vh.searchName.setTextColor(vh.defaultNameColors);
			break;
		}
		default:
			// Clearing cancels any Glide request left on a recycled app row, so a late icon load
			// cannot replace the search icon set below.
			Glide.clear(vh.searchImageView);
			vh.searchImageView
					.setImageResource(R.drawable.mobark_navbar_search_on);
			// In this branch mObjectData must be a String, or the cast throws ClassCastException.
			vh.searchName.setText((String) mObjectData);
			vh.searchName
			        .setTextColor(
			        		mContext.getResources().getColor(R.color.m_changestyle_font_color)
			        );
		}
	}
	
	static class ViewHolder {
	    @BindView(R.id.search_image_view) RoundCornerImageView searchImageView;
	    @BindView(R.id.search_name) TextView searchName;
	    ColorStateList defaultNameColors;

	    ViewHolder(View view) {
	      ButterKnife.bind(this, view);
	      // This is read before any setTextColor call, so it holds the colours that come from the
	      // layout.
	      defaultNameColors = searchName.getTextColors();
	    }
	  }

}
