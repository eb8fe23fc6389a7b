package com.welmerex.mobileark.ui.widget.msg;

/**
 * One emoji of the input panel: the drawable that shows it and the text token ("[微笑]") that
 * stands for it in a message. The panel's delete key is an Emoji with an empty token.
 */
public class Emoji {

	private int id;
	private String txt;

	public Emoji(int id, String txt) {
		this.id = id;
		this.txt = txt;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
