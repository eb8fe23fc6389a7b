/*
 * Runs on a DirectConnectManager pool thread. It downloads url_ into a ".part" file in the image
 * cache, renames that file into place, then posts the result to Utils.openPageHander. The element
 * gets the path, or null on failure, only if CallBackManager still holds it.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image for a page element into EventObj.IMG_CACHEDIR (named by
 * FileUtils.getCacheName(mark)) and hands the file to the element on the main thread, if it is
 * still waiting in CallBackManager.
 */
class ImageLoadTask implements Runnable {
    private static final int TIMEOUT_MS = 15000;

    private final String url_;
    private final String mark_;
    private final View view_;

    ImageLoadTask(String url, String mark, View view) {
        url_ = url;
        mark_ = mark;
        view_ = view;
    }

    @Override
    public void run() {
        // The network and file work happen here on the worker thread, and only the hand-off to the
        // view is posted.
        final String path = download();
        Utils.openPageHander.post(new Runnable() {
            @Override
            public void run() {
                // An unregistered view gets nothing, and removing it before the call means a
                // second result for the same view is dropped unless the view registers again.
                if (CallBackManager.getInstance().contains(view_)) {
                    CallBackManager.getInstance().remove(view_);
                    view_.onNetImageLoaded(mark_, path);
                }
            }
        });
    }

    /** The cached file's path, or null when the download failed. */
    private String download() {
        File dir = new File(EventObj.IMG_CACHEDIR);
        // mkdirs returns false for a directory that already exists, so the isDirectory check keeps
        // an existing cache from counting as a failure.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("ImageLoadTask", "can't create " + dir);
            return null;
        }
        File file = new File(dir, FileUtils.getCacheName(mark_));
        // The body is written under the ".part" name, so the final name only appears after the
        // whole image has been written.
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url_).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 counts as a failure, and getResponseCode is what sends the
            // request.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("ImageLoadTask", url_ + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closing in finally frees the file even when a read throws; that IOException then
                // reaches the catch, which deletes the ".part" file.
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                return null;
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e("ImageLoadTask", url_ + ": " + e.getMessage());
            part.delete();
            return null;
        } finally {
            // Runs on every exit, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
