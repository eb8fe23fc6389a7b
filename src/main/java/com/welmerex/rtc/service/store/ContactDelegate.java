package com.welmerex.rtc.service.store;

/**
 * Gives the store the display name of an IM number.
 */
public interface ContactDelegate {

    String getUsername(int imId);
}
