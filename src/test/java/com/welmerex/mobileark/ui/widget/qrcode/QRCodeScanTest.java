package com.welmerex.mobileark.ui.widget.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the phone is on silent: no beep (closing the beep's asset file descriptor needs
        // --add-opens java.base/java.io on this host's JDK)
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeScancerActivity.class);
        intent.putExtra("parseresult", parseResult);
        return Robolectric.buildActivity(QRCodeScancerActivity.class, intent).setup().get();
    }

    /** An NV21 preview frame of the camera's size: white, with the code in the middle. */
    private static byte[] frameWith(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedLinkOpensInTheAppBrowser() throws Exception {
        QRCodeScancerActivity activity = scanner(true);
        SurfaceView surface = activity.findViewById(R.id.tv_qrcode_scaner_content);
        activity.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameWith("https://127.0.0.1/news?id=7", size.width, size.height));
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppHtmlPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://127.0.0.1/news?id=7", started.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedTextGoesToItsScreen() {
        // a vCard: the person's card
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanUtil.parseResult(activity, "BEGIN:VCARD\nVERSION:3.0\nFN:Amy Li\nTITLE:Engineer\nTEL;TYPE=CELL:13800000000\n"
                + "EMAIL:amy@example.com\nEND:VCARD");
        Intent card = shadowOf(activity).getNextStartedActivity();
        VCardEntity entity = (VCardEntity) card.getSerializableExtra("entity");
        assertEquals("Amy Li", entity.getUserName());
        assertEquals(Arrays.asList("13800000000"), entity.getMobile());
        ScanPersonalInfoActivity shown = Robolectric.buildActivity(ScanPersonalInfoActivity.class, card).setup().get();
        assertEquals("Amy Li", ((TextView) shown.findViewById(R.id.username)).getText().toString());
        assertEquals("Engineer", ((TextView) shown.findViewById(R.id.department)).getText().toString());

        // plain text: shown as a page
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanUtil.parseResult(activity, "  hello <world>");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppHtmlPreviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("dataStr"), page.getStringExtra("dataStr").contains("hello &lt;world&gt;"));
        assertTrue(activity.isFinishing());

        // a screen mirroring code: not allowed in this build, so only a notice
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanUtil.parseResult(activity, "screen_scheme://?ip=127.0.0.1&port=9&mirrorcode=C1");
        assertEquals(activity.getString(R.string.screenrecord_no_perm), ShadowToast.getTextOfLatestToast());
        VScreenEntity screen = ScanUtil.createVScreenEntity("screen_scheme://?ip=127.0.0.1&port=9&x&mirrorcode=C1");
        assertEquals("127.0.0.1", screen.localIp);
        assertEquals("9", screen.port);
        assertEquals(null, screen.mirrorCode);
    }

    @Test
    public void emptyCodeAnswersError() {
        QRCodeScancerActivity activity = scanner(false);
        activity.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals("error", result.getStringExtra("result"));
    }
}
