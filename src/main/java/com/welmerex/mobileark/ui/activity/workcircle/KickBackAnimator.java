package com.welmerex.mobileark.ui.activity.workcircle;

import android.animation.TypeEvaluator;

/**
 * Evaluator that overshoots the end value a little and settles back on it (ease-out-back), for
 * the post-type buttons sliding up.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

	/** How far the value overshoots. */
	private static final float OVERSHOOT = 1.70158f;

	private float mDuration = 0f;

	public void setDuration(float duration) {
		mDuration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float t = mDuration * fraction;
		float b = startValue;
		float c = endValue - startValue;
		float d = mDuration;
		if (d == 0f) {
			return endValue;
		}
		return calculate(t, b, c, d);
	}

	private float calculate(float t, float b, float c, float d) {
		t = t / d - 1;
		return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
	}
}
