/*
 * Builds an IndexbarView for an HtmlPage and fills it with 40 SortModel rows, ten for each of four
 * name starts (two Chinese, two Latin). It then attaches the view's layout to an activity and
 * checks the row order, the letter column and the search box. Rows are expected to be grouped by
 * initial letter, with the Chinese names placed by their pinyin initial, giving A at 0 to 9, B at
 * 10 to 19, W at 20 to 29 and Z at 30 to 39.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The index bar list of an engine page: rows by letter, search, and the letter column jumping to a group. */
@RunWith(RobolectricTestRunner.class)
public class IndexbarViewTest {

    @Test
    public void searchAndJumpToALetter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexbarView indexbar = new IndexbarView(activity, new HtmlPage("crm"));
        List<SortModel> rows = new ArrayList<SortModel>();
        for (String name : new String[]{"张", "Wu", "Bea", "阿"}) {
            for (int i = 0; i < 10; i++) {
                SortModel row = new SortModel();
                row.setName(name + i);
                row.setPhone("1380000" + i);
                rows.add(row);
            }
        }
        indexbar.setData(rows);
        SortlistviewRelayout layout = indexbar.createLayout();
        activity.setContentView(layout);
        // Idling the main looper runs the layout pass, so the side bar has a height for the touch
        // math below.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = layout.findViewById(R.id.exmobi_addressbooke_country_lvcountry);
        assertEquals(40, layout.adapter.getCount());
        assertEquals("阿0", ((SortModel) layout.adapter.getItem(0)).getName());
        // Position 20 is the first W row, after ten A rows and ten B rows.
        assertEquals("Wu0", ((SortModel) layout.adapter.getItem(20)).getName());

        // touching W in the letter column (A B W Z) scrolls to the first W row
        SideBar sideBar = layout.findViewById(R.id.exmobi_addressbooke_sidrbar);
        // The bar's height is split into 27 letter slots, while only the four letters present are
        // drawn, as a block centred vertically. The block starts at (h - 4s) / 2, and W, the third
        // letter, has its middle 2.5 slots below that. For a height of 540, s is 20, the block
        // starts at 230 and y is 280.
        float single = sideBar.getHeight() / 27f;
        float y = (sideBar.getHeight() - single * 4) / 2 + single * 2.5f;
        long now = SystemClock.uptimeMillis();
        // The touch goes in the horizontal middle of the bar.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sideBar.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getFirstVisiblePosition());
        // The pop-up letter view shows the letter that was touched.
        assertEquals("W", ((TextView) layout.findViewById(R.id.exmobi_addressbooke_dialog)).getText().toString());

        // a search by pinyin start hides the letter column; cancel brings all back
        TextView search = layout.findViewById(R.id.exmobi_indexbar_search);
        // The count is checked right after setText without idling the looper, so the filter must
        // apply as soon as the text changes.
        search.setText("zh");
        assertEquals(10, layout.adapter.getCount());
        assertEquals("张0", ((SortModel) layout.adapter.getItem(0)).getName());
        assertEquals(View.GONE, sideBar.getVisibility());
        // Cancel must restore all 40 rows and show the letter column again.
        layout.findViewById(R.id.exmobi_indexbar_btn_cancel).performClick();
        assertEquals(40, layout.adapter.getCount());
        assertEquals(View.VISIBLE, sideBar.getVisibility());
    }
}
