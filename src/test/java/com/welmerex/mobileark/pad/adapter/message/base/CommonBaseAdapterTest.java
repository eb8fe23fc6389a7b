package com.welmerex.mobileark.pad.adapter.message.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The list adapter base: rows bound through ViewHolder, messages found by id, quiet updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonBaseAdapterTest {

	private static YuntxBaseMsg msg(String id) {
		YuntxBaseMsg m = new YuntxBaseMsg();
		m.setMessageid(id);
		return m;
	}

	@Test
	public void rowsAreBoundAndReused() {
		CommonBaseAdapter<String> adapter = new CommonBaseAdapter<String>(RuntimeEnvironment.getApplication(),
				R.layout.mobark_item_im_share, new ArrayList<String>(Arrays.asList("a", "b"))) {
			@Override
			public void convert(ViewHolder holder, String item) {
				holder.setText(R.id.im_share_item_tv_name, item + holder.getPosition());
			}
		};
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View first = adapter.getView(0, null, parent);
		assertEquals("a0", ((TextView) first.findViewById(R.id.im_share_item_tv_name)).getText().toString());
		View again = adapter.getView(1, first, parent);
		assertSame(first, again);
		assertEquals("b1", ((TextView) again.findViewById(R.id.im_share_item_tv_name)).getText().toString());
	}

	@Test
	public void messagesAreFoundByIdAndKeepTheirProgress() {
		CommonBaseAdapter<YuntxBaseMsg> adapter = new CommonBaseAdapter<YuntxBaseMsg>(
				RuntimeEnvironment.getApplication());
		adapter.addAll(Arrays.asList(msg("1"), msg("2")));
		assertEquals(1, adapter.getPositionByMessageId("2"));
		assertEquals(-1, adapter.getPositionByMessageId("9"));
		assertEquals(0, adapter.getItemPositionById("9"));
		assertNull(adapter.getItemById("9"));
		adapter.setMdataProgress("2", 40f);
		assertEquals(40f, adapter.getItemById("2").getProgress(), 0f);
	}

	@Test
	public void nofityFalseHoldsRedrawsUntilTurnedOn() {
		CommonBaseAdapter<String> adapter = new CommonBaseAdapter<String>(RuntimeEnvironment.getApplication());
		final int[] changes = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		adapter.nofity(false);
		adapter.add("x");
		adapter.addAll(Arrays.asList("y", "z"));
		assertEquals(0, changes[0]);
		assertEquals(3, adapter.getCount());
		adapter.nofity(true);
		assertEquals(1, changes[0]);
		adapter.remove("x");
		assertEquals(2, changes[0]);
	}
}
