package com.welmerex.sdk.weixinshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(-1, ExmobiSdkWeixin.sendType);
        ExmobiSdkWeixin.sendText("hello", 1);
        assertEquals(0, ExmobiSdkWeixin.sendType);
    }
}
