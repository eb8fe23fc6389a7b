package com.welmerex.mobileark.ui.widget.msg;

/**
 * One built-in sticker of the huowa panel. img is its emoji code, which a sticker message
 * carries; the chat shows the drawable named code + "android".
 */
public class FhEmoji {

	private String img;
	private int resId;

	public FhEmoji(String img, int resId) {
		this.img = img;
		this.resId = resId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
