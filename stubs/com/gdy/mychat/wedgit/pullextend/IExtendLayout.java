// Stand-in for the pull-extend widget (com.gdy.mychat.wedgit.pullextend.IExtendLayout): a header that
// is pulled open above a list, and the states it goes through.
package com.gdy.mychat.wedgit.pullextend;

public interface IExtendLayout {
    enum State {
        /** Not pulled yet. */
        NONE,
        /** Pulled back to closed. */
        RESET,
        /** Pulled open less than its content's height. */
        startShowList,
        /** Pulled open to its full content height or more. */
        arrivedListHeight
    }

    State getState();

    /** Tells the header it is pulled open by offset pixels. */
    void onPull(int offset);
}
