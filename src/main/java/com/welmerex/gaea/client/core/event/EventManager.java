package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.DirectConnectManager;

/**
 * Runs the engine's events. A page asking for an image (ConnentURLEvent with isGetImgReq_) has
 * its "url" parameter fetched; the answer goes back to the requesting element.
 */
public class EventManager {

    /** Event queue of requests to the network. */
    public static final int QUEUE_NET = 1;

    private static final EventManager sInstance = new EventManager();

    public static EventManager getInstance() {
        return sInstance;
    }

    public void postEvent(int queue, ConnentURLEvent event, Context context) {
        if (queue != QUEUE_NET || !event.isGetImgReq_) {
            throw new IllegalArgumentException("unsupported event on queue " + queue);
        }
        DirectConnectManager.Instance_.processDirectUrlReq(event.postParam_.get("url"), event.ctrlView_,
                event.mark, event.htmlPage_, DirectConnectManager.REQ_IMAGE);
    }
}
