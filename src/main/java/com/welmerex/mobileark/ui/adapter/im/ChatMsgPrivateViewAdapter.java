package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.util.YuntxImUtil;

/**
 * Adapter of a private chat (burn after reading). Rows look as in any chat; while the chat is
 * shown, the private messages already read (received ones read here, own ones read by the peer)
 * are destroyed READ_TIME after the countdown starts, and the chat reloads.
 */
public class ChatMsgPrivateViewAdapter extends ChatMsgViewAdapter {

	/** How long a read private message stays on screen, in milliseconds. */
	public static final long READ_TIME = 30 * 1000;

	private final Context mAppContext;
	private final Handler mTimer = new Handler();
	private final Runnable mBurn = new Runnable() {
		@Override
		public void run() {
			ImMsgModify.deletePrivateHisMessage(1);
			YuntxImUtil.sendBroadCastRefresh(mAppContext);
		}
	};

	public ChatMsgPrivateViewAdapter(Context context, String naccountID,
			MessageChatActivity activity) {
		super(context, naccountID, activity);
		mAppContext = context.getApplicationContext();
	}

	/** (Re)starts the reading time of the messages read so far. */
	@Override
	public void startTimeCountDown() {
		mTimer.removeCallbacks(mBurn);
		mTimer.postDelayed(mBurn, READ_TIME);
	}

	/**
	 * Called when the chat pauses: besides the voice, the countdown stops; the chat destroys what
	 * was read as it pauses.
	 */
	@Override
	public void stopVoicePlay() {
		mTimer.removeCallbacks(mBurn);
		super.stopVoicePlay();
	}
}
