/*
 * Tests the cloud document screens after BackendTestBase logs in, with a DocServer started before
 * each test and stopped after it. It covers browsing enterprise folders, paged preview,
 * properties, own documents kept apart from another owner's, search, download, upload and how
 * sizes read. The helpers poll the main looper while a screen's progress bar shows, because server
 * answers are posted back to it. tap returns the activity a row starts or the same screen, so
 * folder navigation inside one list goes on with the same object.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mcm.DocDownloadItem;
import com.welmerex.mcm.server.DocServer;
import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.manager.DocDownloadManager;
import com.welmerex.mobileark.net.event.mcm.DocumentSearchEvent;
import com.welmerex.mobileark.net.rsp.mcm.DocumentSearchRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud documents at the back end's address, served by the document service stand-in with the
 * back end's log-in session: folders, preview by pages, properties; own documents apart.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDocumentsTest extends BackendTestBase {

    /**
     * Started in setUp before login and stopped in tearDown after each test.
     */
    private DocServer docs;

    @Before
    public void setUp() throws Exception {
        docs = new DocServer();
        docs.start();
        login("amy", "pw1");
    }

    @After
    public void tearDown() {
        docs.stop();
    }

    /** Waits for the screen's requests, then gives the names of its rows. */
    private static List<String> shown(Activity screen) throws Exception {
        // Polls at most 500 times, 20 ms apart, about 10 seconds, while progress shows; each idle
        // delivers what was posted to the main looper. Names are then read from freshly inflated
        // rows.
        for (int i = 0; i < 500 && ((BaseActivity) screen).isProgressBarShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView view = screen.findViewById(R.id.doc_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.doc_item_name)).getText().toString());
        }
        return names;
    }

    /** Taps a row; gives the screen it starts, or the same screen when it starts none. */
    private static Activity tap(Activity screen, int id, int row) throws Exception {
        ListView list = screen.findViewById(id);
        // The row's view comes from getView, and both position and id are the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return started(screen);
    }

    @SuppressWarnings("unchecked")
    private static Activity started(Activity screen) throws Exception {
        // Stops as soon as an activity is started or the progress bar goes, within the same 500
        // tries of 20 ms.
        for (int i = 0; i < 500 && shadowOf(screen).peekNextStartedActivity() == null && ((BaseActivity) screen).isProgressBarShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Builds the started activity from the class named in the intent; with nothing started, as
        // when a folder opens in place, the same screen comes back.
        return next == null ? screen : Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void browsePreviewAndPropertiesOfEnterpriseAndOwnDocuments() throws Exception {
        // Kind "1" folders appear under home row 0 and kind "2" under row 1, where the last
        // argument names the owner.
        String policies = docs.addFolder("1", null, "Policies", null);
        String hr = docs.addFolder("1", policies, "HR", null);
        // "A rule. " has 8 characters, times 56 is 448, plus "Ok" gives 450, which at 200 per page
        // is 3 pages of 200, 200 and 50.
        docs.addDocument(hr, "handbook", "txt", "A rule. ".repeat(56) + "Ok", true, true);     // 450 characters
        docs.addDocument(docs.addFolder("2", null, "Notes", "amy"), "todo", "txt", "call bob", true, true);
        docs.addFolder("2", null, "Bob's", "bob");

        McmHomeActivity home = Robolectric.buildActivity(McmHomeActivity.class).setup().get();
        Activity enterprise = tap(home, R.id.mcm_home_list, 0);
        assertEquals(List.of("Policies"), shown(enterprise));
        // Opening a folder reloads the same screen's list, so shown reads the enterprise screen
        // again.
        tap(enterprise, R.id.doc_list, 0);
        assertEquals(List.of("HR"), shown(enterprise));
        tap(enterprise, R.id.doc_list, 0);
        assertEquals(List.of("handbook.txt"), shown(enterprise));

        tap(enterprise, R.id.doc_list, 0);
        // The document's dialog offers preview at index 0, properties at 1 and download at 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);        // preview: 3 pages of 200 characters
        DocFilePreviewActivity preview = (DocFilePreviewActivity) started(enterprise);
        WebView page = (WebView) ((ViewGroup) preview.findViewById(R.id.doc_preview_web)).getChildAt(0);
        String first = shadowOf(page).getLastLoadedUrl();
        assertEquals(preview.getString(R.string.doc_page, 1, 3), ((TextView) preview.findViewById(R.id.mobark_maintitle)).getText().toString());
        preview.findViewById(R.id.mobark_righttitle).performClick();
        // The next-page button loads the same URL with page=1 turned into page=2.
        assertEquals(first.replace("page=1", "page=2"), shadowOf(page).getLastLoadedUrl());

        tap(enterprise, R.id.doc_list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);        // properties
        Activity property = started(enterprise);
        assertEquals("handbook", ((TextView) property.findViewById(R.id.property_name)).getText().toString());
        // The folder reads as the path from the top folder, joined with "/".
        assertEquals("Policies/HR", ((TextView) property.findViewById(R.id.property_folder)).getText().toString());

        // Home row 1 lists only the folder owned by "amy", not the one owned by "bob".
        assertEquals(List.of("Notes"), shown(tap(home, R.id.mcm_home_list, 1)));
    }

    @Test
    public void searchOfAnyKindDownloadAndUpload() throws Exception {
        docs.addDocument(docs.addFolder("1", null, "HR", null), "leave policy", "txt", "15 days a year", true, true);
        docs.addDocument(docs.addFolder("2", null, "Notes", "amy"), "team policy", "txt", "be kind", true, true);

        DocumentSearchEvent search = new DocumentSearchEvent();   // as the search screens send it
        search.keyword = "policy";
        // "-1" for folder and type asks for any; both documents match "policy", one in each kind.
        search.folderid = "-1";
        search.type = "-1";
        DocumentSearchRsp found = new DocumentSearchRsp();
        send(search, found);
        assertEquals(2, found.getDocList().size());

        McmHomeActivity home = Robolectric.buildActivity(McmHomeActivity.class).setup().get();
        Activity enterprise = tap(home, R.id.mcm_home_list, 0);
        shown(enterprise);
        tap(enterprise, R.id.doc_list, 0);
        assertEquals(List.of("leave policy.txt"), shown(enterprise));
        tap(enterprise, R.id.doc_list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);        // download
        // Waits up to about 10 seconds for a record in kind 1 of the download manager.
        for (int i = 0; i < 500 && DocDownloadManager.getInstance().getDownLoadInfos(1).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Home row 3 is the downloaded list, showing a count of 1.
        Activity downloaded = tap(home, R.id.mcm_home_list, 3);
        assertEquals(home.getString(R.string.doc_count, 1), ((TextView) downloaded.findViewById(R.id.doc_count_txt)).getText().toString());

        Activity own = tap(home, R.id.mcm_home_list, 1);
        shown(own);
        tap(own, R.id.doc_list, 0);
        assertEquals(List.of("team policy.txt"), shown(own));
        // The right title button starts a picker for a result; the file is then written and
        // returned to the screen as a file URI.
        own.findViewById(R.id.mobark_righttitle).performClick();                   // upload a file picked from storage
        File file = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
        FileUtils.writeStringToFile(file, "minutes of the meeting", StandardCharsets.UTF_8);
        shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // The uploaded file is listed after the existing document.
        assertEquals(List.of("team policy.txt", "minutes.txt"), shown(own));
    }

    @Test
    public void downloadedDocumentSizeReadsInBytesKOrM() {
        // 512 stays in bytes; 1536 / 1024 gives 1.5K; 3145728 / 1048576 gives 3.0M, always with
        // one decimal for K and M.
        long[] sizes = {512, 1536, 3145728};
        String[] texts = {"512B", "1.5K", "3.0M"};
        for (int i = 0; i < sizes.length; i++) {
            DocDownloadItem item = new DocDownloadItem();
            item.setDocumentname("report");
            item.setSize(sizes[i]);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocPropertyActivity.class).putExtra("doc", item);
            Activity property = Robolectric.buildActivity(DocPropertyActivity.class, intent).setup().get();
            assertEquals(texts[i], ((TextView) property.findViewById(R.id.property_size)).getText().toString());
        }
    }
}
