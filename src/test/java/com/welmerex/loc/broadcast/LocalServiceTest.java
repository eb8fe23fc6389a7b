package com.welmerex.loc.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.loc.model.XLocConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The location policy's window: week days 1 (Monday) to 7 and a daily "HH:mm" span; empty means
 * no limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalServiceTest {

	private static Calendar at(int dayOfWeek, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	@Test
	public void windowOfDaysAndHours() {
		XLocConfig config = new XLocConfig();
		config.date = "1,2,3,4,5";
		config.start = "08:30";
		config.end = "18:00";
		assertTrue(LocalService.inWindow(config, at(Calendar.MONDAY, 9, 0)));
		assertFalse(LocalService.inWindow(config, at(Calendar.MONDAY, 8, 29)));
		assertFalse(LocalService.inWindow(config, at(Calendar.SUNDAY, 9, 0)));
		config.date = "";
		config.start = "";
		config.end = "";
		assertTrue(LocalService.inWindow(config, at(Calendar.SUNDAY, 23, 59)));
	}
}
