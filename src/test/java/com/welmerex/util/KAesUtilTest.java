package com.welmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AES of the login password and the account file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KAesUtilTest {

    @Test
    public void roundTripWithKey() throws Exception {
        String secret = KAesUtil.encrypt("密码 pass", "k1");
        assertNotEquals("密码 pass", secret);
        assertEquals("密码 pass", KAesUtil.decrypt(secret, "k1"));
    }

    @Test
    public void keyIsCutToSixteenBytes() throws Exception {
        String a = KAesUtil.encrypt("text", "0123456789abcdefXYZ");
        assertEquals("text", KAesUtil.decrypt(a, "0123456789abcdef"));
    }

    @Test
    public void personInfoRoundTrip() throws Exception {
        assertEquals("<register/>", KAesUtil.personInfoDecrypt(KAesUtil.personInfoEncrypt("<register/>")));
    }
}
