/*
 * Abstract base for one search-result row. It holds the context, the data object, a click
 * listener, a checked flag and an integer data type, while subclasses supply the item type and
 * build the view. The static keyword mSearchData, image loader and display options are shared by
 * every item. Subclasses read the keyword when styling text and use the loader for avatars.
 */
package com.welmerex.mobileark.ui.adapter.item;

import android.content.Context;
import android.view.View;

import com.welmerex.mplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public abstract class SearchItem {

    /**
     * Data types run from -1 (none) through 13. Each kind has an even base value and an odd _MORE
     * value right after it, for example CHAT 6 and CHAT_MORE 7.
     */
    public static final int ITEM_DATA_NONE = -1;
    public static final int ITEM_DATA_CONTACT = 0;
    public static final int ITEM_DATA_CONTACT_MORE = 1;
    public static final int ITEM_DATA_GROUP = 2;
    public static final int ITEM_DATA_GROUP_MORE = 3;
    public static final int ITEM_DATA_DISCUSS = 4;
    public static final int ITEM_DATA_DISCUSS_MORE = 5;
    public static final int ITEM_DATA_CHAT = 6;
    public static final int ITEM_DATA_CHAT_MORE = 7;
    public static final int ITEM_DATA_NOTICE = 8;
    public static final int ITEM_DATA_NOTICE_MORE = 9;
    public static final int ITEM_DATA_APP = 10;
    public static final int ITEM_DATA_APP_MORE = 11;
    public static final int ITEM_DATA_CLOUD_FILE = 12;
    public static final int ITEM_DATA_CLOUD_FILE_MORE = 13;
    /**
     * Item types are 0 to 3 with no gaps, and ITEM_TYPE_COUNT is 4, the number of item types.
     */
    public static final int ITEM_TYPE_TITLE = 0;
    public static final int ITEM_TYPE_CONTACT = 1;
    public static final int ITEM_TYPE_CONTENT = 2;
    public static final int ITEM_TYPE_MORE = 3;
    public static final int ITEM_TYPE_COUNT = 4;
    /**
     * Static, so one keyword serves every item. It must be set before views are built, because
     * subclasses pass it when styling text.
     */
    public static String mSearchData;
    /**
     * Options shared by all image loads: the default icon for an empty URI, while loading and on
     * failure, with memory and disk caching enabled.
     */
    protected static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.mobark_icon_default)
            .showImageOnLoading(R.drawable.mobark_icon_default)
            .showImageOnFail(R.drawable.mobark_icon_default)
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(10))  // 设置成圆角图片
            .build();
    /**
     * The ImageLoader singleton must be initialised with a configuration before displayImage is
     * used.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    protected boolean isChecked;
    protected Context mContext;
    protected Object mObjectData;
    protected View.OnClickListener onClickListener;
    /**
     * Stays ITEM_DATA_NONE until setDataType is called; the constructor does not set it.
     */
    protected int mDataType = ITEM_DATA_NONE;

    public SearchItem(Context context, Object data, View.OnClickListener listener) {
        mContext = context;
        mObjectData = data;
        onClickListener = listener;
    }

    public Object getData() {
        return mObjectData;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The base version never matches; only an override can return true.
     */
    public boolean search(String keyword) {
        return false;
    }

    public int getDataType() {
        return mDataType;
    }

    public void setDataType(int type) {
        mDataType = type;
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView);

}
