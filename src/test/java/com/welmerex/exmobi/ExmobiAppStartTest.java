package com.welmerex.exmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.Utils;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An ExMobi app package, once downloaded, is installed, listed among the apps and opens at its first page. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiAppStartTest {

    private static File zip(String... namesAndTexts) throws Exception {
        File file = File.createTempFile("crm", ".zip", RuntimeEnvironment.getApplication().getCacheDir());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void downloadedPackageInstallsAndOpens() throws Exception {
        OaSetInfo settings = ServerSet.getSettingInfo(RuntimeEnvironment.getApplication());
        settings.setIp("127.0.0.1");
        settings.setEcid("ec01");
        ServerSet.saveOaSetInfo(settings, RuntimeEnvironment.getApplication());
        Global.getInstance().clearSettingInfo();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();

        File pkg = zip("config.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>crm</appid>"
                        + "<appname>CRM</appname><version>1.2</version><faceentry><file>page/index.html</file></faceentry></config>",
                "page/index.html", "<html>crm</html>");
        AppDownloadItem item = new AppDownloadItem();
        item.setAppid_("crm");
        item.setApptype("1");
        item.setEnginetype("0");
        item.setName_("CRM");
        item.setAppSizeDescription_("1KB");
        new AppDownloadCallback(item, launcher, false, false).onSuccess(pkg, new Header[0]);
        HashMap<String, String[]> installed = null;
        for (int i = 0; i < 200 && (installed == null || !installed.containsKey("crm")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            installed = ExmobiDB.getInstance().queryAll("ec01");
        }
        assertEquals("1KB", installed.get("crm")[0]);
        assertTrue(new File(Utils.getAppDirectory("crm_at1"), "page/index.html").isFile());

        AppDataInfo app = null;
        for (AppDataInfo each : AppUtils.getAllAppDataInfo(true)) {
            if ("crm".equals(each.appid_)) {
                app = each;
            }
        }
        assertNotNull(app);
        assertTrue(app.isExmobi());
        assertEquals("CRM", app.name_);

        Utils.openEmpApp(app, launcher, false);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GaeaMain.class.getName(), open.getComponent().getClassName());
        ActivityController<GaeaMain> page = Robolectric.buildActivity(GaeaMain.class, open).setup();
        assertEquals("crm", ExMobiEngine.getRunningAppId());
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(R.id.exmobi_main_screenlayout)).getChildAt(0);
        assertEquals("file://" + new File(Utils.getAppDirectory("crm_at1"), "page/index.html").getAbsolutePath(),
                shadowOf(web).getLastLoadedUrl());
        page.pause().stop().destroy();
        assertNull(ExMobiEngine.getRunningAppId());
    }
}
