/*
 * Describes a file attached to an article, read from either the connect Reader or a streamed
 * android JsonReader. Every field is kept as a string.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;

/**
 * A file attached to an article: id, name, size, its article, order and type.
 */
public class WorkGroupDocinfo implements Serializable {

	private static final long serialVersionUID = -7731090458122745812L;

	public String fileId;
	public String fileName;
	public String fileSize;
	public String articleId;
	public String sequ;
	public String type;

	public WorkGroupDocinfo parseReader(Reader reader) {
		if (reader != null) {
			// text keeps null as null and turns any other value into its String form, so a numeric
			// size such as 2048 is stored as "2048".
			fileId = WorkGroupPersoninfo.text(reader.getPrimitiveObject("fileId"));
			fileName = WorkGroupPersoninfo.text(reader.getPrimitiveObject("fileName"));
			fileSize = WorkGroupPersoninfo.text(reader.getPrimitiveObject("fileSize"));
			articleId = WorkGroupPersoninfo.text(reader.getPrimitiveObject("articleId"));
			sequ = WorkGroupPersoninfo.text(reader.getPrimitiveObject("sequ"));
			type = WorkGroupPersoninfo.text(reader.getPrimitiveObject("type"));
		}
		return this;
	}

	public WorkGroupDocinfo parseReader(JsonReader reader) throws Exception {
		if (reader != null) {
			// beginObject and the closing endObject consume the braces of this one object, so the
			// caller's reader is left just after it.
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				// Keys match regardless of case, so "FileId" is also read.
				if ("fileId".equalsIgnoreCase(key)) {
					// nextString also accepts a JSON number and returns its text, but it throws on
					// a JSON null. The exception then goes to the caller.
					fileId = reader.nextString();
				} else if ("fileName".equalsIgnoreCase(key)) {
					fileName = reader.nextString();
				} else if ("fileSize".equalsIgnoreCase(key)) {
					fileSize = reader.nextString();
				} else if ("articleId".equalsIgnoreCase(key)) {
					articleId = reader.nextString();
				} else if ("sequ".equalsIgnoreCase(key)) {
					sequ = reader.nextString();
				} else if ("type".equalsIgnoreCase(key)) {
					type = reader.nextString();
				} else {
					// Unknown keys must be skipped: without skipValue the next nextName call would
					// land on a value and throw.
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		return this;
	}
}
