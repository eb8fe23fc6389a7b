/*
 * Holds one workspace carousel logo: id, image address and click action. All three are plain
 * strings with getters and setters, null until set.
 */
package com.welmerex.mobileark.model;

/**
 * 工作台轮播 logo：编号、图片地址和点击动作
 */
public class LogoInfo {

	private String logoId;
	private String logoImage;
	private String logoClick;

	public String getLogoId() {
		return logoId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public String getLogoClick() {
		return logoClick;
	}

	public void setLogoClick(String logoClick) {
		this.logoClick = logoClick;
	}
}
