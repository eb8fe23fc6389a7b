package com.welmerex.mos.workgroup.request;

import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.FileItem;
import com.welmerex.mos.connect.UploadRequest;
import com.welmerex.mos.workgroup.response.WorkGroupUploadResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads files to the work circle file service (method mapps.fileservice.multifile.upload), sent
 * as the form files "file0", "file1"... in the order given; paths of missing files are left out.
 */
public class WorkGroupUploadRequest extends WorkGroupRequest<WorkGroupUploadResponse> implements UploadRequest<WorkGroupUploadResponse> {

	private final Map<String, FileItem> files = new LinkedHashMap<String, FileItem>();

	public WorkGroupUploadRequest(List<String> paths) {
		super(Constants.METHOD_WG_MULTIFILESERVICE_FILE_UPLOAD, WorkGroupUploadResponse.class);
		int i = 0;
		for (String path : paths) {
			if (path != null && new File(path).isFile()) {
				files.put("file" + i, new FileItem(path));
				i++;
			}
		}
		put("count", files.size());
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return files;
	}
}
