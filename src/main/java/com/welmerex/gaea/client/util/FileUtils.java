package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Local image files of the engine. Paths may be plain file paths or "file://" URLs; cached
 * network images are named after the md5 of their URL (without its type prefix).
 */
public class FileUtils {

    private static final String FILE_PREFIX = "file://";
    /** Prefix of URLs fetched directly instead of through the engine's server. */
    public static final String DIRECT_URL_PREFIX = "directurl:";

    private static String toPath(String url) {
        return url.startsWith(FILE_PREFIX) ? url.substring(FILE_PREFIX.length()) : url;
    }

    /** The decoded image, or null when the file is missing or no image. */
    public static Bitmap getBitmap(String url, Context context) {
        return BitmapFactory.decodeFile(toPath(url));
    }

    /** The image as a drawable for the context's resources, or null as for getBitmap. */
    public static Drawable getDrawable(String url, Context context) {
        Bitmap bitmap = getBitmap(url, context);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The URL without its type prefix: "directurl:http://a/b.png" gives "http://a/b.png". */
    public static String removeUrlType(String url) {
        return url.startsWith(DIRECT_URL_PREFIX) ? url.substring(DIRECT_URL_PREFIX.length()) : url;
    }

    /** The name a downloaded URL is cached under in a cache directory. */
    public static String getCacheName(String url) {
        return Utils.md5(removeUrlType(url));
    }

    /** Whether the URL's image has been downloaded into cacheDir (a path ending with '/'). */
    public static boolean isFileCached(String url, String cacheDir) {
        return new File(cacheDir + getCacheName(url)).isFile();
    }
}
