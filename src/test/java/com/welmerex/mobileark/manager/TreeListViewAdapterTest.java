package com.welmerex.mobileark.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The organisation tree: beans become nodes under their parents, rows open and close on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TreeListViewAdapterTest {

	private static class Adapter extends TreeListViewAdapter<FileBean> {
		Adapter(ListView list, List<FileBean> beans, int level) throws IllegalAccessException {
			super(list, RuntimeEnvironment.getApplication(), beans, level);
		}

		@Override
		public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(mContext);
			view.setText(node.getName());
			return view;
		}
	}

	private static List<FileBean> org() {
		List<FileBean> beans = new ArrayList<FileBean>();
		beans.add(new FileBean("d1", "-1", "Sales", "xs", "group", 2));
		beans.add(new FileBean("m1", "d1", "Amy", "amy", "member", 0));
		beans.add(new FileBean("d2", "-1", "Support", "zc", "group", 0));
		beans.add(new FileBean("d3", "d1", "North", "bf", "group", 1));
		return beans;
	}

	@Test
	public void childrenFollowTheirParentAndLevelZeroStartsClosed() throws Exception {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		Adapter adapter = new Adapter(list, org(), 0);
		assertEquals(4, adapter.mAllNodes.size());
		assertEquals("Sales", adapter.mAllNodes.get(0).getName());
		assertEquals("Amy", adapter.mAllNodes.get(1).getName());
		assertEquals("North", adapter.mAllNodes.get(2).getName());
		assertEquals("Support", adapter.mAllNodes.get(3).getName());
		assertEquals(1, adapter.mAllNodes.get(1).getLevel());
		assertEquals("amy", adapter.mAllNodes.get(1).getmShortPY());
		assertEquals("member", adapter.mAllNodes.get(1).getType());
		assertEquals(2, adapter.mAllNodes.get(0).getCount());
		// Only the top level shows while nothing is open.
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void aTapOpensAndClosesAndIsReported() throws Exception {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		Adapter adapter = new Adapter(list, org(), 0);
		final List<Node> tapped = new ArrayList<Node>();
		adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position, View view) {
				tapped.add(node);
			}
		});
		list.performItemClick(null, 0, 0);
		assertTrue(adapter.mAllNodes.get(0).isExpand());
		assertEquals(4, adapter.getCount());
		assertSame(adapter.mAllNodes.get(0), tapped.get(0));

		// A leaf is only reported.
		list.performItemClick(null, 3, 3);
		assertEquals(4, adapter.getCount());
		assertEquals("Support", tapped.get(1).getName());

		list.performItemClick(null, 0, 0);
		assertFalse(adapter.mAllNodes.get(0).isExpand());
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void aHighLevelOpensEverything() throws Exception {
		Adapter adapter = new Adapter(new ListView(RuntimeEnvironment.getApplication()), org(), 10);
		assertEquals(4, adapter.getCount());
	}
}
