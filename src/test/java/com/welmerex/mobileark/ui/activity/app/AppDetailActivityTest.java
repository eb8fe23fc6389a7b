/*
 * Drives AppDetailActivity through Robolectric against the app store held by the shared server of
 * BackendTestBase. Each test seeds the store, logs in, opens the detail screen for app "oa" of
 * type "4" through detail(), and waits for the asynchronous load before asserting on views. One
 * test writes a comment through AppCommentActivity and hands its result back by hand. One pushes a
 * download callback and reads the progress views, and one runs a full download, update and
 * removal, all from the single state button. The base class's waitFor is used for every change the
 * screen makes after it opens.
 */
package com.welmerex.mobileark.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.manager.TaskObserver;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadCallback;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.ui.widget.HoloCircularProgressBar;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An app's details in the store: comment on it, then download it (with progress), update and remove it. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest extends BackendTestBase {

    /**
     * Builds an in-memory zip holding config.xml and index.html, with the version written into
     * both, so publishing "1.0" and then "1.1" gives packages whose config versions differ. The
     * appid "oa" and apptype 4 match the store entry the tests add.
     */
    private static byte[] h5Package(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("config.xml"));
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>oa</appid><appname>OA Approval</appname>"
                + "<version>" + version + "</version><apptype>4</apptype><enginetype>0</enginetype>"
                + "<indexhtml>index.html</indexhtml></config>").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(("<html>OA " + version + "</html>").getBytes(StandardCharsets.UTF_8));
        // Closing the zip stream writes the archive's central directory; toByteArray before close
        // would return an incomplete archive.
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Starts the detail screen with the same appid and apptype the tests put in the store. setup()
     * runs create, start and resume, so loading has begun when this returns. Each call makes a new
     * activity, which is how the tests model a later visit.
     */
    private static AppDetailActivity detail() {
        Intent intent = new Intent().putExtra("appid", "oa").putExtra("apptype", "4");
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's text by id; the cast throws ClassCastException if the id names another
     * kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsAndAComment() throws Exception {
        server.getAppStore().addApp("oa", "4", "OA Approval", "1.0", "Office").description = "leave and expenses";
        login("amy", "pw1");
        AppDetailActivity detail = detail();
        // The description arriving is taken as the sign that the details have loaded; the name and
        // the info line are then read at once, and the info line must begin with "V" plus the
        // version.
        waitFor(() -> "leave and expenses".equals(text(detail, R.id.appdetail_desc)));
        assertEquals("OA Approval", text(detail, R.id.appdetail_name));
        assertTrue(text(detail, R.id.appdetail_info).startsWith("V1.0"));

        detail.findViewById(R.id.appdetail_comment_write).performClick();
        // The comment button starts AppCommentActivity for a result. Robolectric does not launch
        // it, so the intent is taken from the shadow and the comment screen is built from it here.
        Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityController<AppCommentActivity> comment = Robolectric.buildActivity(AppCommentActivity.class, write).setup();
        ((RatingBar) comment.get().findViewById(R.id.mobark_appcomment_star)).setRating(4);
        ((EditText) comment.get().findViewById(R.id.mobark_appcomment_txt)).setText("quick to approve");
        // Tapping the third title button sends the comment. The test waits for that screen to
        // finish, then hands its result intent to the detail screen with receiveResult, as
        // onActivityResult would.
        comment.get().findViewById(R.id.mobark_img_third).performClick();
        waitFor(() -> comment.get().isFinishing());
        shadowOf(detail).receiveResult(write, Activity.RESULT_OK, shadowOf(comment.get()).getResultIntent());
        // Exactly one child in the comments layout means the returned result added one comment
        // row.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.appdetail_comments)).getChildCount());

        // the server keeps it: the next visitor sees it with its stars
        AppDetailActivity again = detail();
        // A fresh detail screen loads from the server, so one comment and a 4-star rating show
        // both were stored there, not just held by the first activity.
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.appdetail_comments)).getChildCount() == 1
                && ((RatingBar) again.findViewById(R.id.appdetail_star)).getRating() == 4);
    }

    @Test
    public void theRunningDownloadsProgressShows() throws Exception {
        server.getAppStore().addApp("oa", "4", "OA Approval", "1.0", "Office");
        login("amy", "pw1");
        // Inserts a download record into the app database and the manager's downloading list, then
        // has the manager recount. This lets the detail screen find this download running when it
        // opens.
        AppDownloadItem download = new AppDownloadItem();   // queued as AppBiz queues a download
        download.setAppid_("oa");
        download.setApptype("4");
        download.setName_("OA Approval");
        AppDBUtil.getInstance().getDatabaseInstance().insertObject(download);
        AppDownloadManager.getInstance().addDownloadingList(download);
        AppDownloadManager.getInstance().getDownloadAppCount(context);   // the store counts the downloads again
        AppDetailActivity detail = detail();
        waitFor(() -> "OA Approval".equals(text(detail, R.id.appdetail_name)));

        // Reports 100 of 200 loaded: 100 / 200 = 0.5, shown as "50%" in the state text and as 0.5
        // on the circular bar.
        new AppDownloadCallback(download, context, false, false).onLoading(200, 100);
        assertEquals("50%", text(detail, R.id.mobark_app_state));
        assertEquals(0.5f, ((HoloCircularProgressBar) detail.findViewById(R.id.mobark_app_progress)).getProgress(), 0.001f);
    }

    @Test
    public void downloadWithProgressThenUpdateAndRemove() throws Exception {
        // Gives the shadow ConnectivityManager an active, connected Wi-Fi network, so the screen
        // sees one when the download starts.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.getAppStore().addApp("oa", "4", "OA Approval", "1.0", "Office");
        // Publishes the 1.0 package so the first tap has something to download and install.
        server.getAppStore().publish("oa", "1.0", h5Package("1.0"));
        login("amy", "pw1");
        // Records the percentage of each progress update the manager sends its observers; the last
        // one must be "100%". The list is final so the anonymous observer can capture it.
        final List<String> progress = new ArrayList<String>();   // as the download list hears it
        TaskObserver observer = new TaskObserver() {
            public void onUpdateProgress(AppDownloadItem task) {
                progress.add(task.getPercentage());
            }
            public void onFinishTask(AppDownloadItem task) { }
            public void onNewTask() { }
        };
        AppDownloadManager.getInstance().addObserver(observer);

        AppDetailActivity detail = detail();
        // While the app is not installed the state reads app_download. Tapping the button layout
        // downloads and installs it, after which the state reads app_uninstall.
        waitFor(() -> text(detail, R.id.mobark_app_state).equals(detail.getString(R.string.app_download)));
        detail.findViewById(R.id.mobark_app_btnlayout).performClick();
        waitFor(() -> text(detail, R.id.mobark_app_state).equals(detail.getString(R.string.app_uninstall)));
        // The observer is removed before asserting so it does not stay registered with the
        // singleton manager.
        AppDownloadManager.getInstance().removelObserver(observer);
        assertEquals("100%", progress.get(progress.size() - 1));
        // AppManager now holds the installed app with the version from its package, "1.0".
        assertEquals("1.0", AppManager.getInstance().getApp("oa", "4").version_);

        // With 1.1 published, a new detail screen offers app_update. Its tap replaces the install,
        // seen first in AppManager's version and then in the button returning to app_uninstall.
        server.getAppStore().publish("oa", "1.1", h5Package("1.1"));
        AppDetailActivity newer = detail();
        waitFor(() -> text(newer, R.id.mobark_app_state).equals(newer.getString(R.string.app_update)));
        newer.findViewById(R.id.mobark_app_btnlayout).performClick();
        waitFor(() -> "1.1".equals(AppManager.getInstance().getApp("oa", "4").version_));
        waitFor(() -> text(newer, R.id.mobark_app_state).equals(newer.getString(R.string.app_uninstall)));

        newer.findViewById(R.id.mobark_app_btnlayout).performClick();
        // The uninstall tap opens a dialog, and the test presses its negative-id button. After
        // that the app is gone from AppManager and the button offers download again.
        ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
        waitFor(() -> AppManager.getInstance().getApp("oa", "4") == null);
        waitFor(() -> text(newer, R.id.mobark_app_state).equals(newer.getString(R.string.app_download)));
    }
}
