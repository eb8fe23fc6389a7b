/*
 * Draws the scanner overlay from CameraManager's framing rectangle. Four translucent rectangles
 * mask the area around the frame, eight short bars mark its corners, and a bar steps down inside
 * it by LINE_STEP pixels on each draw. onDraw schedules a redraw of just the frame area 20 ms
 * later, so the line keeps moving, and drawViewfinder sends the line back to the top.
 */
package com.welmerex.mobileark.ui.widget.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Laid over the camera preview: darkens everything outside the framing square, draws the square's
 * corners and a line that moves down it while scanning.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.rgb(0x1e, 0x90, 0xff);
	private static final int LINE_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 lies above any frame that starts on screen, so the first draw after a reset puts the line
	 * at frame.top.
	 */
	private int lineTop = -1;

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the drawing again from the top of the square.
	 */
	public void drawViewfinder() {
		lineTop = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(MASK_COLOR);
		// The top and bottom bands span the full width and the side bands only the frame's height,
		// so the four parts meet without overlapping.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// Corners are a tenth of the frame width and at least 4 px thick; for example, a 600 px
		// wide frame gives 60 px corners that are 10 px thick.
		int corner = frame.width() / 10;
		int thick = Math.max(4, corner / 6);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// Wraps the line once it would pass the bottom corner bar: with top 100, bottom 700 and
		// thick 10, it draws at 100, 106, … up to 688, then 694 > 690 sends it back to 100.
		if (lineTop < frame.top || lineTop > frame.bottom - thick) {
			lineTop = frame.top;
		}
		canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + thick / 2, paint);
		lineTop += LINE_STEP;

		// Redrawing only the frame rectangle keeps each animation step to the area where the line
		// moves.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
