/*
 * Fills its file list from the reply data when the base class hands it a Reader. Until parseData
 * runs, or when the reply has no file list, getFiles returns an empty list and never null.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.UploadFileinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.fileservice.multifile.upload: the stored files ("files") in the order sent.
 */
public class WorkGroupUploadResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private ArrayList<UploadFileinfo> files = new ArrayList<UploadFileinfo>();

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<UploadFileinfo> list = (List<UploadFileinfo>) reader.getListObjects("files", "file", UploadFileinfo.class);
		if (list != null) {
			// The list is copied into an ArrayList so getFiles keeps its ArrayList type whatever
			// List the reader returns.
			files = new ArrayList<UploadFileinfo>(list);
		}
	}

	public ArrayList<UploadFileinfo> getFiles() {
		return files;
	}
}
