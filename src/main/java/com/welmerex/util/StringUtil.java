package com.welmerex.util;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * True when every value is neither null nor empty.
     */
    public static boolean areNotEmpty(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a value with content: not null, not blank and not the text "null".
     */
    public static boolean isNotNull(String value) {
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    /**
     * Whether text matches pattern, where the character wildcard in pattern stands for any run
     * of characters (none included). For example '*' with "*.example.com" matches
     * "app.example.com". The comparison ignores case.
     */
    public static boolean wildcardMatching(char wildcard, String pattern, String text) {
        if (pattern == null || text == null) {
            return false;
        }
        String p = pattern.toLowerCase();
        String t = text.toLowerCase();
        int pi = 0, ti = 0, star = -1, mark = 0;
        while (ti < t.length()) {
            if (pi < p.length() && p.charAt(pi) != wildcard && p.charAt(pi) == t.charAt(ti)) {
                pi++;
                ti++;
            } else if (pi < p.length() && p.charAt(pi) == wildcard) {
                star = pi++;
                mark = ti;
            } else if (star != -1) {
                pi = star + 1;
                ti = ++mark;
            } else {
                return false;
            }
        }
        while (pi < p.length() && p.charAt(pi) == wildcard) {
            pi++;
        }
        return pi == p.length();
    }
}
