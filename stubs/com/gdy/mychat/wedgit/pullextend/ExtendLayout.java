// Stand-in for the pull-extend widget (com.gdy.mychat.wedgit.pullextend.ExtendLayout): the base of the
// pull-open headers; it follows its state from how far it is pulled and reports changes to a StateLayout.
package com.gdy.mychat.wedgit.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ExtendLayout extends FrameLayout implements IExtendLayout {
    public interface StateLayout {
        void onStateChange(IExtendLayout.State state);
    }

    private State mState = State.NONE;
    private StateLayout mStateLayout;

    public ExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateLayout(StateLayout stateLayout) {
        mStateLayout = stateLayout;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void onPull(int offset) {
        if (offset <= 0) {
            setState(mState == State.NONE ? State.NONE : State.RESET);
        } else {
            setState(offset < getListSize() ? State.startShowList : State.arrivedListHeight);
        }
    }

    /** The height of the content the header opens to. */
    protected abstract int getListSize();

    private void setState(State state) {
        if (state != mState) {
            mState = state;
            if (mStateLayout != null) {
                mStateLayout.onStateChange(state);
            }
        }
    }
}
