package com.welmerex.mos.connect;

import java.util.Map;

/**
 * A request that also sends files; DefaultFhClient posts it as multipart form data.
 */
public interface UploadRequest<T extends FhContactResponse> extends FhContactRequest<T> {

	Map<String, FileItem> getFileParams();
}
