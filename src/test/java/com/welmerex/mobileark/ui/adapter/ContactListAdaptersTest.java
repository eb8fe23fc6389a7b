package com.welmerex.mobileark.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.adapter.item.SearchItem;
import com.welmerex.mobileark.ui.adapter.item.SearchTypeItem;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Rows of the contact lists: the group member grid, frequent contacts, search titles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactListAdaptersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static EnterDetailInfo person(String name, String shortName, String username) {
		EnterDetailInfo info = new EnterDetailInfo();
		info.mName = name;
		info.mShortNamePY = shortName;
		info.username = username;
		return info;
	}

	private static ArrayList<IMGroupMemberInfo> members(EnterDetailInfo... infos) {
		ArrayList<IMGroupMemberInfo> list = new ArrayList<IMGroupMemberInfo>();
		for (EnterDetailInfo info : infos) {
			IMGroupMemberInfo member = new IMGroupMemberInfo();
			member.info = info;
			list.add(member);
		}
		return list;
	}

	@Test
	public void memberGridEndsWithAddAndForTheOwnerRemove() {
		IMGroupInfoAdapter adapter = new IMGroupInfoAdapter(context,
				members(person("Ann", "an", "ann"), person("Bob", "bo", "bob")));
		assertEquals(3, adapter.getCount());
		assertNull(adapter.getItem(2));
		GetIMGroupResponse.IMGroupInfo group = new GetIMGroupResponse.IMGroupInfo();
		group.owner = "ann";
		adapter.setIsOwner(true, group);
		assertEquals(4, adapter.getCount());
		FrameLayout parent = new FrameLayout(context);
		assertEquals("+", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.member_header)).getText());
		assertEquals("\u2212", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.member_header)).getText());
	}

	@Test
	public void deleteMarksSpareTheOwner() {
		IMGroupInfoAdapter adapter = new IMGroupInfoAdapter(context,
				members(person("Ann", "an", "ann"), person("Bob", "bo", "bob")));
		GetIMGroupResponse.IMGroupInfo group = new GetIMGroupResponse.IMGroupInfo();
		group.owner = "ANN";
		adapter.setIsOwner(true, group);
		adapter.setShowDeleteIcon(true);
		FrameLayout parent = new FrameLayout(context);
		assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.member_delete).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.member_delete).getVisibility());
		adapter.setShowDeleteIcon(false);
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.member_delete).getVisibility());
	}

	@Test
	public void frequentContactsShowALetterWhereTheInitialChanges() {
		CommonContactAdapter adapter = new CommonContactAdapter(context);
		ArrayList<EnterDetailInfo> contacts = new ArrayList<EnterDetailInfo>();
		contacts.add(person("Ann", "an", "ann"));
		contacts.add(person("Amy", "am", "amy"));
		contacts.add(person("Bob", "bo", "bob"));
		contacts.add(person("12", "", "x"));
		adapter.setContactData(contacts);
		assertSame(contacts, adapter.getCommonContacts());
		assertSame(contacts.get(2), adapter.getPosition(2));
		FrameLayout parent = new FrameLayout(context);
		TextView first = (TextView) adapter.getView(0, null, parent).findViewById(R.id.contact_alpha);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("A", first.getText().toString());
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.contact_alpha).getVisibility());
		TextView third = (TextView) adapter.getView(2, null, parent).findViewById(R.id.contact_alpha);
		assertEquals("B", third.getText().toString());
		TextView fourth = (TextView) adapter.getView(3, null, parent).findViewById(R.id.contact_alpha);
		assertEquals("#", fourth.getText().toString());
		adapter.setContactData(null);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void searchSectionTitleShowsItsText() {
		SearchTypeItem item = new SearchTypeItem(context, "Contacts", null);
		assertEquals(SearchItem.ITEM_TYPE_TITLE, item.getItemType());
		View row = item.getView(0, null);
		assertEquals("Contacts", ((TextView) row.findViewById(R.id.search_type_name)).getText().toString());
		View again = item.getView(0, row);
		assertSame(row, again);
	}
}
