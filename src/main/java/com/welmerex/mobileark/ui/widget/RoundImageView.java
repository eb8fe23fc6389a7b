/*
 * Draws the drawable as a circle in place of the usual image drawing. onDraw turns the drawable
 * into a bitmap and paints it through a shader that is scaled to cover the circle and centred. It
 * then strokes a ring when an outside colour is set. With a ring, the picture circle shrinks by
 * the ring width so the two do not overlap.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture cut to a circle, with an optional ring around it in the "outside" colour.
 */
public class RoundImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mOutsideColor = 0;
	private float mBorderWidth;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	/**
	 * Colour of the ring drawn around the picture; 0 draws no ring.
	 */
	public void setOutsideColor(int color) {
		mOutsideColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float radius = Math.min(w, h) / 2f;
		// With a ring, the picture radius loses the border width. A 100x100 view at density 2
		// gives radius 50, border 4, picture radius 46.
		float inner = mOutsideColor != 0 ? radius - mBorderWidth : radius;
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap != null) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Scales by the shorter side so the bitmap covers the circle. For 200x100 and inner
			// 46, scale is 0.92 and the short side becomes 92, the circle's diameter; the overflow
			// on the long side falls outside the circle.
			float scale = (inner * 2) / Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// Moves the scaled bitmap so its centre sits on the view's centre.
			matrix.postTranslate(w / 2f - bitmap.getWidth() * scale / 2f, h / 2f - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(matrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(w / 2f, h / 2f, inner, mBitmapPaint);
		}
		if (mOutsideColor != 0) {
			mBorderPaint.setColor(mOutsideColor);
			// The stroke is centred on its path, so a radius of half a border width in keeps the
			// ring's outer edge on the circle's bound and its inner edge on the picture's rim.
			canvas.drawCircle(w / 2f, h / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * A BitmapDrawable gives its own bitmap. Any other drawable is rendered into a new bitmap at
	 * its intrinsic size, at least 1x1, because some drawables report -1 for a size they do not
	 * have.
	 */
	static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
