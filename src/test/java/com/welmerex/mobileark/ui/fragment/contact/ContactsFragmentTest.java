/*
 * Checks ContactsFragment.searchFirstNamePositionByChar, which takes an index letter and a contact
 * list and returns the row of the first contact whose mShortNamePY starts with that letter,
 * ignoring case. The helper builds each list from pinyin short names alone. A null letter, a
 * space, "#", an empty list or a null list all give row 0. A letter that no name starts with gives
 * -1, and so does a list with an empty short name ahead of the match.
 */
package com.welmerex.mobileark.ui.fragment.contact;

import static org.junit.Assert.assertEquals;

import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The letter index of the contact lists: where the first person of a letter stands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsFragmentTest {

	/**
	 * Only mShortNamePY is set on each entry, and entries keep argument order, so a list index
	 * equals the argument's position.
	 */
	private static ArrayList<EnterDetailInfo> people(String... shortNames) {
		ArrayList<EnterDetailInfo> list = new ArrayList<EnterDetailInfo>();
		for (String s : shortNames) {
			EnterDetailInfo info = new EnterDetailInfo();
			info.mShortNamePY = s;
			list.add(info);
		}
		return list;
	}

	@Test
	public void firstPersonOfTheLetterIgnoringCase() {
		// "b" against an, bo, bi gives 1, so the first of the two b-names wins. The next two lines
		// show that an upper-case letter matches lower-case names and a lower-case letter matches
		// upper-case names.
		assertEquals(1, ContactsFragment.searchFirstNamePositionByChar("b", people("an", "bo", "bi")));
		assertEquals(0, ContactsFragment.searchFirstNamePositionByChar("A", people("an", "bo")));
		assertEquals(2, ContactsFragment.searchFirstNamePositionByChar("c", people("AN", "BO", "CAI")));
	}

	@Test
	public void noLetterOrNoPeopleGivesTheTop() {
		assertEquals(0, ContactsFragment.searchFirstNamePositionByChar(null, people("an")));
		assertEquals(0, ContactsFragment.searchFirstNamePositionByChar(" ", people("an")));
		assertEquals(0, ContactsFragment.searchFirstNamePositionByChar("#", people("an")));
		assertEquals(0, ContactsFragment.searchFirstNamePositionByChar("a", new ArrayList<EnterDetailInfo>()));
		assertEquals(0, ContactsFragment.searchFirstNamePositionByChar("a", null));
	}

	@Test
	public void noMatchOrAnUnreadableNameGivesMinusOne() {
		assertEquals(-1, ContactsFragment.searchFirstNamePositionByChar("z", people("an", "bo")));
		// The same "b" that would find bo at index 1 gives -1 here, because an empty short name
		// comes first.
		assertEquals(-1, ContactsFragment.searchFirstNamePositionByChar("b", people("", "bo")));
	}
}
