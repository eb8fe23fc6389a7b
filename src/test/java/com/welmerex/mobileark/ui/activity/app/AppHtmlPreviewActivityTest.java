/*
 * Tests AppHtmlPreviewActivity. setUp saves a logged-in person and builds a plain launcher
 * activity, and each test calls one of the preview's static start methods on that launcher.
 * shown() then builds the preview from the intent the launcher started and returns the shadow of
 * its WebView, whose last loaded URL or data the assertions read.
 */
package com.welmerex.mobileark.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mplus.R;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The app browser (H5 preview): a page address with the user's values filled in, or a text shown as a page. */
@RunWith(RobolectricTestRunner.class)
public class AppHtmlPreviewActivityTest {

    private Activity launcher;
    private Activity shown;

    @Before
    public void setUp() {
        // The password holds "&", so a test can see it percent-encoded as "%26" inside a URL.
        PersonInfo person = Global.getInstance().getPersonInfo();
        person.setAccount("amy");
        person.setPassword("p&w");
        Global.getInstance().savePerson(person);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens what the launcher started; the system WebView inside the page's X5 view. */
    private ShadowWebView shown() {
        // Each call builds a new preview from the next intent the launcher started and keeps it in
        // shown for view checks.
        shown = Robolectric.buildActivity(AppHtmlPreviewActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // html_5_webview is a container whose first child is the system WebView; that WebView's
        // shadow records what was loaded.
        return shadowOf((WebView) ((ViewGroup) shown.findViewById(R.id.html_5_webview)).getChildAt(0));
    }

    @Test
    public void previewShowsAnAddressOrAText() {
        // ${loginid} is replaced by the saved account "amy". With these flags the back arrow shows
        // and the close text is gone.
        AppHtmlPreviewActivity.actionStart(launcher, "http://127.0.0.1:9/h5/list?user=${loginid}", false, true, true, "Leave");
        assertEquals("http://127.0.0.1:9/h5/list?user=amy", shown().getLastLoadedUrl());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_html_back).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.tv_html_close).getVisibility());

        // loadData starts a new preview whose page is the given text, loaded through
        // loadDataWithBaseURL rather than as an address.
        AppHtmlPreviewActivity.loadData("<p>hello</p>", launcher);
        assertEquals("<p>hello</p>", shown().getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void passwordIsFilledInOnlyForPagesAllowedIt() {
        String url = "http://127.0.0.1:9/sso?u=${loginid}&p=${password}";
        // The two starts differ only in the seventh argument. With "1", ${password} becomes
        // "p%26w"; with "0" it stays as written. ${loginid} is filled in both cases.
        AppHtmlPreviewActivity.actionStart(launcher, url, false, false, true, "", "1", "1", null);
        assertEquals("http://127.0.0.1:9/sso?u=amy&p=p%26w", shown().getLastLoadedUrl());
        AppHtmlPreviewActivity.actionStart(launcher, url, false, false, true, "", "0", "1", null);
        assertEquals("http://127.0.0.1:9/sso?u=amy&p=${password}", shown().getLastLoadedUrl());
    }

    @Test
    public void closingASpriteAppsPageEndsTheApp() {
        String appJson = launcher.getFilesDir() + "/todo/app.json";
        FileUtils.writeFile(appJson, "{\"entry\":\"main.html\"}", launcher);
        FHSpriteUtil.openApp(launcher, "todo", appJson, "id=7", null);
        assertTrue(FHSpriteUtil.isRunningSpriteApp(launcher, "todo"));

        Robolectric.buildActivity(AppHtmlPreviewActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().destroy();
        assertFalse(FHSpriteUtil.isRunningSpriteApp(launcher, "todo"));
    }
}
