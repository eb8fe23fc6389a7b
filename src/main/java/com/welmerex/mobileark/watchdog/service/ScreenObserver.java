/*
 * Relays screen on and off to one listener. It first registers a receiver for the screen-on and
 * screen-off broadcasts on the context given at construction, then reads the power state once, and
 * after that each broadcast calls the listener. The mRegistered flag makes registering and
 * unregistering happen at most once per cycle. Stopping keeps the listener, but no broadcasts
 * reach it afterwards.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

/**
 * Tells its listener when the screen goes on or off. observerScreenStateUpdate reports the
 * current state at once (on when the screen is interactive), then every change until
 * stopScreenStateUpdate.
 */
public class ScreenObserver {
	private final Context mContext;
	private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
	private observerScreenStateUpdateListener mScreenStateListener;
	/**
	 * True only between registerReceiver and stopScreenStateUpdate, so a second observe call does
	 * not register the same receiver twice.
	 */
	private boolean mRegistered;

	public interface observerScreenStateUpdateListener {
		void onScreenOn();

		void onScreenOff();
	}

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void observerScreenStateUpdate(observerScreenStateUpdateListener listener) {
		mScreenStateListener = listener;
		// The receiver is registered before the state is read, so a change that comes just after
		// the read still arrives as a broadcast.
		startScreenBroadcastReceiver();
		firstGetScreenState();
	}

	public void stopScreenStateUpdate() {
		if (mRegistered) {
			// The flag is cleared before unregistering, so even when the call throws, the next
			// observe call registers again.
			mRegistered = false;
			try {
				mContext.unregisterReceiver(mScreenReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered
			}
		}
	}

	private void firstGetScreenState() {
		PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (mScreenStateListener == null) {
			return;
		}
		// Without a PowerManager the screen counts as on. API 20 and up use isInteractive and
		// older versions use isScreenOn.
		boolean on = manager == null || (Build.VERSION.SDK_INT >= 20 ? manager.isInteractive() : manager.isScreenOn());
		if (on) {
			mScreenStateListener.onScreenOn();
		} else {
			mScreenStateListener.onScreenOff();
		}
	}

	private void startScreenBroadcastReceiver() {
		if (mRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
		mRegistered = true;
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mScreenStateListener == null) {
				return;
			}
			// The filter lets only these two actions through; any other action would be ignored.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mScreenStateListener.onScreenOff();
			}
		}
	}
}
