package com.welmerex.mos.workgroup.model;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;

/**
 * A file stored on the work circle file server: its path there (relative to
 * Constants.WGFILEURL), name and size.
 */
public class UploadFileinfo implements Serializable {

	private static final long serialVersionUID = 3591466320518722307L;

	public String path;
	public String name;
	public String size;

	public UploadFileinfo parseReader(Reader reader) {
		if (reader != null) {
			path = WorkGroupPersoninfo.text(reader.getPrimitiveObject("path"));
			name = WorkGroupPersoninfo.text(reader.getPrimitiveObject("name"));
			size = WorkGroupPersoninfo.text(reader.getPrimitiveObject("size"));
		}
		return this;
	}
}
