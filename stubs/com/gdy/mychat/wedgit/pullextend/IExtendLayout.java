// Stand-in for the pull-extend widget (com.gdy.mychat.wedgit.pullextend.IExtendLayout): a header that
// is pulled open above a list, and the state it reports.
package com.gdy.mychat.wedgit.pullextend;

public interface IExtendLayout {
    enum State {
        /** Pulled back to closed. */
        RESET
    }
}
