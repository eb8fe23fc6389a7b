package com.welmerex.mobileark.ui.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pinyin of one character, by which the search rows find a pinyin query in a Chinese name. */
public class SearchListAdapterTest {

    @Test
    public void chineseCharacterGivesLowerCaseSpellingWithoutTone() {
        assertEquals("zhang", SearchListAdapter.getOneFullSpell("张"));
        assertEquals("lv", SearchListAdapter.getOneFullSpell("吕"));
    }

    @Test
    public void severalReadingsAreJoinedByUnderscoreOnce() {
        String spell = SearchListAdapter.getOneFullSpell("长");
        assertEquals("zhang_chang", spell);
        // a reading that differs only by tone is given once
        assertEquals("hao", SearchListAdapter.getOneFullSpell("好"));
    }

    @Test
    public void onlyTheFirstCharacterCounts() {
        assertEquals("wang", SearchListAdapter.getOneFullSpell("王五"));
    }

    @Test
    public void otherCharactersComeBackInLowerCase() {
        assertEquals("a", SearchListAdapter.getOneFullSpell("A"));
        assertEquals("7", SearchListAdapter.getOneFullSpell("7"));
        assertEquals("_", SearchListAdapter.getOneFullSpell("_"));
        assertEquals("", SearchListAdapter.getOneFullSpell(""));
        assertEquals("", SearchListAdapter.getOneFullSpell(null));
    }
}
