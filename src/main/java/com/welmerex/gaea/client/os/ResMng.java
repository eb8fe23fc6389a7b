package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.util.Utils;

/**
 * Sizes of the engine's page elements. Page sizes are given in device-independent units and
 * turned into pixels for this screen.
 */
public class ResMng {

    public static final ResMng gInstance_ = new ResMng();

    private float fontScale_ = 1f;

    private ResMng() {
    }

    /** How much larger than normal the user wants page text (1 is normal). */
    public void setFontScale(float fontScale) {
        fontScale_ = fontScale;
    }

    /** A page font or element size in pixels: 60 at density 3 and normal text is 180 px. */
    public int getFontSize(int size) {
        return Math.round(Utils.changeDipToPx(size) * fontScale_);
    }
}
