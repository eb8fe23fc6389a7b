package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.util.Utils;

/**
 * Sizes of the engine's page elements. Page sizes are given in device-independent units and
 * turned into pixels for this screen.
 */
public class ResMng {

    public static final ResMng gInstance_ = new ResMng();

    private ResMng() {
    }

    /** A page font or element size in pixels: 60 at density 3 is 180 px. */
    public int getFontSize(int size) {
        return Utils.changeDipToPx(size);
    }
}
