package com.welmerex.mobileark.watchdog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The gesture pad numbers its points 0 to 8 by rows and reports each point once, in drawing order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GesturePatternViewTest {

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The centre of point i on a 300 by 300 pad. */
	private static float cx(int i) {
		return 50 + 100 * (i % 3);
	}

	private static float cy(int i) {
		return 50 + 100 * (i / 3);
	}

	private static GesturePatternView pad(final List<String> patterns) {
		GesturePatternView view = new GesturePatternView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		view.setOnPatternListener(new GesturePatternView.OnPatternListener() {
			@Override
			public void onPatternDetected(String pattern) {
				patterns.add(pattern);
			}
		});
		return view;
	}

	@Test
	public void pointsInDrawingOrderEachOnce() {
		List<String> patterns = new ArrayList<String>();
		GesturePatternView view = pad(patterns);
		touch(view, MotionEvent.ACTION_DOWN, cx(0), cy(0));
		touch(view, MotionEvent.ACTION_MOVE, cx(1), cy(1));
		touch(view, MotionEvent.ACTION_MOVE, cx(2), cy(2));
		touch(view, MotionEvent.ACTION_MOVE, cx(1), cy(1));
		touch(view, MotionEvent.ACTION_MOVE, cx(5), cy(5));
		touch(view, MotionEvent.ACTION_UP, cx(8), cy(8));
		assertEquals(1, patterns.size());
		assertEquals("01258", patterns.get(0));
	}

	@Test
	public void aTouchBetweenPointsAddsNothing() {
		List<String> patterns = new ArrayList<String>();
		GesturePatternView view = pad(patterns);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(patterns.isEmpty());
	}
}
