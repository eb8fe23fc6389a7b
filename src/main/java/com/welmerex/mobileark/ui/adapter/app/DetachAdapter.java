package com.welmerex.mobileark.ui.adapter.app;

/**
 * An app list adapter that registers itself with the shared app managers. Its host calls
 * onDetach when it goes away, so that the managers drop the adapter and its context.
 */
public interface DetachAdapter {

	/**
	 * Unregisters the adapter from every manager it observes.
	 */
	void onDetach();
}
