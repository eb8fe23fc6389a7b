// Stand-in for the pull-extend widget (com.gdy.mychat.wedgit.pullextend.ExtendLayout): the base of the
// pull-open headers. In the library a pull-extend container's gesture drives the header's state; this app
// has no such container (its header has no height and no content), so nothing pulls it and no state
// change is ever reported to the StateLayout.
package com.gdy.mychat.wedgit.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ExtendLayout extends FrameLayout {
    public interface StateLayout {
        void onStateChange(IExtendLayout.State state);
    }

    public ExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the listener of state changes; with no pull here, it is never called (see the top). */
    public void setStateLayout(StateLayout stateLayout) {
    }
}
