/*
 * Drives ExMobi apps through the real framework classes under Robolectric. A zip package handed to
 * AppDownloadCallback is recorded in ExmobiDB and then found by AppManager's scan, after which
 * Utils.openEmpApp starts GaeaMain, which loads the package's entry page in a WebView. A second
 * test fills the module table past the maximum from AppConstant and checks what the workbench grid
 * adapter shows. setUp saves server settings with an ecid and a logged-in account; the database
 * queries in both tests are keyed by those values, and waitFor polls background work while running
 * the main looper.
 */
package com.welmerex.exmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.mobileark.biz.app.AppDownloadCallback;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.ui.adapter.ExmobiModlueGridAdapter;
import com.welmerex.util.Utils;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ExMobi apps: a downloaded package installs and opens at its first page; an app's workbench modules. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiAppStartTest {

    /**
     * Serves as the context for settings and as the activity whose started intents are inspected.
     */
    private Activity launcher;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        OaSetInfo settings = ServerSet.getSettingInfo(launcher);
        settings.setIp("127.0.0.1");
        settings.setEcid("ec01");
        ServerSet.saveOaSetInfo(settings, launcher);
        Global.getInstance().clearSettingInfo();
        PersonInfo person = Global.getInstance().getPersonInfo();
        person.setAccount("amy");
        Global.getInstance().savePerson(person);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper on each
     * pass so posted callbacks can run; the final assertTrue fails the test if the condition never
     * held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void downloadedPackageInstallsAndOpens() throws Exception {
        // The package holds a config.xml that names the app id, name, version and entry page, plus
        // that page itself.
        File pkg = new File(launcher.getCacheDir(), "crm.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
        zip.putNextEntry(new ZipEntry("config.xml"));
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>crm</appid><appname>CRM</appname>"
                + "<version>1.2</version><faceentry><file>page/index.html</file></faceentry></config>").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("page/index.html"));
        zip.write("<html>crm</html>".getBytes(StandardCharsets.UTF_8));
        zip.close();
        AppDownloadItem item = new AppDownloadItem();
        item.setAppid_("crm");
        item.setApptype("1");
        item.setEnginetype("0");
        item.setAppSizeDescription_("1KB");
        // onSuccess is called directly with the file and no headers, as if the download had
        // finished; the install continues in the background, hence the waitFor that follows.
        new AppDownloadCallback(item, launcher, false, false).onSuccess(pkg, new Header[0]);
        waitFor(() -> ExmobiDB.getInstance().queryAll("ec01").containsKey("crm"));
        // queryAll is keyed by the ecid saved in setUp and maps each app id to an array whose
        // first element is the size text given to the item.
        assertEquals("1KB", ExmobiDB.getInstance().queryAll("ec01").get("crm")[0]);
        AppManager.getInstance().searchInstalledWidget(false);
        // AppManager looks apps up by app id together with the apptype set on the download item.
        waitFor(() -> AppManager.getInstance().hasApp("crm", "1"));
        assertEquals("CRM", AppManager.getInstance().getApp("crm", "1").name_);

        Utils.openEmpApp(AppManager.getInstance().getApp("crm", "1"), launcher, false);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the recorded intent is
        // replayed through a GaeaMain controller.
        ActivityController<GaeaMain> page = Robolectric.buildActivity(GaeaMain.class, open).setup();
        assertEquals("crm", ExMobiEngine.getRunningAppId());
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(R.id.exmobi_main_screenlayout)).getChildAt(0);
        assertEquals("file://" + new File(Utils.getAppDirectory("crm_at1"), "page/index.html").getAbsolutePath(),
                shadowOf(web).getLastLoadedUrl());
        page.pause().stop().destroy();
        // Destroying the page must clear the running app id the engine set on start.
        assertNull(ExMobiEngine.getRunningAppId());
    }

    @Test
    public void modulesStopAtTheMaximumAndTheAddCellShowsBelowIt() throws Exception {
        // Writing only a config.xml into the "oa_at4" folder lets the scan find an apptype 4 app
        // without going through a download.
        org.apache.commons.io.FileUtils.writeStringToFile(new File(Utils.getAppDirectory("oa_at4"), "config.xml"),
                "<config><appid>oa</appid><appname>OA</appname><version>1</version><apptype>4</apptype></config>",
                StandardCharsets.UTF_8);
        AppManager.getInstance().searchInstalledWidget(false);
        waitFor(() -> AppManager.getInstance().hasApp("oa", "4"));
        int max = AppConstant.getModuleMaxNum(launcher);
        ExmobiDB db = ExmobiDB.getInstance();
        // i runs from 0 to max inclusive, so max + 1 inserts are attempted, one more than the
        // limit.
        for (int i = 0; i <= max; i++) {
            Module module = new Module();
            module.setAppid("oa");
            module.setAppType("4");
            module.setModulename("m" + i);
            db.insertModule("amy", "ec01", module, true);
        }
        // The count stays at max, so the extra insert was not stored.
        assertEquals(max, db.queryModulesCount("amy", "ec01"));
        ExmobiModlueGridAdapter grid = new ExmobiModlueGridAdapter(launcher);
        // With the table full the grid shows exactly max modules and no add cell.
        assertEquals(max, grid.getCount());
        db.deleteModule("amy", "ec01", grid.getItem(0));
        grid.notifyDataSetChanged();
        // After one delete, max - 1 modules plus the add cell give max cells again, and the add
        // cell sits last as a null item.
        assertEquals(max, grid.getCount());
        assertNull(grid.getItem(max - 1));   // the add cell
    }
}
