/*
 * Reads the themes of background pictures offered by the server into a BackGroundMaterialInfo that
 * is created with the response. The list replaces the empty default only when the reply has one.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupBackGroundMaterialThemeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.wg.bg.images: the background pictures offered, by theme ("themes").
 */
public class GroupBackgroundMaterialResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Final: parseData only swaps the list inside it, so a reference obtained earlier sees the
	 * parsed themes.
	 */
	private final BackGroundMaterialInfo material = new BackGroundMaterialInfo();

	@Override
	protected void parseData(Reader reader) throws Exception {
		// The themes come under "themes" with items named "theme"; each item is a
		// WorkGroupBackGroundMaterialThemeInfo.
		List<WorkGroupBackGroundMaterialThemeInfo> list = (List<WorkGroupBackGroundMaterialThemeInfo>) reader.getListObjects(
				"themes", "theme", WorkGroupBackGroundMaterialThemeInfo.class);
		if (list != null) {
			material.wgBgImages = list;
		}
	}

	public BackGroundMaterialInfo getWorkGroupBackGroundMaterialInf() {
		return material;
	}

	/**
	 * The themes of background pictures.
	 */
	public static class BackGroundMaterialInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Starts empty, so a reply without themes still gives an iterable list.
		 */
		public List<WorkGroupBackGroundMaterialThemeInfo> wgBgImages = new ArrayList<WorkGroupBackGroundMaterialThemeInfo>();
	}
}
