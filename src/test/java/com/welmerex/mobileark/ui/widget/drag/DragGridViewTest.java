/*
 * Drives DragGridView and AppGridAdapter with dispatched touch events under Robolectric. A drag
 * moves an app inside the list the adapter was given, the trailing add cell stays last, and
 * AppManager.initAppsSortState later applies the saved order to a new list. The apps helper builds
 * entries whose positions follow argument order, ids reads back their appid_ values, and touch
 * fires an event at the centre of a chosen child. Further tests cover the hidden cell drawn during
 * a drag, the tablet menu entry for the workbench, and reorderItems together with which category
 * shows the add cell.
 */
package com.welmerex.mobileark.ui.widget.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuParser;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.pad.fragment.app.AppPadFragment;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;
import com.welmerex.util.ActivityUtil;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reordering the workbench apps by dragging: the grid moves the app, keeps the add cell last and saves the order. */
@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

    /**
     * The lowercase id is the value ids() reads back as appid_, the upper-cased copy is the first
     * argument, and the index becomes the position. "4" and "1.0" are the same for every entry.
     */
    private static List<AppDataInfo> apps(String... ids) {
        List<AppDataInfo> list = new ArrayList<AppDataInfo>();
        for (int i = 0; i < ids.length; i++) {
            list.add(new AppDataInfo(ids[i].toUpperCase(), ids[i], "4", i, "1.0"));
        }
        return list;
    }

    private static List<String> ids(List<AppDataInfo> apps) {
        List<String> ids = new ArrayList<String>();
        for (AppDataInfo app : apps) {
            ids.add(app.appid_);
        }
        return ids;
    }

    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so the event lands at the centre of the
        // child in the grid's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f,
                at.getTop() + at.getHeight() / 2f, 0));
    }

    @Test
    public void dragMovesAnAppAndTheOrderIsKept() throws Exception {
        // Waits at most 100 × 50 ms, which is five seconds, and then carries on even if the loader
        // is still not ready.
        for (int i = 0; i < 100 && !ImageLoader.getInstance().isInited(); i++) {
            Thread.sleep(50);   // the application sets up the image loader in the background
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragGridView grid = new DragGridView(activity);
        grid.setNumColumns(4);
        List<AppDataInfo> list = apps("a", "b", "c");
        AppGridAdapter adapter = new AppGridAdapter(activity, grid, "未分类", list);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        // Four columns fit three apps and the add cell in a single row, so children 0 to 3 are A,
        // B, C and the add cell.
        assertEquals(4, grid.getChildCount());   // three apps and the add cell

        // long press on A (the host lifts the cell), move over the add cell, then over C, release
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        grid.createDragItemViewImage(grid.getChildAt(0), 0);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(3));
        // Hovering over the add cell must not move anything, so the list is still a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), ids(list));
        // Moving over C at index 2 and releasing there puts A last, and B and C each shift one
        // place left.
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b", "c", "a"), ids(list));
        // The show position follows the drop to 2, where A now sits. getItem(3) is null because
        // index 3 is the add cell, which holds no app.
        assertEquals(2, adapter.getmShowPosition());
        assertNull(adapter.getItem(3));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.mobark_grid_item_delete).getVisibility());

        // the next listing of the apps comes in the saved order
        List<AppDataInfo> again = apps("a", "b", "c");
        // A fresh list in the original order is re-sorted into b, c, a, which shows that the drop
        // saved the order and did not only change the adapter's list.
        AppManager.initAppsSortState(again, activity);
        assertEquals(Arrays.asList("b", "c", "a"), ids(again));
    }

    @Test
    public void theHiddenCellWithoutACachedImageIsDrawnWithoutARecycledView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragGridView grid = new DragGridView(activity);
        AppGridAdapter adapter = new AppGridAdapter(activity, grid, "未分类", apps("a", "b"));
        // Hides position 1 and sets the static drag flag, then calls getView with no convertView.
        // It must still return a view tagged textView, and the finally block resets isDrag so
        // other tests start without a drag.
        adapter.setHideItem(1);
        DragGridView.isDrag = true;
        try {
            assertEquals("textView", adapter.getView(1, null, grid).getTag());
        } finally {
            DragGridView.isDrag = false;
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletsWorkspaceIsThePadsDragGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The large qualifier makes isPad true. If several menu entries have type worktable, the
        // last one read decides, and it must name AppPadFragment as its phone class.
        assertTrue(ActivityUtil.isPad(activity));
        String worktable = null;
        for (Menu menu : MenuParser.getInstance().getLocalMenuList(activity)) {
            if ("worktable".equals(menu.getType())) {
                worktable = menu.getClassPhone();
            }
        }
        assertEquals(AppPadFragment.class.getName(), worktable);
    }

    @Test
    public void reorderShiftsTheAppsBetweenAndOnlyUncategorisedHasTheAddCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppDataInfo> list = apps("a", "b", "c", "d");
        AppGridAdapter adapter = new AppGridAdapter(activity, new DragGridView(activity), "未分类", list);
        // Moving index 3 to 1 inserts D at 1 and shifts B and C right. Moving 0 to 3 then takes A
        // out and puts it last, shifting the others left.
        adapter.reorderItems(3, 1);
        assertEquals(Arrays.asList("a", "d", "b", "c"), ids(list));
        adapter.reorderItems(0, 3);
        assertEquals(Arrays.asList("d", "b", "c", "a"), ids(list));
        // Four apps count as 5 under the first category name, the extra one being the add cell,
        // and as 4 under the other name.
        assertEquals(5, adapter.getCount());
        assertEquals(4, new AppGridAdapter(activity, new DragGridView(activity), "办公", list).getCount());
    }
}
