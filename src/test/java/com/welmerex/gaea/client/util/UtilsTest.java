package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Engine text helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Test
    public void md5IsLowerHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
    }

    @Test
    public void string2JsonEscapes() {
        assertEquals("a\\\"b\\\\c\\/d\\n", Utils.string2Json("a\"b\\c/d\n"));
    }

    @Test
    public void parseToIntFallsBack() {
        assertEquals(12, Utils.parseToInt(" 12 ", 0));
        assertEquals(7, Utils.parseToInt("x", 7));
    }

    @Test
    public void cacheNameIgnoresDirectPrefix() {
        assertEquals(FileUtils.getCacheName("http://a/b.png"), FileUtils.getCacheName("directurl:http://a/b.png"));
    }
}
