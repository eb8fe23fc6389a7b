package com.obralio.meeting.sdk.service.encypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obralio.meeting.sdk.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Meeting log-in passwords go out AES/CBC/PKCS5 encrypted with the configured key and IV, Base64. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AESCBC128Test {

    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(AESCBC128.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AESCBC128.IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void passwordDecryptsBack() throws Exception {
        String encoded = Util.encodePwd("密码pass123");
        assertEquals("密码pass123", decrypt(encoded));
        assertNotEquals("密码pass123", encoded);
    }

    @Test
    public void emptyPasswordIsOneBlock() throws Exception {
        String encoded = AESCBC128.encode("");
        assertEquals(24, encoded.length());
        assertEquals("", decrypt(encoded));
    }
}
