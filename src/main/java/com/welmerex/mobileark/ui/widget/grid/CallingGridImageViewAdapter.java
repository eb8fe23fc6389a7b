/*
 * Contract CallingGroupView calls to build one child view for each data item.
 */
package com.welmerex.mobileark.ui.widget.grid;

import android.content.Context;
import android.view.View;

public abstract class CallingGridImageViewAdapter<T> {

    protected abstract View generateDataView(Context context, T resId);
}
