/*
 * Renders a string as a 140×140 QR code and shows it in an ImageView, turning each cell of the
 * ZXing bit matrix into one opaque black or white pixel of an ARGB bitmap. Null or empty content
 * leaves the view as it was. Any encoding or bitmap failure is only printed, so the view keeps its
 * previous image.
 */
package com.welmerex.mos.contact.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class TwoDimensionCodeBuilder {

    private static final int QR_WIDTH = 140;
    private static final int QR_HEIGHT = 140;

    public void createImage(String mstrContent, ImageView mImageView) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            if (mstrContent != null && !"".equals(mstrContent) && mstrContent.length() >= 1) {
                // 把输入的文本转为二维码
                writer.encode(mstrContent, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
                BitMatrix matrix = new QRCodeWriter().encode(mstrContent, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (matrix.get(x, y)) {
                            // Pixels are stored row by row at index y*140+x, so x=3, y=2 lands at
                            // 283; set cells become opaque black and clear ones opaque white.
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_WIDTH + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
                // The stride equals the width because the rows in the array are packed with no
                // padding.
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                mImageView.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
