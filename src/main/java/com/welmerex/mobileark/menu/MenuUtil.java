package com.welmerex.mobileark.menu;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.ConfigMenu;

import java.util.ArrayList;

/**
 * The pages and modules the server grants the user at login: "pageparams" (GlobalSet's config
 * menus, one a page, by type) and "abilitylist" (GlobalSet's modules, such as "im", "content",
 * "quanzi", "mrs"). Nothing is granted before a login answer has been read.
 */
public class MenuUtil {

	private MenuUtil() {
	}

	/**
	 * The bottom bar pages in the server's order: each granted page whose type the local menu
	 * list knows, with the server's title and settings; pages of unknown type are left out. A
	 * built-in page's id is its type; an H5 page or third-party app takes the server's alias (or
	 * name) as id. The page named by the login's default page is the selected one, else the first
	 * page shown in the centre.
	 */
	public static ArrayList<Menu> getMenus(Context context) {
		ArrayList<Menu> result = new ArrayList<Menu>();
		ArrayList<Menu> localMenus = MenuParser.getInstance().getLocalMenuList(context);
		ArrayList<ConfigMenu> configMenus = new ArrayList<ConfigMenu>(GlobalSet.getConfigMenus());
		for (ConfigMenu config : configMenus) {
			if (config == null || TextUtils.isEmpty(config.getType())) {
				continue;
			}
			Menu local = findByType(localMenus, config.getType());
			if (local == null) {
				continue;
			}
			Menu menu = new Menu(local);
			if (menu.isHtml5() || menu.isThird()) {
				String id = firstNotEmpty(config.getAlias(), config.getName(), config.getType());
				String unique = id;
				for (int i = 2; findById(result, unique) != null; i++) {
					unique = id + "_" + i;
				}
				menu.setId(unique);
			} else if (findById(result, menu.getId()) != null) {
				continue;
			}
			menu.setTitle(firstNotEmpty(config.getName(), config.getTitle(), local.getTitle()));
			menu.setHeadTitle(firstNotEmpty(config.getTitle(), config.getName(), local.getHeadTitle()));
			menu.setParam(config.getParam());
			menu.setScheme(config.getScheme());
			menu.setPasswordFlag(config.getPasswordFlag());
			menu.setJsDnsFlag(config.getJsDnsFlag());
			menu.setDnsList(config.getDnsList());
			menu.setTitleHide(config.isTitleHide());
			menu.setSelected(menu.getId().equals(GlobalSet.PAGE_DEFAULT));
			result.add(menu);
		}
		if (findById(result, GlobalSet.PAGE_DEFAULT) == null) {
			for (Menu menu : result) {
				if (menu.isIn()) {
					menu.setSelected(true);
					break;
				}
			}
		}
		return result;
	}

	/** The granted page with this id, or null. */
	public static Menu getMenuById(Context context, String id) {
		if (id == null) {
			return null;
		}
		return findById(getMenus(context), id);
	}

	/** True when the server grants a page of this type ("message", "contact", "content" ...). */
	public static boolean isLicensePage(Context context, String page) {
		if (page == null) {
			return false;
		}
		for (ConfigMenu config : new ArrayList<ConfigMenu>(GlobalSet.getConfigMenus())) {
			if (config != null && page.equals(config.getType())) {
				return true;
			}
		}
		return false;
	}

	/** True when the server grants this module ("im", "content", "newcontact", "disableimfile" ...). */
	public static boolean isLicenseModule(Context context, String module) {
		if (module == null) {
			return false;
		}
		return new ArrayList<String>(GlobalSet.getModules()).contains(module);
	}

	private static Menu findByType(ArrayList<Menu> menus, String type) {
		for (Menu menu : menus) {
			if (type.equals(menu.getType())) {
				return menu;
			}
		}
		return null;
	}

	private static Menu findById(ArrayList<Menu> menus, String id) {
		for (Menu menu : menus) {
			if (id.equals(menu.getId())) {
				return menu;
			}
		}
		return null;
	}

	private static String firstNotEmpty(String... values) {
		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return "";
	}
}
