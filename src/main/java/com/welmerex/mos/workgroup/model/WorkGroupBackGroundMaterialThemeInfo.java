/*
 * Holds one named theme of background pictures read from a server reply through the connect
 * Reader. The theme parser asks the reader for the "groupImgs" list with BgImage as the element
 * type. Each BgImage turns a relative picture path into a full url. Both parsers fill the object
 * in place and return it, so calls can be chained.
 */
package com.welmerex.mos.workgroup.model;

import android.text.TextUtils;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.net.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One theme of background pictures offered for circles and the personal page: its name and its
 * pictures.
 */
public class WorkGroupBackGroundMaterialThemeInfo implements Serializable {

	private static final long serialVersionUID = 8470919519212418803L;

	public String groupName;
	/**
	 * Starts empty, so callers can iterate even when a reply lacks "groupImgs".
	 */
	public List<BgImage> groupImgs = new ArrayList<BgImage>();

	/**
	 * One picture; imgPath is its full url.
	 */
	public static class BgImage implements Serializable {

		private static final long serialVersionUID = -2913950347566154361L;

		public String imgPath;

		public BgImage parseReader(Reader reader) {
			if (reader != null) {
				imgPath = WorkGroupPersoninfo.text(reader.getPrimitiveObject("imgPath"));
				// An empty or null path, or one starting with "http", is kept as it is. Otherwise
				// one leading slash is dropped before WGFILEURL is prefixed, so "/bg/a.jpg" and
				// "bg/a.jpg" both become WGFILEURL + "bg/a.jpg".
				if (!TextUtils.isEmpty(imgPath) && !imgPath.startsWith("http")) {
					imgPath = Constants.WGFILEURL + (imgPath.startsWith("/") ? imgPath.substring(1) : imgPath);
				}
			}
			return this;
		}
	}

	public WorkGroupBackGroundMaterialThemeInfo parseReader(Reader reader) throws ApiException {
		if (reader != null) {
			groupName = WorkGroupPersoninfo.text(reader.getPrimitiveObject("groupName"));
			List<BgImage> images = (List<BgImage>) reader.getListObjects("groupImgs", "img", BgImage.class);
			if (images != null) {
				groupImgs = images;
			}
		}
		return this;
	}
}
