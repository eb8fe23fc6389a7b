/*
 * Checks BitmapCache.displayBmp when one ImageView asks for two paths in a row, as a recycled list
 * row does; the later request must win even if the earlier load ends late. Another view first
 * loads the later path so its bitmap is cached. The row then asks for the first path and then the
 * cached one. The test drains the cache's executor, read through the field mExecutor, and idles
 * the main looper before checking which bitmap the row shows.
 */
package com.welmerex.mediaselector.util;

import static com.welmerex.im.ImTestKit.waitFor;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Pictures of list rows: BitmapCache loads them off the main thread and shows them on the row's view. */
@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    private static String picture(File dir, String name, int width) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Widths 64 and 32 make the two pictures distinct.
            Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void aRecycledRowKeepsTheCachedPictureWhenTheEarlierLoadEndsLate() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String first = picture(host.getCacheDir(), "first.png", 64);
        String second = picture(host.getCacheDir(), "second.png", 32);
        BitmapCache cache = new BitmapCache(host);
        BitmapCache.ImageCallback show = new BitmapCache.ImageCallback() {
            public void imageLoad(boolean success, ImageView imageView, Bitmap bitmap, Object... params) {
                imageView.setImageBitmap(bitmap);
            }
        };
        ImageView other = new ImageView(host);
        cache.displayBmp(other, second, show);
        waitFor(() -> other.getDrawable() != null);
        Bitmap cached = ((BitmapDrawable) other.getDrawable()).getBitmap();

        ImageView row = new ImageView(host);
        cache.displayBmp(row, first, show);
        cache.displayBmp(row, second, show);
        ExecutorService loads = ReflectionHelpers.getField(cache, "mExecutor");
        // Shutting down and awaiting the executor ensures both loads have finished before the
        // results posted to the main thread are run.
        loads.shutdown();
        loads.awaitTermination(30, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks identity: the row must hold the cached bitmap object, not just an
        // equal picture.
        assertSame(cached, ((BitmapDrawable) row.getDrawable()).getBitmap());
    }
}
