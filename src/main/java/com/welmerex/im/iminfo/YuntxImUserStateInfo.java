package com.welmerex.im.iminfo;

/**
 * Online state of one IM account.
 */
public class YuntxImUserStateInfo {

    public boolean isOnline;
}
