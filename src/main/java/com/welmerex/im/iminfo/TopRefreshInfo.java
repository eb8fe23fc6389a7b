package com.welmerex.im.iminfo;

/**
 * Tells the main screen whether the red mark of the message tab is hidden.
 */
public class TopRefreshInfo {

    public boolean isHide;
}
