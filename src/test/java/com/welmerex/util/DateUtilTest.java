package com.welmerex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The time texts of the chat lists and of calls. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void chatTimesShowMoreOfTheDateTheOlderTheyAre() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 5);
        Date today = c.getTime();
        assertEquals(new SimpleDateFormat("HH:mm").format(today), DateUtil.generateTimeDescriptionforimchat(today));
        c.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:05",
                DateUtil.generateTimeDescriptionforimchat(c.getTime()));
    }

    @Test
    public void callDurationsKeepTheirHoursAndReadBack() {
        assertEquals("02:05", DateUtil.timeFormat(125));
        assertEquals("01:02:03", DateUtil.timeFormat(3723));
        assertEquals(125, DateUtil.convert2long("02:05"));
        assertEquals(3723, DateUtil.convert2long("01:02:03"));
    }
}
