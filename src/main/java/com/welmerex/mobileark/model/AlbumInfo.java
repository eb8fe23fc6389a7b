/*
 * Holds one photo album: a name, a photo count and the list of photos; it is Serializable with a
 * fixed serialVersionUID.
 */
package com.welmerex.mobileark.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册：名称、图片数和图片列表
 */
public class AlbumInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Set only through setCount; addPhoto does not change it, so it can differ from photos.size().
	 */
	private int count;
	private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<PhotoInfo> getPhotos() {
		return photos;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to either list show in both.
	 */
	public void setPhotos(ArrayList<PhotoInfo> photos) {
		this.photos = photos;
	}

	public void addPhoto(PhotoInfo photo) {
		photos.add(photo);
	}
}
