package com.welmerex.mobileark.ui.adapter.im;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;

import com.welmerex.Logger.Log;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.util.BitmapCache;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.ChatPopup;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> implements SensorEventListener{

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	private static final int TYPE_AUDIO_LEFT = 0;

	private static final int TYPE_AUDIO_RIGHT = 1;

	private static final int TYPE_FILE_LEFT = 2;

	private static final int TYPE_FILE_RIGHT = 3;

	private static final int TYPE_IMAGE_LEFT = 4;

	private static final int TYPE_IMAGE_RIGHT = 5;

	private static final int TYPE_MAP_LEFT = 6;

	private static final int TYPE_MAP_RIGHT = 7;

	private static final int TYPE_TEXT_LEFT = 8;

	private static final int TYPE_TEXT_RIGHT = 9;

	private static final int TYPE_SHARE_LEFT = 10;
	
	private static final int TYPE_SHARE_RIGHT = 11;

	private static final int TYPE_GROUP = 12;

	/**
	 * Handler message code, not a view type. Sharing the value 3 with TYPE_FILE_RIGHT does not
	 * matter because they are used in different places.
	 */
	private static final int AUDIO_CHANGED = 3;

	private static final int TYPE_VIDEO_LEFT = 14;

	private static final int TYPE_VIDEO_RIGHT = 15;

	private static final int TYPE_BIGVIDEO_LEFT = 16;

	private static final int TYPE_BIGVIDEO_RIGHT = 17;

	private static final int TYPE_CLOUDFILE_LEFT = 18;

	private static final int TYPE_CLOUDFILE_RIGHT = 19;

	private static final int TYPE_ALLSHARE_LEFT = 20;

	private static final int TYPE_ALLSHARE_RIGHT = 21;

	private static final int TYPE_EMOJISELF_LEFT = 22;

	private static final int TYPE_EMOJISELF_RIGHT = 23;

	private static final int TYPE_EMOJIFH_LEFT = 24;

	private static final int TYPE_EMOJIFH_RIGHT = 25;

	private static final int TYPE_VOICECALL_LEFT = 26;

	private static final int TYPE_VOICECALL_RIGHT = 27;

	private static final int TYPE_VIDEOCALL_LEFT = 28;

	private static final int TYPE_VIDEOCALL_RIGHT = 29;

	private static final int TYPE_UNKNOW_LEFT = 30;

	private static final int TYPE_UNKNOW_RIGHT = 31;

	private static final int TYPE_REPLY_LEFT = 32;

	private static final int TYPE_REPLY_RIGHT = 33;

	private static final int TYPE_REVOKE_SELF = 34;

	/**
	 * Fills the 13 slot between TYPE_GROUP and TYPE_VIDEO_LEFT.
	 */
	private static final int TYPE_FILEDOWN_LEFT = 13;

	private Context context;
	private MessageChatActivity mActivity;
	private String groupId;

	/**
	 * Static cache keyed by IM account and shared by every instance of this adapter.
	 */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();

	/**
	 * Static player shared by all instances and used for proximity replays. It is reset before
	 * each new source.
	 */
	private static MediaPlayer mMediaPlayer1 = new MediaPlayer();
	public static AudioManager audioManager = null;

	private static SensorManager _sensorManager=null;

	/**
	 * Cleared by stopVoicePlay. While false, rePalyAudio returns at once.
	 */
	public static boolean isneedRePalay = true;

	/**
	 * Speaker state captured in initData. resetAudioMode puts it back.
	 */
	public static boolean isSpeakerphoneOn = false;

	public static HashMap<String, Boolean> isPlayVideo = new HashMap<String, Boolean>();

	public static HashMap<String, Boolean> isPlaying = new HashMap<String, Boolean>();

	private boolean isme = false;

	/**
	 * An empty string means nothing is playing. Completion, missing files and stopVoicePlay all
	 * reset it to "".
	 */
	private String mPlayingPath = "";

	private String mMineLoginName;

	public static final int IM_PHOTO_CHANGE = 9528;

	private List<YuntxBaseMsg> noticeDatas = new ArrayList<YuntxBaseMsg>();

	private int dataSize;

	private int mAudioMinWidth; // 语音消息框设置的最小宽度
	private int mAudioMaxWidth; // 语音消息框设置的最大宽度
	private int mImageWidth;

	private MessageChatPadFragment mFragment;

	private DisplayImageOptions mOptionsHead;

	private DisplayImageOptions mOptionsImage;

	private DisplayImageOptions mOptionsShareImage;

	private ImageLoader mImageLoader;

	private MediaController mMediaCtrl;

	private MediaPlayer mMediaPlayer;

	private ClipboardManager mClipboardManager;

	private ChatPopup mChatPopup;

	private HashMap<String, SpannableString> mEmojiTextMap;

	private String mGroupId;

	public static Long lastNoticetime = 0l;
	public static boolean isLastOtherNotice = false;
	private float f_proximiny ;
	private Sensor mProximiny=null;
	public BitmapCache mBitmapCache;
	private ViewHolder reViewHolder = null;

	private volatile HashMap<String, AnimationDrawable> mAudioAnimMap;

	// Receives contact details looked up online and caches them for both adapters
	Handler mPersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1111:
					new EnterDetailInfo();
					new ArrayList<EnterDetailInfo>();
					ArrayList<EnterDetailInfo> persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
					if (persioninfos != null) {
						for (int i = 0; i < persioninfos.size(); i++) {
							EnterDetailInfo personDetailInfo = persioninfos.get(i);
							persondetail.put(personDetailInfo.im_account, personDetailInfo);
							// Results go into both this adapter's static cache and
							// ImMessageListAdapter's, then the list is redrawn.
							ImMessageListAdapter.persondetail.put(personDetailInfo.im_account, personDetailInfo);
						}
						notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		}
	};

	public ChatMsgViewAdapter(Context context, MessageChatPadFragment fragment, String groupId) {
		super(context);
		initData(context, fragment, groupId);
	}

	public ChatMsgViewAdapter(Context context, MessageChatPadFragment fragment,
			List<YuntxBaseMsg> data, String groupId) {
		super(context, data);
		initData(context, fragment, groupId);
	}

	public ChatMsgViewAdapter(Context context, String naccountID, MessageChatActivity mMessageChatActivity1){
		super(context);
		mBitmapCache = new BitmapCache(context);
		// context must be set before initData() runs, because it reads the audio and sensor
		// services from it.
		this.context = context;
		this.mActivity = mMessageChatActivity1;
		this.mInflater = LayoutInflater.from(context);
		groupId = naccountID;
		initData();
		initData(this.context, null, naccountID);
		// Creates audioHandler, which onSensorChanged posts to.
		initHandler();
	}

	private void initHandler() {
		audioHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case AUDIO_CHANGED:
						rePalyAudio();
						break;

					default:
						break;
				}
			}

		};

	}
	private void initData() {
		context.getResources().getDisplayMetrics();

		 // Taken from the application context, so the audio manager is not tied to this activity.
		 audioManager=(AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		 isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		 _sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		 mProximiny=_sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	@Override
	public void addData(List<YuntxBaseMsg> mNotices){
		if (mNotices != null && mNotices.size() > 0) {
			addallEnterDetailInfo(mNotices);
		}
	}

	private void addallEnterDetailInfo(final List<YuntxBaseMsg> mNotices) {
		int mNoticesSize = mNotices.size();
		List<EnterDetailInfo> personDetailInfoList = new ArrayList<EnterDetailInfo>();
		if (GlobalConfig.mdatatypeisonline) {
			String accountlistString = "";
			for (int i = 0; i < mNoticesSize; i++) {
				YuntxBaseMsg messageinfo = mNotices.get(i);
				String imc = messageinfo.getFrom();
				// A sender is queued for lookup unless it is already in the list, or is cached
				// with a photo value other than the 无此人 marker.
				if (!accountlistString.contains(imc)) {
					 if (persondetail.containsKey(imc)
							&& !"无此人".equals(persondetail.get(imc).mPhoto)) {
					 }else {
						 accountlistString = accountlistString + imc + ",";
					 }
				}

			}
			if ( !StringUtils.areNotEmpty(accountlistString) || (accountlistString.length() <= 0) ) {

			}else {
				// Drops the trailing comma, so "a,b," becomes "a,b".
				accountlistString = accountlistString.substring(0,
						accountlistString.length() - 1);
				EnterDetailInfo mEnterDetailInfo = new EnterDetailInfo();
				// mPersionHandler is handed to the lookup, and the handler accepts message 1111
				// carrying an ArrayList of details.
				personDetailInfoList = ContactFrameworkManager.getContactInstance()
						.getMembersByIMAccounts_OnLinetype(accountlistString,
								Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(),mPersionHandler);
				if (personDetailInfoList != null && personDetailInfoList.size() > 0) {
					for (int i = 0; i < personDetailInfoList.size(); i++) {
						EnterDetailInfo personDetailInfo = personDetailInfoList.get(i);
						String imacount = personDetailInfo.im_account;
						persondetail.put(imacount, personDetailInfo);
					}
				}
			}
		} else {
			ArrayList<String> accountList = new ArrayList<String>();
			for (int i = 0; i < mNoticesSize; i++) {
				YuntxBaseMsg messageinfo = mNotices.get(i);
				int msgtype = messageinfo.getMessagebodytype();
				// The offline branch only looks up senders of body type 0 messages. The online
				// branch looks up every sender.
				if (msgtype == 0) {
					String imc = messageinfo.getFrom();
					if (!accountList.contains(imc)) {
						if (persondetail.containsKey(imc)&& !"无此人".equals(persondetail.get(imc).mPhoto)) {
						}else {
							accountList.add(imc);
						}
					}
				}
			}
			if (accountList != null && accountList.size() > 0) {
				EnterDetailInfo mEnterDetailInfo = new EnterDetailInfo();
				personDetailInfoList = ContactFrameworkManager.getContactInstance()
						.getMembersByIMAccountsUNControl(accountList);
				if (personDetailInfoList != null && personDetailInfoList.size() > 0) {
					for (int i = 0; i < personDetailInfoList.size(); i++) {
						EnterDetailInfo personDetailInfo = personDetailInfoList.get(i);
						String imacount = personDetailInfo.im_account;
						persondetail.put(imacount, personDetailInfo);
					}
				}
			}
		}
		// The contact cache is filled before the messages are added, so rows for these senders can
		// find their details.
		nofity(false);
		addAll(mNotices);
		// Snapshot of the list size taken after the add. Both getItemPositionById overloads rely
		// on it.
		dataSize=noticeDatas.size();
	}
	@Override
	public void clearData() {
		if (noticeDatas != null) {
			noticeDatas.clear();
		}
	}

	public int getScreenWidthSzie(Context context) {
		// Falls back to 400 px when there is no context.
		int screenWidth = 400;
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * Rounds to the nearest dip. For example, 301 px at density 2.0 gives 150.5 + 0.5, which is
	 * 151.
	 */
	private int px2dip(float pxValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static Bitmap getLoacalBitmap(String src) {
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(src);
			fis.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at 1/8 of each side, so a 4000x3000 file yields 500x375.
		opt.inSampleSize = 8;
		return BitmapFactory.decodeFile(src, opt);

}

	/**
	 * Finds the MediaStore row whose _data equals the path and returns its MINI_KIND thumbnail. It
	 * returns null when the query gives no cursor or no rows.
	 */
	public static Bitmap getImageThumbnail(Context context, String imagePath) {
     	Bitmap bitmap = null;
     	ContentResolver cr = context.getContentResolver();
		String[] projection = {MediaStore.Images.ImageColumns.DATA,MediaStore.Images.Media._ID };
		String imageorderby="_data";
		String imagewhere = imageorderby+" = ?";
		Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, imagewhere,
				new String[]{String.valueOf(imagePath)}, null);
		 if(imageCursor!=null){
			 if(imageCursor.getCount() != 0){
				 int _id=0;
				 if(imageCursor.moveToFirst()){
					 int _idColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					 int image_pathColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					 // When several rows match, the last row's id wins.
					 do {
						 _id=imageCursor.getInt(_idColumn);
						 imageCursor.getString(image_pathColumn);
					 } while(imageCursor.moveToNext());
				 }
				 imageCursor.close();
				 BitmapFactory.Options options = new BitmapFactory.Options();
				 options.inDither = false;
				 // RGB_565 needs 2 bytes per pixel, half of ARGB_8888.
				 options.inPreferredConfig = Bitmap.Config.RGB_565;
				 bitmap = MediaStore.Images.Thumbnails
						 .getThumbnail(cr, _id, MediaStore.Images.Thumbnails.MINI_KIND, options);
			 }
		 }

		return bitmap;

	}

	@Override
	public int getItemPositionById(String id,float progress) {
		for (int i = 0; i < noticeDatas.size(); i++) {
			YuntxBaseMsg notice = noticeDatas.get(i);
			if (notice.getMessageid() == null) {
				continue;
			}
			if (id.equals(notice.getMessageid())) {
				notice.setProgress(progress);
				// Positions count back from the end of the list. With dataSize 10, a match at
				// index 3 gives 7. A miss, or a null message id, is skipped, and a miss returns 0.
				return dataSize-i;
			}
		}
		return 0;
	}
	@Override
	public int getItemPositionById(String id) {
		for (int i = 0; i < noticeDatas.size(); i++) {
			YuntxBaseMsg notice = noticeDatas.get(i);
			if (notice.getMessageid() == null) {
				continue;
			}
			if (id.equals(notice.getMessageid())) {
				return dataSize-i;
			}
		}
		return 0;
	}
	@Override
	public YuntxBaseMsg getItemById(String id) {
		for (int i = 0; i < noticeDatas.size(); i++) {
			YuntxBaseMsg notice = noticeDatas.get(i);
			if(notice.getMessageid()==null)
				continue;
			if (id.equals(notice.getMessageid())) {
				return notice;
			}
		}
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		f_proximiny=sensorEvent.values[0];
		// A reading equal to the sensor's maximum range, or exactly 9.0, takes the speaker branch.
		// Any other value is handled as something close by and moves playback to the earpiece.
		if(f_proximiny==mProximiny.getMaximumRange() || f_proximiny==9.0){
			// With the "earphonemodel_tb" preference at its default "false" the speaker is turned
			// on. Otherwise sound stays on the earpiece even when nothing is near.
			if ("false".equals
					(ActivityUtil.getPreference
					(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {
				audioManager.setSpeakerphoneOn(true);
			}else{
				audioManager.setSpeakerphoneOn(false);
			}
		}else{
			// Switches to the earpiece in communication mode, stops whatever is playing, then
			// posts AUDIO_CHANGED so rePalyAudio starts the same file again on the new route.
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			stopAllAudio();
			Message msg = new Message();
			msg.what = AUDIO_CHANGED;

			// Waits 650 ms before replaying, or 0 ms when the earphone preference is "true", since
			// that mode is already on the earpiece.
			int delayTime = 650;
			if ("true".equals
					(ActivityUtil.getPreference
							(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {
				delayTime = 0 ;
			}

			audioHandler.sendMessageDelayed(msg,delayTime);
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

	public void registerSensor(){
		_sensorManager.registerListener(this,mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	public void cancleSensor(){
		if(_sensorManager!=null)
			_sensorManager.unregisterListener(this);
		abandonAudioFocus();
	}

	/**
	 * Restores normal mode and the saved speaker state, unregisters the proximity listener and
	 * gives up audio focus.
	 */
	public void resetAudioMode() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		cancleSensor();
	}
	private Handler audioHandler;
	private void rePalyAudio(){
		// Nothing to replay when replay is disabled or no path is recorded.
		if(!isneedRePalay ||mPlayingPath.length() == 0 ){
			return;
		}
		if (reViewHolder == null){
			mPlayingPath = "";
			return;
		}
		final boolean isMine = isme;
		final View playView = reViewHolder.getView(R.id.v_message_play);

		Log.d("YunyinAdapterOnclick1", "--"+mPlayingPath);
		stopVoicePlayAnim(mPlayingPath);
		final String path = mPlayingPath;
		File file = new File(path);
		if (!file.exists()) {
			mPlayingPath = "";
			return;
		}
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			if (mMediaPlayer1.isPlaying()) {
				mMediaPlayer1.stop();
			}
			File file2 = new File(path);
			if(!file2.exists()){
				mPlayingPath = "";
				return;
			}
			playView
					.setBackgroundResource(isMine ? R.anim.mobark_tt_voice_play_mine
							: R.anim.mobark_tt_voice_play_other);
			final AnimationDrawable animationDrawable = (AnimationDrawable) playView
					.getBackground();
			// Keyed by path so stopVoicePlayAnim and the completion callback can find this
			// animation.
			mAudioAnimMap.put(path, animationDrawable);
			animationDrawable.start();

			// reset returns the player to idle, the only state in which setDataSource is accepted.
			mMediaPlayer1.reset();
			mMediaPlayer1.setDataSource(path);
			mMediaPlayer1.prepare();
			mMediaPlayer1.start();
			mMediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayingPath = "";
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						animationDrawable.selectDrawable(0);
						stopVoicePlayAnim(path);
						mAudioAnimMap.remove(path);
						resetAudioMode();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void stopAllAudio() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (mMediaPlayer1.isPlaying()) {
			mMediaPlayer1.stop();
		}
	}

	@Override
	public void stopVoicePlay() {
		isneedRePalay = false;
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (mMediaPlayer1.isPlaying()) {
			mMediaPlayer1.stop();
		}
		stopVoicePlayAnim(mPlayingPath);
		mPlayingPath = "";
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		// Besides repeating the mode and speaker restore, this also unregisters the sensor and
		// abandons audio focus.
		resetAudioMode();
	}

	/**
	 * With the earphone preference on, playback starts on the earpiece in communication mode.
	 */
	private void initAudioModel() {
		if ("true".equals
				(ActivityUtil.getPreference
						(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	private void requestAudioFocus(){
		if (audioManager != null) {
			// Requested with no listener, so focus changes are not reported back.
			// abandonAudioFocus(null) releases it.
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		}
	}
	private void abandonAudioFocus(){
		if (audioManager != null) {
			audioManager.abandonAudioFocus(null);
		}
	}
}
