package com.welmerex.mobiark.mdm;

/**
 * Told when the management server orders the app's data wiped: doSomething for the user data,
 * doclearIncludeSetting for the user data and the settings.
 */
public interface OutCallbackListener {

	void doSomething();

	void doclearIncludeSetting();
}
