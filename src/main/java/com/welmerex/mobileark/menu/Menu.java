package com.welmerex.mobileark.menu;

import java.util.ArrayList;

/**
 * One page of the main screen's bottom bar. The client knows each kind of page (its type) from
 * the local menu list (MenuParser); the server grants the pages a user sees, in their order and
 * with their titles and settings (login "pageparams", see MenuUtil).
 */
public class Menu {
	private String id;
	private String type;
	/** Text of the bottom bar button. */
	private String title;
	/** Title of the page's top bar; a drawable name in headIcon shows an image instead. */
	private String headTitle;
	private String headIcon = "";
	/** Drawable names of the button, normal and selected. */
	private String icon;
	private String iconOn;
	/** The Fragment (a page inside the main screen) or Activity class that shows the page. */
	private String classPhone;
	/** The page's own parameter: the address of an H5 page, the app id of a third-party app. */
	private String param;
	private String scheme;
	private String passwordFlag;
	private String jsDnsFlag;
	private ArrayList<String> dnsList;
	private boolean titleHide;
	/** True when the page is shown inside the main screen, false when it opens on its own. */
	private boolean in;
	/** True for the page shown first. */
	private boolean selected;

	public Menu() {
	}

	/** A copy, so that a granted page never changes the local list it was built from. */
	public Menu(Menu other) {
		id = other.id;
		type = other.type;
		title = other.title;
		headTitle = other.headTitle;
		headIcon = other.headIcon;
		icon = other.icon;
		iconOn = other.iconOn;
		classPhone = other.classPhone;
		param = other.param;
		scheme = other.scheme;
		passwordFlag = other.passwordFlag;
		jsDnsFlag = other.jsDnsFlag;
		dnsList = other.dnsList;
		titleHide = other.titleHide;
		in = other.in;
		selected = other.selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadTitle() {
		return headTitle;
	}

	public void setHeadTitle(String headTitle) {
		this.headTitle = headTitle;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconOn() {
		return iconOn;
	}

	public void setIconOn(String iconOn) {
		this.iconOn = iconOn;
	}

	public String getClassPhone() {
		return classPhone;
	}

	public void setClassPhone(String classPhone) {
		this.classPhone = classPhone;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getPasswordFlag() {
		return passwordFlag;
	}

	public void setPasswordFlag(String passwordFlag) {
		this.passwordFlag = passwordFlag;
	}

	public String getJsDnsFlag() {
		return jsDnsFlag;
	}

	public void setJsDnsFlag(String jsDnsFlag) {
		this.jsDnsFlag = jsDnsFlag;
	}

	public ArrayList<String> getDnsList() {
		return dnsList;
	}

	public void setDnsList(ArrayList<String> dnsList) {
		this.dnsList = dnsList;
	}

	public boolean isTitleHide() {
		return titleHide;
	}

	public void setTitleHide(boolean titleHide) {
		this.titleHide = titleHide;
	}

	public boolean isIn() {
		return in;
	}

	public void setIn(boolean in) {
		this.in = in;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** An H5 page shown in Html5Fragment. */
	public boolean isHtml5() {
		return "html5".equals(type);
	}

	/** An installed third-party app, opened by its app id and scheme. */
	public boolean isThird() {
		return "nativeapp".equals(type);
	}

	/** An app of the Sprite engine. */
	public boolean isSprite() {
		return "spriteapp".equals(type);
	}
}
