/*
 * Draws a text watermark into a full-screen bitmap and lays it over an activity's content as the
 * background of a new full-size layer. One shared instance holds the text, color, size and
 * rotation, and the setters return it so they can be chained before show. createWatermark paints
 * the text repeatedly along a rotated horizontal strip, then stamps that strip down the screen. A
 * private Drawable class holds a separate diagonal tiling routine of its own.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.os.Global;

public class Watermark {

    /**
     * Created on the first getInstance call; every setter changes this one shared object.
     */
    private static Watermark sInstance;

    private String mText = "";
    private int mTextColor = 0xffeaeaea;
    /**
     * The text size is in dp, converted by dp2px; the rotation is in degrees and is applied to
     * each strip.
     */
    private int mTextSize = 12;
    private float mRotation = -10.0f;

    private Watermark() {
    }

    public static Watermark getInstance() {
        if (sInstance == null) {
            synchronized (Watermark.class) {
                sInstance = new Watermark();
            }
        }
        return sInstance;
    }

    public Watermark setText(String text) {
        mText = text;
        return sInstance;
    }

    public Watermark setTextColor(int color) {
        mTextColor = color;
        return sInstance;
    }

    public Watermark setTextSize(int size) {
        mTextSize = size;
        return sInstance;
    }

    public Watermark setRotation(float degrees) {
        mRotation = degrees;
        return sInstance;
    }

    public void show(Activity activity) {
        show(activity, mText);
    }

    /**
     * Each call adds another layer on top of android.R.id.content, so repeated calls stack
     * watermarks.
     */
    public void show(Activity activity, String text) {

        Bitmap bitmap =createWatermark(activity, text);

        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackground(drawable);
        rootView.addView(layout);
    }

    /**
     * The strip is screen-wide and 90dp tall (160dp on a pad). Its canvas is rotated around the
     * strip's center before any text is drawn, so each row tilts by mRotation.
     */
    public  Bitmap createWatermark(Context mContext,String mText) {
        int mWidth = Utils.getScreenWidth();
        int mHeight = Utils.getScreenHeight();

        int mRectWidth = Utils.getScreenWidth();
        int mRectHeight = 0;
        if (Global.isPAD) {
            mRectHeight = dp2px(160, mContext);
        } else {
            mRectHeight = dp2px(90, mContext);
        }

        Bitmap canvasBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        canvasBitmap.eraseColor(0x00000000);
        Bitmap item = Bitmap.createBitmap(mRectWidth, mRectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasItem = new Canvas(item);
        Canvas canvas = new Canvas(canvasBitmap);


        Paint mPaint = new Paint();
        Rect mRect = new Rect();


        // 绘制水印(Text)
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(dp2px(mTextSize, mContext));
        mPaint.setAntiAlias(true);
        mPaint.getTextBounds(mText, 0, mText.length(), mRect);

        // canvas画布样式初始化(Item)
        canvasItem.rotate(mRotation, mRectWidth / 2, mRectHeight / 2);
        // 每个文字块的 height width
        int height = mRect.height() + dp2px(100, mContext);
        int width = mRect.width() + dp2px(100, mContext);

        int x = 0;
        int y = 0;
        if (Global.isPAD)
            y = dp2px(-80, mContext);
        else
            y = dp2px(-20, mContext);
        // Copies start 55dp in. With the numbers above, they land at 165, 585, 1005 and 1425 on a
        // 1080px screen, because the loop runs to one step past the screen width.
        int m = dp2px(55, mContext);

        canvasItem.drawBitmap(item, mRectWidth / 2, mRectHeight / 2, mPaint);
        canvas.drawBitmap(canvasBitmap, 0, 0, mPaint);

        // 绘制canvas画布-item块(Item)
        for (int i = m; i < width + mWidth; i += width) {
            canvasItem.drawText(mText, i, mRectHeight / 2, mPaint);
        }
        // 绘制canvas画布-canvas块(Canvas)
        while (y < height + mHeight) {
            canvas.drawBitmap(item, x, y, mPaint);
            y += height;
        }

        canvasItem.save(Canvas.ALL_SAVE_FLAG);
        canvasItem.restore();
        return canvasBitmap;
    }

    /**
     * Converts with the display density and truncates: 90dp at density 2.75 is 247.5, returned as
     * 247.
     */
    public static int dp2px(int dpVal,Context mContext) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                        dpVal,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Draws straight onto the canvas it is given rather than into a bitmap; its text, color, size
     * and rotation come from its own fields, not from the outer instance.
     */
    private class WatermarkDrawable extends Drawable {

        private float mRotation;
        private String mText;
        private int mTextColor;
        private float mTextSize;
        private Paint mPaint = new Paint();
        private Activity mActivity;

        private WatermarkDrawable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {

            int screenWidth = getBounds().right;
            int screenHeight = getBounds().bottom;
            // Rows are spaced a tenth of the bounds' diagonal: 600x800 bounds give a diagonal of
            // 1000 and rows at 100, 200 and so on up to 1000.
            int diagonal = (int) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(Utils.sp2px(mTextSize));
            mPaint.setAntiAlias(true);
            float textWidth = mPaint.measureText(mText);

            canvas.drawColor(Color.TRANSPARENT);

            canvas.rotate(mRotation);

            for (int positionY = diagonal / 10, index = 0; positionY <= diagonal; positionY += (diagonal / 10), index++) {
                // Odd rows shift right by one text width and copies are two widths apart, so text
                // in adjacent rows is staggered.
                float fromX = -screenWidth + (index % 2) * textWidth;
                for (float positionX = fromX; positionX < screenWidth; positionX += 2.0f * textWidth) {
                    canvas.drawText(mText, positionX, positionY, mPaint);
                }
            }

            canvas.save();
            canvas.restore();
        }

        /**
         * Alpha and color filters are ignored; getOpacity reports translucent, so content under
         * the text shows through.
         */
        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
            // do nothing
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            // do nothing
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
