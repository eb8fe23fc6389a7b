package com.welmerex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Text checks of StringUtil, used by the H5 host white list and most screens. */
public class StringUtilTest {

    @Test
    public void wildcardStandsForAnyRun() {
        assertTrue(StringUtil.wildcardMatching('*', "*.example.com", "app.example.com"));
        assertTrue(StringUtil.wildcardMatching('*', "*", ""));
        assertTrue(StringUtil.wildcardMatching('*', "a*c", "abbbc"));
        assertTrue(StringUtil.wildcardMatching('*', "a*c", "ac"));
        assertFalse(StringUtil.wildcardMatching('*', "*.example.com", "example.org"));
        assertFalse(StringUtil.wildcardMatching('*', "a*c", "abd"));
    }

    @Test
    public void wildcardIgnoresCaseAndNulls() {
        assertTrue(StringUtil.wildcardMatching('*', "*.EXAMPLE.com", "App.example.COM"));
        assertFalse(StringUtil.wildcardMatching('*', null, "a"));
        assertFalse(StringUtil.wildcardMatching('*', "a", null));
    }

    @Test
    public void emptinessChecks() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(StringUtil.areNotEmpty("a", "b"));
        assertFalse(StringUtil.areNotEmpty("a", ""));
        assertFalse(StringUtil.isNotNull("null"));
        assertFalse(StringUtil.isNotNull("  "));
        assertTrue(StringUtil.isNotNull("x"));
    }
}
