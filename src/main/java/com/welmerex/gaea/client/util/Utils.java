package com.welmerex.gaea.client.util;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.Global;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers of the engine: sizes, numbers, digests and the main-thread handler that views
 * post their page work to.
 */
public class Utils {

    /** Runs work on the main thread, e.g. loading a list row's image after the row is bound. */
    public static final Handler openPageHander = new Handler(Looper.getMainLooper());

    public static int getScreenWidth() {
        return Global.getGlobal().getScreenWidth();
    }

    public static int getScreenHeight() {
        return Global.getGlobal().getScreenHeight();
    }

    /** dp to pixels, truncated: 5 dp at density 3 is 15 px. */
    public static int changeDipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                GaeaMain.getContext().getResources().getDisplayMetrics());
    }

    /** sp to pixels (follows the user's font scale). */
    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                GaeaMain.getContext().getResources().getDisplayMetrics());
    }

    /** The number in value (surrounding blanks allowed), or defaultValue when there is none. */
    public static int parseToInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text, e.g. "" gives d41d8cd98f00b204e9800998ecf8427e. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Escapes text for use inside a JSON string literal: quote, backslash, slash and the control
     * characters \b \f \n \r \t; other control characters become \\uXXXX.
     */
    public static String string2Json(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * The link target of a page element: "_blank" opens a new window, anything else (including
     * none) the current one.
     */
    public static int getTargetTypebyString(String target) {
        return "_blank".equalsIgnoreCase(target) ? AttributeLink.TARGET_BLANK : AttributeLink.TARGET_SELF;
    }
}
