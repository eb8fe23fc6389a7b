package com.welmerex.common.components.httpclient;

/**
 * Told, during one call, how many bytes of the request body have been sent or of the response
 * body received so far.
 */
public interface TransferProcessListener {
	public void onTransferd(int transferedBytes);
}
