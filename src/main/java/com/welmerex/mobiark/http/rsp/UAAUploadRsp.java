package com.welmerex.mobiark.http.rsp;

/**
 * Reply to UAAUploadEvent, posted with what 1.
 */
public class UAAUploadRsp extends BaseResponse {

	public UAAUploadRsp() {
		msgno = 1;
	}
}
