// Stand-in for FlowLayout (com.zhy.view.flowlayout.TagAdapter): the tags of a TagFlowLayout, one view per item.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** The view showing item t at position. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
