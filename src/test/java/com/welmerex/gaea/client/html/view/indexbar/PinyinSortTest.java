package com.welmerex.gaea.client.html.view.indexbar;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The index bar groups rows by the first pinyin letter, "@" first and "#" last. */
public class PinyinSortTest {

    private static SortModel row(String name) {
        SortModel model = new SortModel();
        model.setName(name);
        model.setSortLetters(CharacterParser.getInstance().getSortLetter(name));
        return model;
    }

    @Test
    public void chineseBecomesPinyin() {
        assertEquals("zhangsanabc", CharacterParser.getInstance().getSelling("张三abc"));
        assertEquals("Z", CharacterParser.getInstance().getSortLetter("张三"));
        assertEquals("#", CharacterParser.getInstance().getSortLetter("123"));
    }

    @Test
    public void rowsSortByGroupThenName() {
        SortModel star = new SortModel();
        star.setName("top");
        star.setSortLetters("@");
        List<SortModel> rows = new ArrayList<SortModel>(Arrays.asList(row("9号"), row("王五"), row("李四"), star, row("Anna"), row("张三")));
        Collections.sort(rows, new PinyinComparator());
        List<String> names = new ArrayList<String>();
        for (SortModel model : rows) {
            names.add(model.getName());
        }
        assertEquals(Arrays.asList("top", "Anna", "李四", "王五", "张三", "9号"), names);
    }
}
