/*
 * Calls JsBridgeAbilities directly with an AbilityListener for two abilities, then runs a whole
 * page-to-native round trip. In the round trip the app browser activity is started from its own
 * intent, and the NativeObj object registered on its inner system WebView is exposed to a Rhino
 * scope together with the page script mplus.js. Each page call is answered by running the
 * WebView's last evaluated script in that same scope. The Rhino context entered by that test is
 * bound to the thread and is left in tearDown.
 */
package com.welmerex.mobileark.localability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The H5 bridge end to end: the page side (assets/mplus.js, run in Rhino) calls NativeObj.nativeCall
 * of the Html5Fragment that the app browser shows, the ability answers through the fragment, and the
 * Bridge.callJS script the fragment runs in its WebView reaches the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeAbilitiesTest {

    /**
     * Set only when a test enters a Rhino context; null means there is nothing to exit.
     */
    private Context js;

    @After
    public void tearDown() {
        if (js != null) {
            // Leaves the context entered on this thread even when an assertion failed, so it is
            // not still entered for the next test.
            Context.exit();
        }
    }

    @Test
    public void vibrateRunsItsPatternOnce() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is pushed on the screen manager stack and popped at the end, and the vibrator
        // checked below is the page's own.
        ActivityManager.getScreenManager().pushActivity(page);
        // Starts at -1 so an ability that never calls back is told apart from the status 0 of
        // success.
        final int[] status = { -1 };
        JsBridgeAbilities.vibrate(1, "{\"duration\": \"500\"}", new JsBridgeAbilities.AbilityListener() {
            public void onCallback(int callbackId, int resultCode, Map<String, Object> result) {
                status[0] = resultCode;
            }
        });
        assertEquals(0, status[0]);
        // A repeat index of -1 means the pattern plays once and does not loop.
        assertEquals(-1, shadowOf((Vibrator) page.getSystemService(Activity.VIBRATOR_SERVICE)).getRepeat());
        ActivityManager.getScreenManager().popActivity(page);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unknownImageIdAnswersFailure() {
        final Object[] answer = new Object[2];
        JsBridgeAbilities.getBase64ImageFromId(1, "{\"localId\": \"/no/such/image.jpg\"}", new JsBridgeAbilities.AbilityListener() {
            public void onCallback(int callbackId, int resultCode, Map<String, Object> result) {
                answer[0] = resultCode;
                answer[1] = result.get("errMsg");
            }
        });
        // Status 1 with errMsg is the failure shape, the same one the page sees in the round trip
        // below.
        assertEquals(1, answer[0]);
        assertEquals("image not found", answer[1]);
    }

    @Test
    public void pageCallGetsItsAnswerThroughBridgeCallJs() throws Exception {
        // The gateway address holds a quote, so the answer must escape it to survive inside a JS
        // string literal.
        GlobalSet.GATEWAY_URL = "https://127.0.0.1:8443/o'neil";
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a plain activity records the intent, and the browser activity is then
        // built from that intent.
        AppHtmlPreviewActivity.actionStart(launcher, "http://127.0.0.1:9/h5/index.html", false, false, true, "t", "0", "1", null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<AppHtmlPreviewActivity> controller = Robolectric.buildActivity(AppHtmlPreviewActivity.class, intent).setup();
        // the X5 web view of the layout holds the system WebView that runs the scripts
        WebView web = (WebView) ((ViewGroup) controller.get().findViewById(R.id.html_5_webview)).getChildAt(0);
        Object nativeObj = shadowOf(web).getJavascriptInterface("NativeObj");

        js = Context.enter();
        // Optimization level -1 makes Rhino interpret the scripts instead of compiling them to
        // classes.
        js.setOptimizationLevel(-1);
        ScriptableObject window = js.initStandardObjects();
        // The scope is made its own window and given a document object, the globals a page script
        // finds in a browser.
        ScriptableObject.putProperty(window, "window", window);
        ScriptableObject.putProperty(window, "document", js.newObject(window));
        ScriptableObject.putProperty(window, "NativeObj", Context.javaToJS(nativeObj, window));
        // mplus.js is read from the app's assets, so the test runs the script the app ships.
        js.evaluateString(window, IOUtils.toString(app.getAssets().open("mplus.js"), StandardCharsets.UTF_8), "mplus.js", 1, null);

        // success: status 0 and the result object, a quote inside a value survives the JS string
        js.evaluateString(window, "Bridge.nativeCall('getServiceAddress', {}, function (s, r) { got = s + '|' + r.serviceAddress; });", "page", 1, null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The answer script begins with callback id 1 and status 0, ahead of the result object.
        assertEquals("Bridge.callJS(1, 0, ", script.substring(0, 20));
        // Running the answer in the same scope lets Bridge.callJS find the page callback and set
        // the global got.
        js.evaluateString(window, script, "answer", 1, null);
        assertEquals("0|https://127.0.0.1:8443/o'neil", Context.toString(window.get("got", window)));

        // failure: status 1 with errMsg
        js.evaluateString(window, "Bridge.nativeCall('vibrate', {duration: '1.5'}, function (s, r) { got = s + '|' + r.errMsg; });", "page", 1, null);
        // Duration '1.5' is refused with errMsg "invalid duration", while "500" was accepted in
        // vibrateRunsItsPatternOnce.
        js.evaluateString(window, shadowOf(web).getLastEvaluatedJavascript(), "answer", 1, null);
        assertEquals("1|invalid duration", Context.toString(window.get("got", window)));
    }
}
