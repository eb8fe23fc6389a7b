/*
 * Wraps Glide 3 request chains for the app. It offers synchronous downloads that return a file in
 * Glide's disk cache, with optional copying of that file to a destination the caller chooses. It
 * also writes a base64 image once to a local JPEG, and runs asynchronous loads into an ImageView
 * with variants for placeholders, forced bitmap or GIF decoding, and cache-busting signatures.
 * getImageDir supplies the folder that saveBase64 writes into.
 */
package com.welmerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

/**
 * Glide3
 */
public class Glide3Utils {

    private static final String TAG = "Glide3Utils";

    /**
     * 获取下载目录
     *
     * @param context
     * @return
     */
    public static String getImageDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable. That case and a
        // failed mkdirs both fall back to the internal cache directory, so every branch returns
        // some absolute path.
        File cache = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (cache != null)
            if (!cache.exists())
                if (!cache.mkdirs())
                    return context.getCacheDir().getAbsolutePath();
                else
                    return cache.getAbsolutePath();
            else
                return cache.getAbsolutePath();
        else
            return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 同步下载图片
     *
     * @param context
     * @param url
     * @return
     * @throws Exception
     */
    public static File download(Context context, String url) throws Exception {
        // get() blocks the calling thread until the original-size bytes are in Glide's disk cache,
        // then returns that cache file. A failed download surfaces as the thrown exception.
        return Glide.with(context)
                .load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * Downloads through the cache first, then copies the cached file to targetFile, so the caller
     * gets a copy at a path it chooses.
     */
    public static void download(Context context, String url, File targetFile) throws Exception {
        File soureceFile = download(context, url);
        OKIOUtils.copy(soureceFile, targetFile);
    }

    /**
     * 同步下载图片 返回绝对路径
     *
     * @param context
     * @param url
     * @return
     * @throws Exception
     */
    public static String getAbsolutePath(Context context, String url) throws Exception {
        File targetFile = download(context, url);
        return targetFile.getAbsolutePath();
    }

    /**
     * 保存base64图片到本地
     *
     * @param sourceImg 图片base64
     * @return
     */
    public static String saveBase64(Context context, String photoName, String sourceImg) {
        // Example: photoName "a1" gives getImageDir(context)/small_a1.jpg.
        File targetFile = new File(Glide3Utils.getImageDir(context), "small_" + photoName + ".jpg");
        String smallFileName;
        // A non-empty file at that name is reused without decoding sourceImg. An empty or absent
        // file is written again from the base64 data.
        if (targetFile.exists() && targetFile.length() > 0) {
            smallFileName = targetFile.getAbsolutePath();
        } else {
            Bitmap bitmap = YuntxImUtil.stringToBitmap(sourceImg);
            Utils.saveBitmapToFile(bitmap, targetFile.getAbsolutePath());
            smallFileName = targetFile.getAbsolutePath();
        }
        return smallFileName;
    }

    /**
     * asBitmap decodes a static bitmap even if the source is animated, and dontAnimate drops the
     * fade-in so the image appears at once.
     */
    public static void loadBitmap(Context context, ImageView imageView, String path) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .dontAnimate()
                .into(imageView);
    }

    public static void loadBitmap(Context context, ImageView imageView, int res) {
        Glide.with(context)
                .load(res)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * The placeholder resource is shown while the request runs.
     */
    public static void loadBitmap(Context context, ImageView imageView, String path, int placeholder) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .dontAnimate()
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String path) {
        Glide.with(context)
                .load(path)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String path, int placeholder) {
        Glide.with(context)
                .load(path)
                .dontAnimate()
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * asGif decodes the source only as an animated GIF, so a source that is not a GIF makes the
     * request fail.
     */
    public static void loadGif(Context context, ImageView imageView, String gifName) {
        Glide.with(context)
                .load(gifName)
                .asGif()
                .into(imageView);
    }

    /**
     * StringSignature adds etag to the cache key, so a new etag forces a fresh load while the same
     * etag reuses cached data. dontTransform skips the cropping that the view's scale type would
     * apply, and the placeholder also serves as the error image.
     */
    public static void loadImage(Context context, ImageView imageView, String path, int placeholder, String etag) {
        Glide.with(context)
                .load(path)
                .dontAnimate()
                .dontTransform()
                .signature(new StringSignature(etag))
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * Same as the String overload, but a GlideUrl can carry request headers along with the URL.
     */
    public static void loadImage(Context context, ImageView imageView, GlideUrl path, int placeholder, String etag) {
        Glide.with(context)
                .load(path)
                .dontAnimate()
                .dontTransform()
                .signature(new StringSignature(etag))
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }
}
