package com.welmerex.gaea.client.html.view.indexbar;

import java.util.Comparator;

/**
 * Orders index bar rows by their letter group, "@" first and "#" last, and within a group by the
 * pinyin of their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

    private static int rank(String letters) {
        if ("@".equals(letters)) {
            return 0;
        }
        if ("#".equals(letters)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        int byRank = rank(l1) - rank(l2);
        if (byRank != 0) {
            return byRank;
        }
        int byLetter = l1.compareTo(l2);
        if (byLetter != 0) {
            return byLetter;
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }
}
