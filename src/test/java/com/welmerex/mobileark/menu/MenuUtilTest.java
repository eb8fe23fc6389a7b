/*
 * Feeds page and module lists into GlobalSet as a login answer would, then reads them back through
 * MenuUtil. Pages become Menu objects in the order given, with kinds the client does not know left
 * out of the menus, while modules only answer isLicenseModule. GlobalSet keeps this state in
 * static fields, so tearDown resets pages, modules and PAGE_DEFAULT after each test to keep one
 * test's grant from leaking into the next.
 */
package com.welmerex.mobileark.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welmerex.mobileark.model.GlobalSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The pages and modules of the login answer are the licence: nothing is shown or allowed that the
 * server did not grant, and granted pages of kinds the client does not know are left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MenuUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		GlobalSet.parsePageJson(null);
		GlobalSet.addModules(null);
		GlobalSet.PAGE_DEFAULT = "";
	}

	/**
	 * Builds one page entry; name, alias and param are left out when null, so tests can see how a
	 * page without them is read.
	 */
	private static JSONObject page(String type, String name, String alias, String param) throws Exception {
		JSONObject o = new JSONObject();
		o.put("type", type);
		if (name != null) {
			o.put("name", name);
		}
		if (alias != null) {
			o.put("alias", alias);
		}
		if (param != null) {
			o.put("param", param);
		}
		return o;
	}

	@Test
	public void nothingIsGrantedBeforeALoginAnswer() {
		// Null lists are how the tests clear GlobalSet, and with them nothing is granted.
		GlobalSet.parsePageJson(null);
		GlobalSet.addModules(null);
		assertTrue(MenuUtil.getMenus(context).isEmpty());
		assertNull(MenuUtil.getMenuById(context, "message"));
		assertFalse(MenuUtil.isLicensePage(context, "message"));
		assertFalse(MenuUtil.isLicenseModule(context, "im"));
	}

	@Test
	public void grantedPagesInServerOrder() throws Exception {
		JSONArray pages = new JSONArray();
		pages.put(page("worktable", null, null, null));
		pages.put(page("message", "Chats", null, null));
		// The html5 page has alias portal, and its menu id is that alias, not the kind.
		pages.put(page("html5", "Portal", "portal", "http://portal.test/index.html"));
		// A kind the client does not know is granted but must not become a menu, which is why four
		// pages give three menus.
		pages.put(page("nosuchkind", "X", null, null));
		GlobalSet.parsePageJson(pages);
		// PAGE_DEFAULT names the message page, which becomes the selected menu while worktable
		// does not.
		GlobalSet.PAGE_DEFAULT = "message";

		ArrayList<Menu> menus = MenuUtil.getMenus(context);
		assertEquals(3, menus.size());
		// The worktable page has no alias and takes its kind as id.
		assertEquals("worktable", menus.get(0).getId());
		assertEquals("message", menus.get(1).getId());
		assertEquals("portal", menus.get(2).getId());

		Menu message = menus.get(1);
		assertEquals("Chats", message.getTitle());
		assertEquals("com.welmerex.mobileark.ui.fragment.IMFragment", message.getClassPhone());
		assertTrue(message.isIn());
		assertTrue(message.isSelected());
		assertFalse(menus.get(0).isSelected());

		Menu portal = MenuUtil.getMenuById(context, "portal");
		assertTrue(portal.isHtml5());
		assertEquals("http://portal.test/index.html", portal.getParam());
		assertEquals("com.welmerex.mobileark.ui.fragment.Html5Fragment", portal.getClassPhone());

		assertTrue(MenuUtil.isLicensePage(context, "message"));
		// isLicensePage still answers true for the unknown kind: being granted and being shown are
		// checked apart.
		assertTrue(MenuUtil.isLicensePage(context, "nosuchkind"));
		assertFalse(MenuUtil.isLicensePage(context, "contact"));
	}

	@Test
	public void modulesAreTheAbilityList() throws Exception {
		GlobalSet.addModules(new JSONArray("[\"im\",\"quanzi\"]"));
		assertTrue(MenuUtil.isLicenseModule(context, "im"));
		assertTrue(MenuUtil.isLicenseModule(context, "quanzi"));
		assertFalse(MenuUtil.isLicenseModule(context, "content"));
		// A null module name answers false rather than throwing.
		assertFalse(MenuUtil.isLicenseModule(context, null));
	}

	@Test
	public void aThirdPartyAppOpensOutsideTheMainScreen() throws Exception {
		JSONArray pages = new JSONArray();
		JSONObject app = page("nativeapp", "Mail", "mail", "com.example.mail");
		// The scheme comes from its own key, apart from param, which holds the package name.
		app.put("scheme", "mail://");
		pages.put(app);
		GlobalSet.parsePageJson(pages);
		Menu mail = MenuUtil.getMenus(context).get(0);
		assertTrue(mail.isThird());
		// A nativeapp page is not opened inside the main screen.
		assertFalse(mail.isIn());
		assertEquals("com.example.mail", mail.getParam());
		assertEquals("mail://", mail.getScheme());
	}
}
