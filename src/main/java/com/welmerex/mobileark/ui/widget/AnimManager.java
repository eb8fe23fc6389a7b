/*
 * Hands out one lazily created shared instance, whose getFadeAnim builds a layout animation that
 * fades list children from transparent to opaque in order.
 */
package com.welmerex.mobileark.ui.widget;

import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;

/**
 * Ready-made list animations.
 */
public class AnimManager {

	private static AnimManager sInstance;

	public static synchronized AnimManager getInstance() {
		if (sInstance == null) {
			sInstance = new AnimManager();
		}
		return sInstance;
	}

	/**
	 * Rows fade in one after another, each over the given milliseconds.
	 */
	public LayoutAnimationController getFadeAnim(long duration) {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(duration);
		// A delay of 0.3 starts each child 30% of the duration after the previous one: a 300 ms
		// fade gives 90 ms steps.
		LayoutAnimationController controller = new LayoutAnimationController(fade, 0.3f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
