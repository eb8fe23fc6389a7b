package com.welmerex.mobileark.export.util;

/**
 * Text checks of the engine.
 */
public class LangUtils {

    /** True for text with at least one character (null and "" are empty). */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
