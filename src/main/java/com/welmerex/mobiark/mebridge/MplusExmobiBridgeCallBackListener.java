package com.welmerex.mobiark.mebridge;

/**
 * Receives the answer of a call made through the app/ExMobi bridge.
 */
public interface MplusExmobiBridgeCallBackListener {

	void callback(String callbackinfo);
}
