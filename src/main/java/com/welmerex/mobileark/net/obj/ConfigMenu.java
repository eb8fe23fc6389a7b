/*
 * Holds one menu entry that parseJson reads from a JSON object; after that the entry is only read
 * through getters. The type string drives isHtml5, isSprite and isThirdApp, and each is an exact
 * match on one literal, so at most one of them is true. Missing keys read with getString leave
 * their fields null, while scheme, passwordflag and jsdnsflag fall back to empty strings.
 */
package com.welmerex.mobileark.net.obj;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMenu {
	private String type;
	private String name;
	private String param;
	private String alias;
	private String title;
	private String titleHide;
	private String scheme;
	private String passwordFlag;
	private String jsDnsFlag;
	private ArrayList<String> dnsList;

	public String getScheme() {
		return scheme;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getParam() {
		return param;
	}

	public String getAlias() {
		return alias;
	}

	public String getTitle() {
		return title;
	}

	public String getPasswordFlag() {
		return passwordFlag;
	}

	public String getJsDnsFlag() {
		return jsDnsFlag;
	}
	
	public ArrayList<String> getDnsList(){
		return dnsList;
	}

	/**
	 * Exact, case-sensitive match: a null or empty type gives false, and so does "HTML5".
	 */
	public boolean isHtml5() {
		boolean flag = StringUtils.isNotEmpty(type) ? "html5".equals(type)
				: false;
		return flag;
	}

	public boolean isSprite() {
		boolean flag = StringUtils.isNotEmpty(type) ? "spriteapp".equals(type)
				: false;
		return flag;
	}

	public boolean isThirdApp() {
		boolean flag = StringUtils.isNotEmpty(type) ? "nativeapp".equals(type)
				: false;
		return flag;
	}


	/**
	 * True only for the string "1"; null, empty, "0" or "true" all give false.
	 */
	public boolean isTitleHide() {
		boolean flag = StringUtils.isNotEmpty(titleHide) ? "1"
				.equals(titleHide) : false;
		return flag;
	}


	/**
	 * Returns null only for a null argument; otherwise it returns a new entry even if every key is
	 * missing.
	 */
	public static ConfigMenu parseJson(JSONObject jsobject) {
		ConfigMenu mi = null;
		if (jsobject != null) {
			mi = new ConfigMenu();
			// Each getString sits in its own try block, so a missing key, for which org.json
			// throws, leaves only that field null and the remaining keys are still read.
			try {
				mi.type = jsobject.getString("type");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				mi.name = jsobject.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mi.param = jsobject.getString("param");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mi.alias = jsobject.getString("alias");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mi.title = jsobject.getString("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mi.titleHide = jsobject.getString("titleHide");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// optString gives an empty string rather than null when the key is absent.
			mi.scheme = jsobject.optString("scheme");
			mi.passwordFlag = jsobject.optString("passwordflag");
			mi.jsDnsFlag = jsobject.optString("jsdnsflag");
			
			// The list is created only once the array is found, so a missing dnslist makes
			// getDnsList return null, not an empty list. An element that fails to read ends the
			// loop, and the elements added before it are kept.
			try{
				JSONArray jDnsList = jsobject.getJSONArray("dnslist");
				mi.dnsList = new ArrayList<String>();
				for(int i = 0; i < jDnsList.length(); i++){
					mi.dnsList.add(jDnsList.getString(i));
				}
			}catch(JSONException e){
				// dnslist is optional
			}
		}
		return mi;
	}
}
