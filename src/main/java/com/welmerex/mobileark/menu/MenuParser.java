package com.welmerex.mobileark.menu;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mplus.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads the local menu list (res/xml/mobark_local_menus.xml): the kinds of page this client can
 * show, with their class, button title and icons. It is read once and kept.
 */
public class MenuParser {
	private static final String TAG = "MenuParser";
	private static MenuParser instance;
	private ArrayList<Menu> localMenus;

	private MenuParser() {
	}

	public static synchronized MenuParser getInstance() {
		if (instance == null) {
			instance = new MenuParser();
		}
		return instance;
	}

	/**
	 * The local menu list in file order; each entry's id is its type. Empty when the file cannot
	 * be read.
	 */
	public synchronized ArrayList<Menu> getLocalMenuList(Context context) {
		if (localMenus == null) {
			localMenus = parse(context);
		}
		return localMenus;
	}

	private static ArrayList<Menu> parse(Context context) {
		ArrayList<Menu> menus = new ArrayList<Menu>();
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(R.xml.mobark_local_menus);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "menu".equals(parser.getName())) {
					Menu menu = new Menu();
					menu.setType(parser.getAttributeValue(null, "type"));
					menu.setId(menu.getType());
					int titleId = parser.getAttributeResourceValue(null, "title", 0);
					String title = titleId != 0 ? context.getString(titleId) : parser.getAttributeValue(null, "title");
					menu.setTitle(title);
					menu.setHeadTitle(title);
					menu.setIcon(parser.getAttributeValue(null, "icon"));
					menu.setIconOn(parser.getAttributeValue(null, "iconOn"));
					menu.setClassPhone(parser.getAttributeValue(null, "class"));
					menu.setIn("true".equals(parser.getAttributeValue(null, "in")));
					if (!TextUtils.isEmpty(menu.getType())) {
						menus.add(menu);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getLocalMenuList(): " + e.getMessage());
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		return menus;
	}
}
