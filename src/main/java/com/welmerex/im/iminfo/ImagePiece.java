package com.welmerex.im.iminfo;

import android.graphics.Bitmap;

/**
 * One tile of a picture cut by Utils.split; index counts row by row from the top left.
 */
public class ImagePiece {

    public int index = 0;

    public Bitmap bitmap = null;
}
