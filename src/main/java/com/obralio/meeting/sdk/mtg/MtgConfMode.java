/*
 * Carries a conference-mode code in confMode, which is delivered through onConfModeMsg.
 */
package com.obralio.meeting.sdk.mtg;

public class MtgConfMode {

    public int confMode;

    public static class ConfMode {
        public static int MODE_HOST = 1;
        public static int MODE_FREE = 1;
    }


    @Override
    public String toString() {
        // The int is wrapped in single quotes, so confMode 2 prints as MtgConfMode{confMode='2'}.
        return "MtgConfMode{" +
                "confMode='" + confMode + '\'' +
                '}';
    }
}
