package com.welmerex.mobileark.export.util;

/**
 * Values the engine's requests share: the session the server gave at login.
 */
public class GlobalSet {

    /** Session id of the server; sent as cookie "sessionid" when not empty. */
    public static String sessionid = "";
}
