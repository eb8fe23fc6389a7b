// Stand-in for the pull-extend widget (com.gdy.mychat.wedgit.pullextend.ExtendListHeader): the
// pull-open header above a list; it opens to the height of its child views.
package com.gdy.mychat.wedgit.pullextend;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendListHeader extends ExtendLayout {
    public ExtendListHeader(Context context) {
        this(context, null);
    }

    public ExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getListSize() {
        int size = 0;
        for (int i = 0; i < getChildCount(); i++) {
            size = Math.max(size, getChildAt(i).getMeasuredHeight());
        }
        return size;
    }
}
