package com.welmerex.mobileark.ui.widget.msg;

/** One action of the input bar's "more" panel: its icon and its name. */
public class More {

	private int icon;
	private String name;

	public More(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
