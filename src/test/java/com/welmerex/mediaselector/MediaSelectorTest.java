/*
 * Checks the picture-choosing path. MediaSelector.show starts WxAlbumActivity, and the album reads
 * pictures from a provider registered under the MediaStore authority. Tapping a picture and then
 * the send button hands the choice to the MediaSelectCallback. Pictures answers each images query
 * with its static rows, so the album sees only the two files written to the cache directory. The
 * test finds the album's grid and send button by their position in the view tree.
 */
package com.welmerex.mediaselector;

import static com.welmerex.im.ImTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.welmerex.mediaselector.ui.WxAlbumActivity;
import com.welmerex.mediaselector.util.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Choosing pictures: MediaSelector opens the album, whose choice comes back to the callback. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorTest {

    /** The device's media store, holding two pictures. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider; each row follows
         * the album's column order: path, MIME type, then the number that sorts it.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and addRow rejects a row whose value count
            // differs from it.
            MatrixCursor c = new MatrixCursor(projection);
            // Only URIs whose path contains "images" get rows; any other query, such as one for
            // videos, gets an empty cursor.
            for (Object[] row : uri.getPath().contains("images") ? rows : new ArrayList<Object[]>()) {
                c.addRow(row);
            }
            return c;
        }

        // @formatter:off
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }

    private static String picture(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 64x48 JPEG, so the album can decode it and make a thumbnail.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    @Test
    public void aPictureChosenInTheAlbumReachesTheCallback() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Pictures.rows.clear();
        String older = picture(host.getCacheDir(), "older.jpg");
        String newer = picture(host.getCacheDir(), "newer.jpg");
        Pictures.rows.add(new Object[] { older, "image/jpeg", 100L });
        Pictures.rows.add(new Object[] { newer, "image/jpeg", 200L });
        // Registering under MediaStore.AUTHORITY sends the album's media queries to Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        List<MediaItem> chosen = new ArrayList<>();
        MediaSelector.MediaSelectCallback callback = new MediaSelector.MediaSelectCallback() {
            public void onFinish(boolean isVideo, List<MediaItem> items) {
                assertFalse(isVideo);
                chosen.addAll(items);
            }

            // @formatter:off
            public void onCancel() { }
            public void onCompressStart() { }
            // @formatter:on
        };
        // show returns true here; the album is captured as the next started intent instead of
        // running.
        assertTrue(MediaSelector.create(host).setMaxSize(3).setCallBack(callback).show());
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(WxAlbumActivity.class.getName(), opened.getComponent().getClassName());

        // Building the album from the captured intent keeps the extras MediaSelector put on it.
        WxAlbumActivity album = Robolectric.buildActivity(WxAlbumActivity.class, opened).setup().get();
        // The layout root is child 0 of the content view. The grid is its child 1, and the send
        // button is child 1 of its child 2.
        ViewGroup screen = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) screen.getChildAt(1);
        // The album fills the grid asynchronously, so the test waits for both rows.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The row with sort value 200 is the newer file, which is why position 0 must come back as
        // newer.
        grid.performItemClick(null, 0, 0); // the newest comes first
        Button send = (Button) ((ViewGroup) screen.getChildAt(2)).getChildAt(1);
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> chosen.size() == 1);
        assertEquals(newer, chosen.get(0).mediaPath);
        // The callback also gets a thumbnail written to disk.
        assertTrue(new File(chosen.get(0).thumbnailPath).exists());
        assertTrue(album.isFinishing());
    }
}
