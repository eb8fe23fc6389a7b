package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A page of an engine app: which app it belongs to, its script engine and the values the engine
 * sends along with the page's requests. The page renderer itself is not part of this client, so
 * a link opened from the page is handed to the system.
 */
public class HtmlPage {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public String appid_;
    public JScript js_;
    /** Tells this page apart from others of the same app, e.g. when a request comes back. */
    public String uniqueIdentifier_;
    public String pushidentifier_ = "";
    public String channelid_ = "";
    public String charset_ = "";

    public HtmlPage(String appid) {
        appid_ = appid;
        js_ = new JScript();
        uniqueIdentifier_ = appid + "#" + sNextId.getAndIncrement();
    }

    /**
     * Opens link, which element view of this page points to, with an app that shows its address.
     * The engine has no preview mode here, so isPreview changes nothing.
     */
    public void handleLinkOpen(AttributeLink link, View view, boolean isPreview, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.href_));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("HtmlPage", "nothing opens " + link);
        }
    }
}
