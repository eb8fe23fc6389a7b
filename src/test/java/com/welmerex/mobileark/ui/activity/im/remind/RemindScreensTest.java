/*
 * Fills RemindDb, then checks that ClassifyActivity groups reminders by app with a pending count
 * per group. Tapping a group starts RemindUndoActivity for a result; tapping a reminder there
 * hides its unread mark. Delivering that result back to the classify screen shows the lower count.
 */
package com.welmerex.mobileark.ui.activity.im.remind;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** Reminders: classified by app with the count of pending ones; a tapped reminder is done. */
@RunWith(RobolectricTestRunner.class)
public class RemindScreensTest {

	/**
	 * timeseconds and timestamp both take the same milliseconds, with apptype "1" and eventtype
	 * "0" fixed for every reminder.
	 */
	private static RemindEventInfo remind(String id, String appid, String appname, String title, long time) {
		RemindEventInfo info = new RemindEventInfo();
		info.eventid = id;
		info.appid = appid;
		info.appname = appname;
		info.apptype = "1";
		info.eventtype = "0";
		info.title = title;
		info.summary = "";
		info.params = "";
		info.timeseconds = String.valueOf(time);
		info.timestamp = String.valueOf(time);
		return info;
	}

	/**
	 * A hidden text reads as "", so a count the row hides cannot pass for one it shows.
	 */
	private static String shown(ListAdapter adapter, int position, ListView parent, int id) {
		TextView text = (TextView) adapter.getView(position, null, parent).findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	@Test
	public void remindersAreClassifiedByAppAndATappedOneIsDone() {
		long now = System.currentTimeMillis();
		ArrayList<RemindEventInfo> arrived = new ArrayList<RemindEventInfo>();
		// Two "oa" reminders, two and one minute old, and one "crm" reminder made now; CRM is
		// expected at row 0 though inserted last, with count 1, and OA at row 1 with 2.
		arrived.add(remind("e1", "oa", "OA", "Approve leave", now - 120000));
		arrived.add(remind("e2", "oa", "OA", "Sign contract", now - 60000));
		arrived.add(remind("e3", "crm", "CRM", "Call client", now));
		RemindDb.getInstance().insert(arrived);

		ClassifyActivity classes = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		ListView classList = (ListView) classes.findViewById(R.id.list_view_classify);
		ListAdapter byApp = classList.getAdapter();
		assertEquals(2, byApp.getCount());
		assertEquals("CRM", shown(byApp, 0, classList, R.id.text_view_app_name));
		assertEquals("1", shown(byApp, 0, classList, R.id.text_view_unread));
		assertEquals("OA", shown(byApp, 1, classList, R.id.text_view_app_name));
		assertEquals("2", shown(byApp, 1, classList, R.id.text_view_unread));

		// Position 1 is the OA group.
		classList.performItemClick(classList.getChildAt(1), 1, 1);
		Intent open = Shadows.shadowOf(classes).getNextStartedActivityForResult().intent;
		RemindUndoActivity pending = Robolectric.buildActivity(RemindUndoActivity.class, open).setup().get();
		// Idling runs the undo screen's posted work before its list is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) pending.findViewById(R.id.im_remind_list);
		// Header rows come before the reminders, so position first is the first reminder; headers
		// and footers are left out of the count of 2.
		int first = list.getHeaderViewsCount();
		assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
		View row = list.getChildAt(first);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_remind_unread).getVisibility());
		list.performItemClick(row, first, 0);
		assertEquals(View.GONE, row.findViewById(R.id.iv_remind_unread).getVisibility());

		// Result code 0 with no data reaches the classify screen, and OA's count falls from 2 to
		// 1.
		Shadows.shadowOf(classes).receiveResult(open, 0, null);
		assertEquals("1", shown(classList.getAdapter(), 1, classList, R.id.text_view_unread));
	}
}
