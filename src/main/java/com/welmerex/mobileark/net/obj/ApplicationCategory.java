/*
 * Serializable holder for one application category with plain getters and setters.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 应用分类：分类名、应用数量和分类图标地址
 */
public class ApplicationCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appcategory;
	/**
	 * An int, so it reads 0 when never set rather than null.
	 */
	private int filenumber;
	private String artworkrul;

	public String getAppcategory() {
		return appcategory;
	}

	public void setAppcategory(String appcategory) {
		this.appcategory = appcategory;
	}

	public int getFilenumber() {
		return filenumber;
	}

	public void setFilenumber(int filenumber) {
		this.filenumber = filenumber;
	}

	/**
	 * Returns the icon address under the field's own name; it is null when never set.
	 */
	public String getArtworkrul() {
		return artworkrul;
	}

	public void setArtworkrul(String artworkrul) {
		this.artworkrul = artworkrul;
	}
}
