package com.welmerex.rtc.service.store.impl;

import com.welmerex.imsdk.network.IMCommService;

/**
 * Keeps the IM connection alive, on the store's 2-second tick: a heartbeat after 30 seconds
 * without traffic, a new connection when no answer came for 90 seconds or the connection is
 * closed (retried after 2, 4, 8 ... up to 60 seconds), none after a kick-off. While the app is in
 * the background longer than the allowed time (0: no limit) the connection is closed, and it is
 * made again when the app comes back.
 */
class ConnectivityMng {

	private static final long HEARTBEAT_AFTER = 30 * 1000;
	private static final long DEAD_AFTER = 90 * 1000;
	private static final long MAX_RETRY_DELAY = 60 * 1000;

	private final IMStoreServiceImpl mImpl;

	private boolean mInBackground;
	private long mBackgroundSince;
	private int mMaxSecondsInBackground;
	private boolean mClosedForBackground;

	private long mNextReconnect;
	private long mRetryDelay = 2000;
	private long mConnectedAt;

	ConnectivityMng(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	private IMCommService comm() {
		return mImpl.mCommService;
	}

	void onTimer() {
		if (mImpl.mImNo == 0 || comm() == null || mImpl.mIsKickoff) {
			return;
		}
		long now = System.currentTimeMillis();
		if (mInBackground && mMaxSecondsInBackground > 0
				&& now - mBackgroundSince > mMaxSecondsInBackground * 1000L) {
			if (!mClosedForBackground) {
				mClosedForBackground = true;
				comm().logout();
			}
			return;
		}
		if (comm().isWebsocketConnected()) {
			long lastReceive = Math.max(comm().getLastReceiveMsgTimestamp(), mConnectedAt);
			long lastSend = comm().getLastSendMsgTimestamp();
			if (now - lastReceive > DEAD_AFTER) {
				reconnect(now);
			} else if (now - Math.max(lastReceive, lastSend) > HEARTBEAT_AFTER) {
				comm().sendHeartbeat();
			}
		} else if (!comm().isWebsocketConnecting() && now >= mNextReconnect) {
			reconnect(now);
		}
	}

	private void reconnect(long now) {
		mNextReconnect = now + mRetryDelay;
		mRetryDelay = Math.min(mRetryDelay * 2, MAX_RETRY_DELAY);
		mConnectedAt = now;
		comm().reConnect();
	}

	void onConnected() {
		mRetryDelay = 2000;
		mNextReconnect = 0;
		mConnectedAt = System.currentTimeMillis();
	}

	void onConnectionClosed() {
		if (mNextReconnect == 0) {
			mNextReconnect = System.currentTimeMillis() + mRetryDelay;
		}
	}

	void onReceiveHeartbeat() {
		mConnectedAt = System.currentTimeMillis();
	}

	void onAppBecomeForeground() {
		mInBackground = false;
		if (mClosedForBackground) {
			mClosedForBackground = false;
			mNextReconnect = 0;
			mRetryDelay = 2000;
		}
	}

	void onAppBecomeBackground() {
		mInBackground = true;
		mBackgroundSince = System.currentTimeMillis();
	}

	void setMaxSecondsInBackground(int seconds) {
		mMaxSecondsInBackground = seconds;
	}
}
