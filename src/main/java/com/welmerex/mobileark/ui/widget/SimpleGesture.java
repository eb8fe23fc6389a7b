package com.welmerex.mobileark.ui.widget;

import android.view.GestureDetector;

/**
 * Gesture listener that handles nothing by itself; callers override the gestures they need.
 */
public class SimpleGesture extends GestureDetector.SimpleOnGestureListener {
}
