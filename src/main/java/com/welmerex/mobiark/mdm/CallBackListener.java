package com.welmerex.mobiark.mdm;

/**
 * Told when a device policy update has run: doAction when it starts its work, resultCode with
 * "0" for success and "1" for failure.
 */
public interface CallBackListener {

	void doAction();

	void resultCode(String resultCode);
}
