package com.welmerex.gaea.client.core.event;

/**
 * A piece of work for the engine's event loop (EventManager). IMG_CACHEDIR is the directory (with
 * a trailing '/') where downloaded images are kept; the engine sets it at start-up.
 */
public class EventObj {

    public static String IMG_CACHEDIR = "";

    /** What the event is, e.g. ConnentURLEvent.TYPE_GET_IMG. */
    public int type_;

    public EventObj(int type) {
        type_ = type;
    }
}
