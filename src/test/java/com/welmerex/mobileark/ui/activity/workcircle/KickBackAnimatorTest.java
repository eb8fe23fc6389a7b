package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The post-type buttons' slide: from start to end, overshooting the end a little on the way. */
public class KickBackAnimatorTest {

    @Test
    public void startsAtStartEndsAtEndAndOvershoots() {
        KickBackAnimator animator = new KickBackAnimator();
        animator.setDuration(150);
        assertEquals(600f, animator.evaluate(0f, 600f, 0f), 0.001f);
        assertEquals(0f, animator.evaluate(1f, 600f, 0f), 0.001f);
        // At 80 % the value has gone past the end: 600 - 600 * 1.0464 < 0.
        assertTrue(animator.evaluate(0.8f, 600f, 0f) < 0f);
    }

    @Test
    public void withoutDurationItIsAtTheEnd() {
        assertEquals(5f, new KickBackAnimator().evaluate(0.3f, 1f, 5f), 0.001f);
    }
}
