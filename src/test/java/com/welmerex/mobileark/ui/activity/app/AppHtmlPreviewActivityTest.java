package com.welmerex.mobileark.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mplus.R;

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

    @Before
    public void setUp() {
        PersonInfo person = Global.getInstance().getPersonInfo();
        person.setAccount("amy");
        person.setPassword("p&w");
        Global.getInstance().savePerson(person);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens what the launcher started and gives the system WebView inside the page's X5 view. */
    private ShadowWebView shown(int[] ids) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        AppHtmlPreviewActivity preview = Robolectric.buildActivity(AppHtmlPreviewActivity.class, intent).setup().get();
        for (int i = 1; i < ids.length; i += 2) {
            assertEquals(ids[i + 1], preview.findViewById(ids[i]).getVisibility());
        }
        return shadowOf((WebView) ((ViewGroup) preview.findViewById(ids[0])).getChildAt(0));
    }

    @Test
    public void previewShowsAnAddressOrAText() {
        AppHtmlPreviewActivity.actionStart(launcher, "http://127.0.0.1:9/h5/list?user=${loginid}", false, true, true, "Leave");
        ShadowWebView page = shown(new int[]{R.id.html_5_webview, R.id.iv_html_back, View.VISIBLE,
                R.id.tv_html_close, View.GONE, R.id.iv_html_more, View.GONE});
        assertEquals("http://127.0.0.1:9/h5/list?user=amy", page.getLastLoadedUrl());

        AppHtmlPreviewActivity.loadData("<p>hello</p>", launcher);
        ShadowWebView text = shown(new int[]{R.id.html_5_webview});
        assertEquals("<p>hello</p>", text.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", text.getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void passwordIsFilledInOnlyForPagesAllowedIt() {
        String url = "http://127.0.0.1:9/sso?u=${loginid}&p=${password}";
        AppHtmlPreviewActivity.actionStart(launcher, url, false, false, true, "", "1", "1", null);
        assertEquals("http://127.0.0.1:9/sso?u=amy&p=p%26w", shown(new int[]{R.id.html_5_webview}).getLastLoadedUrl());
        AppHtmlPreviewActivity.actionStart(launcher, url, false, false, true, "", "0", "1", null);
        assertEquals("http://127.0.0.1:9/sso?u=amy&p=${password}", shown(new int[]{R.id.html_5_webview}).getLastLoadedUrl());
    }
}
