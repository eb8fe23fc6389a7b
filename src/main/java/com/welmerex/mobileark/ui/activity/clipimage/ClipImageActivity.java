/*
 * Crops a picture. The Builder packs the aspect and the input and output paths into intent extras.
 * onCreate decodes the input downsampled so neither side passes MAX_SIDE and hands it to ClipView.
 * ClipView keeps a Matrix from bitmap pixels to view coordinates. layoutFrame centres a frame of
 * the aspect and scales the picture to cover it. Gestures post scales and moves that keepCovering
 * then corrects. clip inverts the matrix to cut out the framed pixels, which save writes as a
 * JPEG.
 */
package com.welmerex.mobileark.ui.activity.clipimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops a picture: the picture (inputPath) is moved and zoomed under a frame of the given aspect
 * (aspectX:aspectY); "done" writes the framed part as a JPEG to outputPath and returns RESULT_OK.
 * Started through prepare()...startForResult(activity, requestCode).
 */
public class ClipImageActivity extends BaseActivity {

	/**
	 * The extra keys are shared by the Builder, onCreate and the result intent; the output key
	 * also carries the path back.
	 */
	private static final String EXTRA_ASPECT_X = "aspectX";
	private static final String EXTRA_ASPECT_Y = "aspectY";
	private static final String EXTRA_INPUT = "inputPath";
	private static final String EXTRA_OUTPUT = "outputPath";
	/**
	 * Longest side allowed after decoding; decode halves the picture until both sides fit.
	 */
	private static final int MAX_SIDE = 1600;

	private ClipView mClipView;

	public static Builder prepare() {
		return new Builder();
	}

	/**
	 * Options of a crop.
	 */
	public static class Builder {
		/**
		 * Without aspect calls the frame is square.
		 */
		private int aspectX = 1;
		private int aspectY = 1;
		private String inputPath;
		private String outputPath;

		public Builder aspectX(int x) {
			aspectX = x;
			return this;
		}

		public Builder aspectY(int y) {
			aspectY = y;
			return this;
		}

		public Builder inputPath(String path) {
			inputPath = path;
			return this;
		}

		public Builder outputPath(String path) {
			outputPath = path;
			return this;
		}

		/**
		 * Paths not set are sent as null; a null input makes onCreate show a toast and finish.
		 */
		public void startForResult(Activity activity, int requestCode) {
			Intent it = new Intent(activity, ClipImageActivity.class);
			it.putExtra(EXTRA_ASPECT_X, aspectX);
			it.putExtra(EXTRA_ASPECT_Y, aspectY);
			it.putExtra(EXTRA_INPUT, inputPath);
			it.putExtra(EXTRA_OUTPUT, outputPath);
			activity.startActivityForResult(it, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setTitle(R.string.mobark_clip_title);
		// The layout must already be set by initLayout during super.onCreate for this view to be
		// found.
		mClipView = (ClipView) findViewById(R.id.mobark_clip_view);
		// Zero or negative aspects are raised to 1, since layoutFrame divides by them; aspectX 0
		// becomes 1.
		int ax = Math.max(1, getIntent().getIntExtra(EXTRA_ASPECT_X, 1));
		int ay = Math.max(1, getIntent().getIntExtra(EXTRA_ASPECT_Y, 1));
		// setAspect and setBitmap both call layoutFrame, which does nothing until the view has a
		// size; onSizeChanged lays it out again then.
		mClipView.setAspect(ax, ay);
		Bitmap bitmap = decode(getIntent().getStringExtra(EXTRA_INPUT));
		// A missing file or one that cannot be decoded ends the screen at once.
		if (bitmap == null) {
			showToast(R.string.mobark_clip_load_fail);
			finish();
			return;
		}
		mClipView.setBitmap(bitmap);
		showRightTxt(getString(R.string.mobark_clip_done));
		// mobark_righttitle is the title bar's right button that showRightTxt just labelled.
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private static Bitmap decode(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the size, without allocating pixels, to pick the sample size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// A 4000x3000 picture goes through samples 1, 2 and 4, stopping at 4 because 1000 and 750
		// both fit; it decodes at about 1000x750.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private void save() {
		// The crop is at the decoded resolution, not the original file's.
		Bitmap clipped = mClipView.clip();
		String output = getIntent().getStringExtra(EXTRA_OUTPUT);
		OutputStream out = null;
		try {
			File file = new File(output);
			// Missing parent folders are created first; the result of mkdirs is not checked, and a
			// failure surfaces as an exception when the stream opens.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The result carries the written path under the same outputPath key.
			setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, output));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.mobark_clip_save_fail);
		} finally {
			// The stream is closed whether or not the write succeeded.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_clip_image);
	}

	/**
	 * The picture under a fixed frame; it is moved with one finger and zoomed with two, and always
	 * covers the frame.
	 */
	public static class ClipView extends View {

		private Bitmap mBitmap;
		/**
		 * Maps bitmap pixels to view coordinates; the drawing, the gestures, keepCovering and clip
		 * all work on this one matrix.
		 */
		private final Matrix mMatrix = new Matrix();
		/**
		 * Crop frame in view coordinates, set by layoutFrame.
		 */
		private final RectF mFrame = new RectF();
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint mMaskPaint = new Paint();
		private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int mAspectX = 1;
		private int mAspectY = 1;
		private final ScaleGestureDetector mScaleDetector;
		private final GestureDetector mGestureDetector;

		public ClipView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mMaskPaint.setColor(0x99000000);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setColor(Color.WHITE);
			// A border 2 dp wide, converted to pixels by screen density.
			mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// Scales about the fingers' focus point; keepCovering then undoes any zoom-out
					// that would leave a gap in the frame.
					mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
							detector.getFocusX(), detector.getFocusY());
					keepCovering();
					invalidate();
					return true;
				}
			});
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
					// onScroll reports the distance as previous minus current position, so it is
					// negated to make the picture follow the finger.
					mMatrix.postTranslate(-dx, -dy);
					keepCovering();
					invalidate();
					return true;
				}
			});
		}

		void setAspect(int x, int y) {
			mAspectX = x;
			mAspectY = y;
			layoutFrame();
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			layoutFrame();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutFrame();
		}

		/**
		 * On a 1080x1920 view at density 3, the margin is 72, so fw is 936; a 1:1 frame is 936
		 * high, which fits in 1776, giving (72,492)-(1008,1428). A frame too tall for the height
		 * is sized from the height instead.
		 */
		private void layoutFrame() {
			int w = getWidth();
			int h = getHeight();
			// Called before the view is measured as well; onSizeChanged repeats it once a size is
			// known.
			if (w == 0 || h == 0) {
				return;
			}
			float margin = 24 * getResources().getDisplayMetrics().density;
			float fw = w - 2 * margin;
			float fh = fw * mAspectY / mAspectX;
			if (fh > h - 2 * margin) {
				fh = h - 2 * margin;
				fw = fh * mAspectX / mAspectY;
			}
			mFrame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
			if (mBitmap != null) {
				// The larger ratio makes the picture cover the frame: for 1000x750 in a 936
				// square, 0.936 against 1.248 gives 1.248, a picture of 1248x936 centred on the
				// frame.
				float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
				// setScale replaces the matrix, so any earlier moves and zooms are dropped on each
				// new layout.
				mMatrix.setScale(scale, scale);
				mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
						mFrame.centerY() - mBitmap.getHeight() * scale / 2);
			}
			invalidate();
		}

		/** The picture never gets smaller than the frame and never leaves a gap in it. */
		private void keepCovering() {
			if (mBitmap == null) {
				return;
			}
			RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(rect);
			// A picture smaller than the frame is first scaled up about the frame's centre, and
			// its rectangle is mapped again for the shift below.
			if (rect.width() < mFrame.width() || rect.height() < mFrame.height()) {
				float s = Math.max(mFrame.width() / rect.width(), mFrame.height() / rect.height());
				mMatrix.postScale(s, s, mFrame.centerX(), mFrame.centerY());
				rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				mMatrix.mapRect(rect);
			}
			float dx = 0, dy = 0;
			// Once the picture is at least as large as the frame, at most one side per axis can
			// leave a gap, so one shift per axis closes it.
			if (rect.left > mFrame.left) {
				dx = mFrame.left - rect.left;
			} else if (rect.right < mFrame.right) {
				dx = mFrame.right - rect.right;
			}
			if (rect.top > mFrame.top) {
				dy = mFrame.top - rect.top;
			} else if (rect.bottom < mFrame.bottom) {
				dy = mFrame.bottom - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}

		/** The part of the picture inside the frame, at the picture's own resolution. */
		Bitmap clip() {
			// The inverse maps the frame back into bitmap pixels: a 936 frame over a picture at
			// scale 1.248 becomes about 750 pixels square.
			Matrix inverse = new Matrix();
			mMatrix.invert(inverse);
			RectF src = new RectF(mFrame);
			inverse.mapRect(src);
			// Rounding can push the edges just past the bitmap, so they are clamped to it, and the
			// size to at least 1 pixel.
			int left = Math.max(0, Math.round(src.left));
			int top = Math.max(0, Math.round(src.top));
			int width = Math.min(mBitmap.getWidth() - left, Math.round(src.width()));
			int height = Math.min(mBitmap.getHeight() - top, Math.round(src.height()));
			return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Both detectors see every event; returning true keeps the rest of each gesture coming
			// to this view.
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
			}
			// The outer rectangle runs clockwise and the frame counter-clockwise, so with the
			// default winding fill the frame is a hole and only the outside is darkened.
			Path mask = new Path();
			mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			mask.addRect(mFrame, Path.Direction.CCW);
			canvas.drawPath(mask, mMaskPaint);
			canvas.drawRect(mFrame, mBorderPaint);
		}
	}
}
