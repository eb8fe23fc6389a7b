/*
 * Covers QR scanning from the camera frame to the action taken on the decoded text. The scanner
 * helper opens QRCodeScancerActivity with camera permission and a silent ringer, and its
 * parseresult extra decides what happens to a decoded text. With the extra true the scanner acts
 * on the text, and with it false it hands the text back as a result. The first test paints a QR
 * code into a preview frame and feeds it through the shadow camera, the second calls
 * ScanUtil.parseResult directly with a vCard, plain text and screen-mirroring links, and the third
 * decodes an empty code.
 */
package com.welmerex.mobileark.ui.widget.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.syncml.pim.VCardEntity;
import android.syncml.pim.VScreenEntity;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmerex.mobileark.ui.activity.ScanPersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ScanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Scanning: a camera frame holding a QR code is decoded and its text is acted on by ScanUtil. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {

    private static QRCodeScancerActivity scanner(boolean parseResult) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // on silent, so no beep (closing its asset file needs --add-opens java.base/java.io on JDK 17)
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent intent = new Intent(app, QRCodeScancerActivity.class).putExtra("parseresult", parseResult);
        return Robolectric.buildActivity(QRCodeScancerActivity.class, intent).setup().get();
    }

    @Test
    public void scannedLinkOpensInTheAppBrowser() throws Exception {
        QRCodeScancerActivity activity = scanner(true);
        // surfaceCreated is called by hand to open the camera, which the test then reads from
        // CameraManager's private camera field.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.tv_qrcode_scaner_content)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame of the preview's size: white, the code in the middle
        int side = Math.min(size.width, size.height) / 3, left = (size.width - side) / 2, top = (size.height - side) / 2;
        BitMatrix code = new QRCodeWriter().encode("https://127.0.0.1/news?id=7", BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by a half-size chroma plane, hence width ×
        // height × 3/2 bytes. Filling with 0xff makes the luma white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is drawn: dark modules become 0, and the others keep the
                // white of frame[0]. Each row starts at (top + y) × width.
                frame[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : frame[0];
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls for up to 200 × 50 ms, ten seconds, and drains the main looper each time until the
        // scanner finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppHtmlPreviewActivity.class.getName(), started.getComponent().getClassName());
        // With parseresult true, the link opens in AppHtmlPreviewActivity, and the decoded text is
        // its url extra.
        assertEquals("https://127.0.0.1/news?id=7", started.getStringExtra("url"));
    }

    @Test
    public void scannedCardTextOrScreenCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A vCard starts a card screen carrying a VCardEntity, where the CELL number is the only
        // mobile. A card activity built from that same intent shows FN as the user name.
        ScanUtil.parseResult(activity, "BEGIN:VCARD\nVERSION:3.0\nFN:Amy Li\nTITLE:Engineer\nTEL;TYPE=CELL:13800000000\nEND:VCARD");
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("13800000000"), ((VCardEntity) card.getSerializableExtra("entity")).getMobile());
        Activity shown = Robolectric.buildActivity(ScanPersonalInfoActivity.class, card).setup().get();
        assertEquals("Amy Li", ((TextView) shown.findViewById(R.id.username)).getText().toString());

        // Other text is shown as an HTML page: the dataStr extra holds it with < and > escaped,
        // and the calling activity finishes.
        ScanUtil.parseResult(activity, "  hello <world>");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppHtmlPreviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("dataStr").contains("hello &lt;world&gt;"));
        assertTrue(activity.isFinishing());

        // screen mirroring without the server's leave (policy screenreplay): only a notice; its code reads up to the first odd part
        ScanUtil.parseResult(activity, "screen_scheme://?ip=127.0.0.1&port=9&mirrorcode=C1");
        assertEquals(activity.getString(R.string.screenrecord_no_perm), ShadowToast.getTextOfLatestToast());
        // The ip and port before the bare x are kept, and the mirrorcode after it comes out null.
        VScreenEntity screen = ScanUtil.createVScreenEntity("screen_scheme://?ip=127.0.0.1&port=9&x&mirrorcode=C1");
        assertEquals("127.0.0.1:9:null", screen.localIp + ":" + screen.port + ":" + screen.mirrorCode);
    }

    @Test
    public void emptyCodeAnswersError() {
        QRCodeScancerActivity activity = scanner(false);
        // An empty decoded text with parseresult false is answered with RESULT_OK and the result
        // "error", not with the empty string.
        activity.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("error", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
