/*
 * Robolectric tests of the workbench screen against the server and logged-in account that
 * BackendTestBase supplies. installed() fakes an installed app by writing its config.xml and a
 * page into the app's directory, and AppManager.searchInstalledWidget reloads the apps from disk.
 * WorkSpaceActivity then shows one RecyclerView row per category, each with a GridView of app
 * cells; the tests measure and lay these out by hand, since a RecyclerView creates its children
 * only during layout. cells() turns the rows into "Title: name name" strings to compare, and tap()
 * clicks a cell by its name to check which activity each kind of app starts.
 */
package com.welmerex.mobileark.ui.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.WorkSpaceActivity;
import com.welmerex.mobileark.ui.activity.mcm.McmHomeActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The workbench: installed apps grouped by their store category; a tap opens a built-in screen, an H5 or an ExMobi app. */
@RunWith(RobolectricTestRunner.class)
public class WorkSpackFragmentTest extends BackendTestBase {

    /**
     * Wraps the given fragment in a config element and writes it with the page beside it;
     * commons-io creates missing parent folders, so a page path such as "page/index.html" works.
     */
    private static void installed(String folder, String config, String page, String text) throws Exception {
        File dir = new File(Utils.getAppDirectory(folder));
        FileUtils.writeStringToFile(new File(dir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config>"
                + config + "</config>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, page), text, StandardCharsets.UTF_8);
    }

    /** Taps the app cell named name in the category rows; the rows are laid out first. */
    private static void tap(RecyclerView rows, String name) {
        // The rows get the whole 480 by 4000 area so every category row is created; each grid gets
        // an exact width of 480 and 2000 px of height so all its cells exist before they are
        // searched.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        for (int r = 0; r < rows.getChildCount(); r++) {
            GridView grid = rows.getChildAt(r).findViewById(R.id.app_module_grid);
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
            grid.layout(0, 0, 480, 2000);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (name.equals(((TextView) cell.findViewById(R.id.mobark_grid_item_name)).getText().toString())) {
                    // The item click is given i both as position and as id.
                    grid.performItemClick(cell, i, i);
                    return;
                }
            }
        }
        // Reaching here means no laid-out cell in any row carries that name.
        throw new AssertionError("no app " + name);
    }

    /** Lays the rows out: each category's title and the names its cells show. */
    private static List<String> cells(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<String>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            // Each row becomes its title, a colon, then each cell name after a space, for example
            // "Office: Memo 添加".
            StringBuilder row = new StringBuilder(((TextView) rows.getChildAt(r).findViewById(R.id.app_module_txt)).getText() + ":");
            GridView grid = rows.getChildAt(r).findViewById(R.id.app_module_grid);
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
            grid.layout(0, 0, 480, 2000);
            for (int i = 0; i < grid.getChildCount(); i++) {
                row.append(' ').append(((TextView) grid.getChildAt(i).findViewById(R.id.mobark_grid_item_name)).getText());
            }
            out.add(row.toString());
        }
        return out;
    }

    /** Logs amy in with the H5 apps (id, name) installed and opens the workbench; its rows are to show as expected. */
    private RecyclerView workbench(List<String> expected, String... apps) throws Exception {
        login("amy", "pw1");
        // apps holds pairs of id and name, so an odd count runs past the end at apps[i + 1]. Each
        // becomes an H5 app of type 4 in the folder id + "_at4".
        for (int i = 0; i < apps.length; i += 2) {
            installed(apps[i] + "_at4", "<appid>" + apps[i] + "</appid><appname>" + apps[i + 1] + "</appname><version>1.0</version>"
                    + "<apptype>4</apptype><html5module>1</html5module><indexhtml>index.html</indexhtml>", "index.html", "<html/>");
        }
        AppManager.getInstance().searchInstalledWidget(false);
        // Waits only until the first listed app is known, so apps must not be empty.
        waitFor(() -> AppManager.getInstance().hasApp(apps[0], "4"));
        RecyclerView rows = Robolectric.buildActivity(WorkSpaceActivity.class).setup().get().findViewById(R.id.rv_workspace_category);
        // Each pass moves the main looper's clock 20 ms and sleeps 20 ms of real time, so both
        // delayed posts and the server's replies can land; after at most 1500 passes, about 30 s
        // each way, the assert below reports the last state seen.
        for (int i = 0; i < 1500 && !cells(rows).equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // the category request goes after 50 ms
            Thread.sleep(20);
        }
        assertEquals(expected, cells(rows));
        return rows;
    }

    @Test
    public void onlyOpeningAnAppMarksItRecentlyUsed() throws Exception {
        server.getAppStore().addApp("memo", "4", "Memo", "1.0", "Office");
        // One category row, Office, holding Memo and then the 添加 cell.
        RecyclerView rows = workbench(List.of("Office: Memo 添加"), "memo", "Memo");   // no icon yet: the cell asks the server for it
        // Showing the app on the workbench must not yet make it recent; only the tap below does.
        assertFalse(AppManager.getInstance().getRecentUseApp().contains(AppManager.getInstance().getApp("memo", "4")));
        tap(rows, "Memo");
        waitFor(() -> AppManager.getInstance().getRecentUseApp().contains(AppManager.getInstance().getApp("memo", "4")));
    }

    @Test
    public void uncategorisedAppsShowWhenTheirCategoryIsNotLast() throws Exception {
        // The expected order keeps 未分类 before Office, so the uncategorised row shows even when
        // another category follows it.
        server.getAppStore().addApp("tool", "4", "Tools", "1.0", "未分类");
        server.getAppStore().addApp("oa", "4", "OA", "1.0", "Office");
        workbench(List.of("未分类: Tools 添加", "Office: OA 添加"), "tool", "Tools", "oa", "OA");
    }

    @Test
    public void builtInAppsTheLoginGrantsStayBesideTheStoresCategories() throws Exception {
        // The granted content module adds a built-in cell; it is expected in the 未分类 row after the
        // store's Office row, and the Office row then ends without the 添加 cell.
        amy.grantModules("content");
        server.getAppStore().addApp("oa", "4", "OA", "1.0", "Office");
        workbench(List.of("Office: OA", "未分类: 文档 添加"), "oa", "OA");
    }

    @Test
    public void appsByCategoryOpenByTheirKind() throws Exception {
        amy.grantModules("content");
        server.getAppStore().addApp("oa", "4", "OA", "1.0", "Office");
        // Three store entries: oa of type 4 and the type 22 content entry in Office, and crm of
        // type 1 in Sales, which is expected to give the two titles checked below.
        server.getAppStore().addApp("crm", "1", "CRM", "1.0", "Sales");
        server.getAppStore().addApp("com.welmerex.mobileark.content_mcm", "22", "Docs", "1.0", "Office");
        login("amy", "pw1");
        installed("oa_at4", "<appid>oa</appid><appname>OA</appname><version>1.0</version><apptype>4</apptype>"
                + "<html5module>1</html5module><indexhtml>index.html</indexhtml>", "index.html", "<html>oa</html>");
        // crm has no html5module and names its start page in faceentry instead; this is the app
        // expected to open in GaeaMain.
        installed("crm_at1", "<appid>crm</appid><appname>CRM</appname><version>1.0</version>"
                + "<faceentry><file>page/index.html</file></faceentry>", "page/index.html", "<html>crm</html>");
        // Records crm in the ExMobi database under the test's ECID, with the fields after the size
        // left empty.
        ExmobiDB.getInstance().insertFileSize("crm", ECID, "1KB", "", "", "");
        AppManager.getInstance().searchInstalledWidget(false);
        waitFor(() -> AppManager.getInstance().hasApp("crm", "1") && AppManager.getInstance().hasApp("oa", "4"));

        WorkSpaceActivity workspace = Robolectric.buildActivity(WorkSpaceActivity.class).setup().get();
        RecyclerView rows = workspace.findViewById(R.id.rv_workspace_category);
        // Advancing 100 ms carries the clock past the 50 ms delay so the category request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the category request goes after 50 ms
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<String>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            titles.add(((TextView) rows.getChildAt(r).findViewById(R.id.app_module_txt)).getText().toString());
        }
        assertEquals(List.of("Office", "Sales"), titles);

        // The built-in cell starts its screen during the click, so the intent is read at once; the
        // H5 and CRM starts below come later and are first awaited with peek, which leaves the
        // intent in place for get to take.
        tap(rows, workspace.getString(R.string.doc));
        assertEquals(McmHomeActivity.class.getName(), shadowOf(workspace).getNextStartedActivity().getComponent().getClassName());

        tap(rows, "OA");
        waitFor(() -> shadowOf(workspace).peekNextStartedActivity() != null);
        Intent h5 = shadowOf(workspace).getNextStartedActivity();
        assertEquals(AppHtmlPreviewActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("oa", ((AppDataInfo) h5.getSerializableExtra("info")).appid_);
        AppHtmlPreviewActivity page = Robolectric.buildActivity(AppHtmlPreviewActivity.class, h5).setup().get();
        // The WebView is the first child of the html_5_webview container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.html_5_webview)).getChildAt(0);
        assertEquals("file://" + AppManager.getInstance().getApp("oa", "4").indexHtml, shadowOf(web).getLastLoadedUrl());
        // The bridge registered as "NativeObj" must be the fragment in
        // fl_app_html_preview_content.
        assertEquals(page.getSupportFragmentManager().findFragmentById(R.id.fl_app_html_preview_content),
                shadowOf(web).getJavascriptInterface("NativeObj"));

        tap(rows, "CRM");
        waitFor(() -> shadowOf(workspace).peekNextStartedActivity() != null);
        Intent exmobi = shadowOf(workspace).getNextStartedActivity();
        assertEquals(GaeaMain.class.getName(), exmobi.getComponent().getClassName());
        assertEquals("file://" + new File(Utils.getAppDirectory("crm_at1"), "page/index.html").getAbsolutePath(),
                exmobi.getStringExtra(GaeaMain.EXTRA_URL));
    }

    @Test
    public void onlyTheAppItselfOpensAnAppByBroadcast() throws Exception {
        server.getAppStore().addApp("oa", "4", "OA", "1.0", "Office");
        workbench(List.of("Office: OA 添加"), "oa", "OA");
        // Registering a second package lets createPackageContext succeed, so a broadcast can come
        // from another app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(context.getPackageManager()).installPackage(other);
        // Both broadcasts ask to open OA: first from the other package, then from the app itself,
        // aimed at its own package.
        context.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("openapp").putExtra("appsname", "OA"));
        context.sendBroadcast(new Intent("openapp").setPackage(context.getPackageName()).putExtra("appsname", "OA"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The first start seen must be the H5 preview for OA.
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(AppHtmlPreviewActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 50; i++) {   // the other app's request went first: its answer would be in by now
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(app.getNextStartedActivity());
    }
}
