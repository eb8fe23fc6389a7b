// Stand-in for the pull-extend widget (com.gdy.mychat.wedgit.pullextend.ExtendListHeader): the
// pull-open header above a list.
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
}
