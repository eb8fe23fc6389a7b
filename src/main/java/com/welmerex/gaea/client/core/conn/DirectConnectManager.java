package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests that go straight to their address ("directurl:") instead of through the engine's
 * server.
 */
public class DirectConnectManager {

    /** An element asks for an image. */
    public static final int REQ_IMAGE = 107;

    public static final DirectConnectManager Instance_ = new DirectConnectManager();

    private final ExecutorService executor_ = Executors.newFixedThreadPool(3);

    private DirectConnectManager() {
    }

    /**
     * Fetches url for the element view of page; the answer goes to view under mark. Only image
     * requests (REQ_IMAGE) are sent this way.
     */
    public void processDirectUrlReq(String url, View view, String mark, HtmlPage page, int reqType) {
        if (reqType != REQ_IMAGE) {
            throw new IllegalArgumentException("unknown direct request " + reqType);
        }
        executor_.execute(new ImageLoadTask(url, mark, view));
    }
}
