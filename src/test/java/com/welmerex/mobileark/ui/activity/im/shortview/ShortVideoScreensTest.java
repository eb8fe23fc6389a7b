package com.welmerex.mobileark.ui.activity.im.shortview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Short video: the preview publishes its paths only on "use"; the progress ring stays in range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortVideoScreensTest {

	private ActivityController<VideoPlayFullScreenActivity> preview() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayFullScreenActivity.class);
		intent.putExtra(VideoPlayFullScreenActivity.EXTRA_VIDEO_PATH, "/tmp/v.mp4");
		intent.putExtra(VideoPlayFullScreenActivity.EXTRA_THUMBNAIL_PATH, "/tmp/v.jpg");
		return Robolectric.buildActivity(VideoPlayFullScreenActivity.class, intent).setup();
	}

	@Test
	public void usePublishesThePathsAndRedoDoesNot() {
		VideoPlayFullScreenActivity.videoPath = null;
		VideoPlayFullScreenActivity.thumbnailVideoPath = null;
		VideoPlayFullScreenActivity redo = preview().get();
		redo.findViewById(R.id.video_play_tv_redo).performClick();
		assertTrue(redo.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(redo).getResultCode());
		assertNull(VideoPlayFullScreenActivity.videoPath);

		VideoPlayFullScreenActivity use = preview().get();
		use.findViewById(R.id.video_play_tv_use).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(use).getResultCode());
		assertEquals("/tmp/v.mp4", VideoPlayFullScreenActivity.videoPath);
		assertEquals("/tmp/v.jpg", VideoPlayFullScreenActivity.thumbnailVideoPath);
	}

	@Test
	public void progressStaysBetweenZeroAndMax() {
		RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
		bar.setMax(50);
		bar.setProgress(80);
		assertEquals(50, bar.getProgress());
		bar.setProgress(-3);
		assertEquals(0, bar.getProgress());
		bar.setProgress(20);
		bar.setMax(10);
		assertEquals(10, bar.getProgress());
	}
}
