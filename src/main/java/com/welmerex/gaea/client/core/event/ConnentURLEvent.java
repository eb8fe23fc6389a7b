package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

import java.util.HashMap;

/**
 * A request of a page to the engine's server: the page and element it is for, the parameters to
 * post ("url" is the address to fetch) and the mark the answer is given back with.
 */
public class ConnentURLEvent extends EventObj {

    /** A page element asks for an image. */
    public static final int TYPE_GET_IMG = 6;

    public String appid_;
    public boolean isPreview_;
    public boolean isBackGroundReq_;
    public boolean isNewWindow_;
    public HtmlPage htmlPage_;
    public String htmlPageUniqueIdentifier_;
    public View ctrlView_;
    public boolean isGetImgReq_;
    public int srcModule_;
    public final HashMap<String, String> postParam_ = new HashMap<String, String>();
    public String mark;

    public ConnentURLEvent(String appid, int type) {
        super(type);
        appid_ = appid;
    }
}
