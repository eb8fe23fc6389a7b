package com.obralio.meeting.sdk.service.encypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 128位加密，用于登录会议服务器时的密码 <p>
 * The password's UTF-8 bytes are encrypted with AES/CBC/PKCS5Padding and the cipher text is sent
 * as Base64 without line breaks. KEY and IV are 16 ASCII characters each (16 bytes, the AES-128
 * key and block length) and must match the meeting server's; like NetConstant's names they are
 * not final, so the app can set the server's values before logging in.
 */
public class AESCBC128 {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String KEY = "0102030405060708";
    public static String IV = "0102030405060708";

    /**
     * 加密 <p>
     * @param content 明文
     * @return Base64 编码的密文
     */
    public static String encode(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/CBC encode failed", e);
        }
    }
}
