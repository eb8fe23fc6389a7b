/*
 * Runs ExmobiSdkWeixin's static share calls under Robolectric, where no WeChat app is installed.
 * After each call the test reads the static sendType field to see which request was built last.
 * Each test calls init first, which stores the APPID.
 */
package com.welmerex.sdk.weixinshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** WeChat sharing on a device without WeChat: the opensdk reports it missing and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiSdkWeixinTest {

    @Test
    public void withoutWeChatTheAppSeesItMissing() {
        new ExmobiSdkWeixin();
        ExmobiSdkWeixin.init(RuntimeEnvironment.getApplication(), "wx0123456789");
        assertEquals("wx0123456789", ExmobiSdkWeixin.APPID);
        assertFalse(ExmobiSdkWeixin.isWeixinInstalled());
        assertFalse(ExmobiSdkWeixin.isSupportPay());
        ExmobiSdkWeixin.sendText("", 0); // empty text: no request
        // sendType stays at -1 after the empty text and becomes 0 once text is sent.
        assertEquals(-1, ExmobiSdkWeixin.sendType);
        ExmobiSdkWeixin.sendText("hello", 1);
        assertEquals(0, ExmobiSdkWeixin.sendType);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingAThumbSizedImageOrANonImageFileDoesNotCrash() throws Exception {
        ExmobiSdkWeixin.init(RuntimeEnvironment.getApplication(), "wx0123456789");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.png");
        FileOutputStream out = new FileOutputStream(png);
        // A 150 by 150 PNG, a thumbnail-sized image.
        Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ExmobiSdkWeixin.sendImage(png.getPath(), 0);
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        out = new FileOutputStream(text);
        out.write("not an image".getBytes());
        out.close();
        // A file that does not decode as an image must not crash sendImage, and sendType is 2
        // after the image calls.
        ExmobiSdkWeixin.sendImage(text.getPath(), 0);
        assertEquals(2, ExmobiSdkWeixin.sendType);
    }
}
