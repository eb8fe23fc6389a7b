/*
 * Turns a list of YuntxBaseMsg chat messages into list rows, counting row positions from the end
 * of mData, so row 0 shows the last stored message. getItemViewType picks one of 35 row kinds from
 * the sender and the body type, and getItemLayoutIdByItemViewType maps that kind to a layout.
 * convert then calls the matching bind method and fills the parts every row shares: time, tip,
 * head, name, multi-select box and highlight. Sender details are cached in the static persondetail
 * map, filled from local contacts or from online queries whose Handler replies redraw the list.
 * Voice clips play through two MediaPlayers, with the proximity sensor replaying the current clip
 * through audioHandler, and long presses drive the one shared ChatPopup.
 */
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
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mcm.DocBiz;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mediaselector.ui.VideoPreviewActivity;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.IMEnlargeActivity;
import com.welmerex.mobileark.ui.activity.im.ImTransVoiceToTextActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.navigation.Navigator;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.MyURLSpan;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;
import com.welmerex.wx.mediacenter.ffmpeg.FFMpegAgent;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifImageView;

/**
 * 
 * ChatMsgViewAdapter class 聊天界面的消息适配器
 * 
 * Chat message list adapter. Each inner listener captures one message and its ViewHolder when the
 * row is bound. The long-click listeners install a new CommonOnItemOnClickListener on the shared
 * mChatPopup before showing it, so a popup item always acts on the message that was last
 * long-pressed.
 *
 * @description: 聊天会话消息列表的适配器
 *
 * Binds the right- and left-aligned chat rows for shares, videos and emojis. Views come from a
 * recycled ViewHolder, so each bind must set every visibility and image it relies on, or the
 * previous row's state shows through.
 *
 * Chat list adapter that binds each message kind into its row and plays voice clips, keeping at
 * most one clip's animation tied to the row now showing that clip.
 *
 * Every handler first calls isNotSupportClick with the message and view holder it was bound
 * with, doing nothing when it returns true.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> implements SensorEventListener{

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	/**
	 * Row kinds returned by getItemViewType. LEFT kinds are drawn as received messages and RIGHT
	 * kinds as sent ones. Each value must stay distinct and below getViewTypeCount() (35), because
	 * the list files its recycled views by this number.
	 */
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
	 * Message code for audioHandler, not a row kind. It has the same value, 3, as TYPE_FILE_RIGHT
	 * without conflict, because each value is only read by its own switch.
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
	 * Fills the gap at 13 in the numbering. It is the left row for text whose userdata carries
	 * file-download data; it uses the header layout, and convert draws it as a plain tip.
	 */
	private static final int TYPE_FILEDOWN_LEFT = 13;

	/**
	 * Set only by the constructor that takes a MessageChatActivity. It is used to start activities
	 * and by initData() to fetch the audio and sensor services.
	 */
	private Context context;
	/**
	 * convert and isNotSupportClick read mActivity.isMoreChose on each bind and click, so the
	 * adapter needs the constructor that sets this field.
	 */
	private MessageChatActivity mActivity;
	/**
	 * Decides the fromchat flag in OnHeadClickListener; mGroupId holds the same id for every other
	 * check in the adapter.
	 */
	private String groupId;

	/**
	 * persondetail缓存列表 查询的个人信息增量更新
	 * Static, so one cache keyed by IM account (the value of getFrom()) is shared by all adapter
	 * instances. Lookups that miss here make the online head click and the long-click mention do
	 * nothing.
	 */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();

	/**
	 * Static, so every adapter instance shares it. Only rePalyAudio plays through it, while first
	 * playback uses mMediaPlayer, and both players are stopped before a new clip starts.
	 */
	private static MediaPlayer mMediaPlayer1 = new MediaPlayer();
	/**
	 * Static; assigned by initData(). It is used to switch between speaker and earpiece and to
	 * take and release audio focus.
	 */
	public static AudioManager audioManager = null;

	private static SensorManager _sensorManager=null;

	/**
	 * Gate for rePalyAudio. stopVoicePlay clears it, so an AUDIO_CHANGED message already in the
	 * queue does not restart a clip the user stopped.
	 */
	public static boolean isneedRePalay = true;

	/**
	 * Speaker state captured when the adapter was built; resetAudioMode and stopVoicePlay restore
	 * it after a clip.
	 */
	public static boolean isSpeakerphoneOn = false;

	/**
	 * Keyed by message id. bindVideoLeft shows the play button for a received video in state 2
	 * only when this map holds true for its id.
	 */
	public static HashMap<String, Boolean> isPlayVideo = new HashMap<String, Boolean>();

	/**
	 * Keyed by message id; bindVideoLeft reads it only for its log line.
	 */
	public static HashMap<String, Boolean> isPlaying = new HashMap<String, Boolean>();

	/**
	 * Side of the clip tapped last. rePalyAudio uses it to pick the "mine" or "other" play
	 * animation.
	 */
	private boolean isme = false;

	/**
	 * Local path of the clip now playing, where "" means none. handleAudioPlay compares it with a
	 * row's path to move the animation onto that row and to make a second tap stop the clip.
	 */
	private String mPlayingPath = "";

	private String mMineLoginName;

	/**
	 * Request code for PersonalInfoActivity when it is started from a head tap in online mode.
	 */
	public static final int IM_PHOTO_CHANGE = 9528;

	/**
	 * Copy of mData taken after each addData. The id lookups scan this copy, which is why
	 * clearData empties both lists.
	 */
	private List<YuntxBaseMsg> noticeDatas = new ArrayList<YuntxBaseMsg>();

	/**
	 * Size of noticeDatas at the last addData; getItemPositionById computes its results from this
	 * value.
	 */
	private int dataSize;

	/**
	 * Filled from the screen width in initData(...); getAudioBlockSize interpolates voice bubble
	 * widths between these two bounds.
	 */
	private int mAudioMinWidth; // 语音消息框设置的最小宽度
	private int mAudioMaxWidth; // 语音消息框设置的最大宽度
	/**
	 * Maximum side length in pixels for image, video, emoji and map previews; initData(...)
	 * derives it from the screen width.
	 */
	private int mImageWidth;

	private MessageChatPadFragment mFragment;

	private DisplayImageOptions mOptionsHead;

	private DisplayImageOptions mOptionsImage;

	private DisplayImageOptions mOptionsShareImage;

	private ImageLoader mImageLoader;

	private MediaController mMediaCtrl;

	/**
	 * Plays a clip on the first tap; rePalyAudio uses the static mMediaPlayer1 instead.
	 */
	private MediaPlayer mMediaPlayer;

	private ClipboardManager mClipboardManager;

	/**
	 * One popup per adapter, shared by every row. Each long press installs a new
	 * CommonOnItemOnClickListener before showing it.
	 */
	private ChatPopup mChatPopup;

	/**
	 * Emoji-converted text cached by message id, so bindText converts a message's text once
	 * however often the row is rebound.
	 */
	private HashMap<String, SpannableString> mEmojiTextMap;

	private String mGroupId;

	/**
	 * Static values that getItemViewType rewrites on every call, from the message at index 0 of
	 * mData.
	 */
	public static Long lastNoticetime = 0l;
	public static boolean isLastOtherNotice = false;
	private float f_proximiny ;
	private Sensor mProximiny=null;
	public BitmapCache mBitmapCache;
	/**
	 * Holder of the row whose clip is playing or was tapped last. rePalyAudio draws the animation
	 * into this holder, and handleAudioPlay moves it when the clip's row is bound to another
	 * holder.
	 */
	private ViewHolder reViewHolder = null;

	/**
	 * Maps a clip path to its running play animation, so stopVoicePlayAnim can stop the animation
	 * that belongs to a given clip.
	 */
	private volatile HashMap<String, AnimationDrawable> mAudioAnimMap;

	// Receives contact details looked up online and caches them for both adapters
	Handler mPersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only ONLINE_IMMEMBER_OK is handled, and msg.obj is cast to a list of
			// EnterDetailInfo. A null list leaves both caches and the list untouched; otherwise
			// each entry is stored under its im_account and the rows are redrawn.
			switch (msg.what) {
				case Constants.ONLINE_IMMEMBER_OK:
					new EnterDetailInfo();
					new ArrayList<EnterDetailInfo>();
					ArrayList<EnterDetailInfo> persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
					if (persioninfos != null) {
						for (int i = 0; i < persioninfos.size(); i++) {
							EnterDetailInfo personDetailInfo = persioninfos.get(i);
							persondetail.put(personDetailInfo.im_account, personDetailInfo);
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

	/**
	 * Sets up image options, sizing and the popup through initData(...) only. mActivity, context,
	 * mBitmapCache, the audio and sensor services and audioHandler stay null here; the binders,
	 * click handlers and sensor path use them, and only the MessageChatActivity constructor sets
	 * them.
	 */
	public ChatMsgViewAdapter(Context context, MessageChatPadFragment fragment, String groupId) {
		super(context);
		initData(context, fragment, groupId);
	}

	public ChatMsgViewAdapter(Context context, MessageChatPadFragment fragment,
			List<YuntxBaseMsg> data, String groupId) {
		super(context, data);
		initData(context, fragment, groupId);
	}

	/**
	 * Order matters: context must be assigned before initData() reads it to fetch the audio and
	 * sensor services, and initHandler() creates the audioHandler that onSensorChanged posts to.
	 * naccountID becomes both groupId and mGroupId; an empty value turns on read marks and hides
	 * sender names.
	 */
	public ChatMsgViewAdapter(Context context, String naccountID, MessageChatActivity messageChatActivity){
		super(context);
		mBitmapCache = new BitmapCache(context);
		this.context = context;
		this.mActivity = messageChatActivity;
		this.mInflater = LayoutInflater.from(context);
		groupId = naccountID;
		initData();
		initData(this.context, null, naccountID);
		initHandler();
	}

	/**
	 * audioHandler runs the delayed AUDIO_CHANGED message from onSensorChanged as a replay, on the
	 * thread that created the handler.
	 */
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
	/**
	 * Records the speaker state that resetAudioMode later restores, and looks up the default
	 * proximity sensor that registerSensor listens to.
	 */
	private void initData() {
		context.getResources().getDisplayMetrics();

		 audioManager=(AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		 isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		 _sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		 mProximiny=_sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	/**
	 * A null or empty batch is ignored entirely, so nothing is appended and noticeDatas is not
	 * rebuilt.
	 */
	@Override
	public void addData(List<YuntxBaseMsg> mNotices){
		if (mNotices != null && mNotices.size() > 0) {
			addallEnterDetailInfo(mNotices);
		}
	}

	/**
	 * Caches sender details for a new batch before appending it. An account is queried again only
	 * when it is absent from persondetail or cached with the not-found marker in mPhoto. Online
	 * (GlobalConfig.mdatatypeisonline), all accounts go out in one comma-joined query; its
	 * immediate result is cached here and a later reply arrives through mPersionHandler. Offline,
	 * the local contact store is read.
	 */
	private void addallEnterDetailInfo(final List<YuntxBaseMsg> mNotices) {
		int mNoticesSize = mNotices.size();
		List<EnterDetailInfo> personDetailInfoList = new ArrayList<EnterDetailInfo>();
		if (GlobalConfig.mdatatypeisonline) {
			String accountlistString = "";
			for (int i = 0; i < mNoticesSize; i++) {
				YuntxBaseMsg messageinfo = mNotices.get(i);
				String imc = messageinfo.getFrom();
				// An account that is already in the comma-joined string is not added a second
				// time.
				if (!accountlistString.contains(imc)) {
					 if (persondetail.containsKey(imc)
							&& !"无此人".equals(persondetail.get(imc).mPhoto)) {
					 }else {
						 accountlistString = accountlistString + imc + ",";
					 }
				}

			}
			// Nothing is queried when every sender is already cached. Otherwise the trailing comma
			// is cut off, so "a,b," becomes "a,b".
			if ( !StringUtils.areNotEmpty(accountlistString) || (accountlistString.length() <= 0) ) {

			}else {
				accountlistString = accountlistString.substring(0,
						accountlistString.length() - 1);
				EnterDetailInfo mEnterDetailInfo = new EnterDetailInfo();
				// The second argument is the user's own account joined to the enterprise id with
				// "@". Results that arrive later are delivered to mPersionHandler.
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
				// Offline, only messages whose body type is 0 contribute sender accounts to the
				// lookup.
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
		// The batch is appended only after the lookups, so its first bind already finds cached
		// details. noticeDatas is then rebuilt as a snapshot of all of mData, and dataSize is its
		// size.
		nofity(false);
		addAll(mNotices);
		noticeDatas.clear();
		noticeDatas.addAll(mData);
		dataSize=noticeDatas.size();
	}
	/**
	 * Empties both the row data and the id-lookup copy, so the position and id lookups cannot
	 * return removed messages.
	 */
	@Override
	public void clearData() {
		if (noticeDatas != null) {
			noticeDatas.clear();
		}
		if (mData != null) {
			mData.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Falls back to 400 pixels when there is no context; on a 1080-pixel-wide screen it returns
	 * 1080.
	 */
	public int getScreenWidthSzie(Context context) {
		int screenWidth = 400;
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * Divides by the density and rounds half up: 300 px at density 2.0 gives 150, and 100 px at
	 * density 1.5 gives 66.67 + 0.5, which truncates to 67.
	 */
	private int px2dip(float pxValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * The stream is opened and closed only to probe the file; failures are printed and decoding
	 * runs anyway. inSampleSize 8 keeps one pixel in eight along each axis, so a 4000x3000 image
	 * decodes as 500x375; decodeFile returns null for a missing or unreadable file.
	 */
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
		opt.inSampleSize = 8;
		return BitmapFactory.decodeFile(src, opt);

}

	/**
	 * Looks up MediaStore image rows whose DATA column equals imagePath and asks for the MINI_KIND
	 * thumbnail of the matching _id, decoded as RGB_565. Returns null when the cursor is null or
	 * has no rows.
	 */
	public static Bitmap getImageThumbnail(Context context, String imagePath) {
     	Bitmap bitmap = null;
     	ContentResolver cr = context.getContentResolver();
		String[] projection = {MediaStore.Images.ImageColumns.DATA,MediaStore.Images.Media._ID };
		String imageorderby="_data";
		String imagewhere = imageorderby+" = ?";
		// The path is passed as a selection argument, so quotes or other special characters in it
		// need no escaping.
		Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, imagewhere,
				new String[]{String.valueOf(imagePath)}, null);
		 if(imageCursor!=null){
			 if(imageCursor.getCount() != 0){
				 int _id=0;
				 if(imageCursor.moveToFirst()){
					 int _idColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					 int image_pathColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					 do {
						 _id=imageCursor.getInt(_idColumn);
						 imageCursor.getString(image_pathColumn);
					 } while(imageCursor.moveToNext());
				 }
				 imageCursor.close();
				 BitmapFactory.Options options = new BitmapFactory.Options();
				 options.inDither = false;
				 options.inPreferredConfig = Bitmap.Config.RGB_565;
				 bitmap = MediaStore.Images.Thumbnails
						 .getThumbnail(cr, _id, MediaStore.Images.Thumbnails.MINI_KIND, options);
			 } else {
				 imageCursor.close();
			 }
		 }

		return bitmap;

	}

	/**
	 * Also stores progress on the matching message. For index i it returns dataSize - i, one more
	 * than the position getItem maps to that index: with 10 messages, index 2 gives 8. Returns 0
	 * when no message has the id, and id itself must not be null, since equals is called on it.
	 */
	@Override
	public int getItemPositionById(String id,float progress) {
		for (int i = 0; i < noticeDatas.size(); i++) {
			YuntxBaseMsg notice = noticeDatas.get(i);
			if (notice.getMessageid() == null) {
				continue;
			}
			if (id.equals(notice.getMessageid())) {
				notice.setProgress(progress);
				return dataSize-i;
			}
		}
		return 0;
	}
	/**
	 * Same search and result as the overload above, but the message is left unchanged.
	 */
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
	/**
	 * Linear search over the noticeDatas snapshot; messages without an id are skipped, and the
	 * result is null when nothing matches.
	 */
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

	/**
	 * values[0] is the proximity reading. A reading equal to the sensor's maximum range, or
	 * exactly 9.0, takes the first branch, where the speaker follows the earphonemodel_tb
	 * preference and is on when it reads "false". Any other reading turns the speaker off,
	 * switches to MODE_IN_COMMUNICATION, stops both players and posts AUDIO_CHANGED, so
	 * rePalyAudio restarts the clip.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		f_proximiny=sensorEvent.values[0];
		if(f_proximiny==mProximiny.getMaximumRange() || f_proximiny==9.0){
			if ("false".equals
					(ActivityUtil.getPreference
					(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {
				audioManager.setSpeakerphoneOn(true);
			}else{
				audioManager.setSpeakerphoneOn(false);
			}
		}else{
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			stopAllAudio();
			Message msg = new Message();
			msg.what = AUDIO_CHANGED;

			// The replay waits 650 ms by default and is posted with no delay when the
			// earphonemodel_tb preference is "true".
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

	/**
	 * Registers for proximity events at SENSOR_DELAY_NORMAL when a clip starts. cancleSensor
	 * undoes this through resetAudioMode when the clip stops or ends.
	 */
	public void registerSensor(){
		_sensorManager.registerListener(this,mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}
	/**
	 * Also releases the audio focus that handleAudioPlay requested.
	 */
	@Override
	public void cancleSensor(){
		if(_sensorManager!=null)
			_sensorManager.unregisterListener(this);
		abandonAudioFocus();
	}

	/**
	 * Puts routing back to MODE_NORMAL with the speaker state saved at construction, then stops
	 * listening to the sensor and releases focus.
	 */
	public void resetAudioMode() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		cancleSensor();
	}
	private Handler audioHandler;
	/**
	 * Restarts mPlayingPath from the beginning on mMediaPlayer1 after a proximity change, drawing
	 * the play animation into reViewHolder as picked by isme. It clears mPlayingPath and gives up
	 * when there is no holder or the file is gone. On completion it clears the path, resets the
	 * animation and calls resetAudioMode, which also unregisters the sensor.
	 */
	private void rePalyAudio(){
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
		// Stops the animation left by the interrupted playback before a new one is stored under
		// the same path.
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
			// Storing the animation under the path lets stopVoicePlayAnim and handleAudioPlay find
			// and stop it later.
			mAudioAnimMap.put(path, animationDrawable);
			animationDrawable.start();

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
					}
					stopVoicePlayAnim(path);
					mAudioAnimMap.remove(path);
					resetAudioMode();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops whichever player is running but keeps mPlayingPath, so rePalyAudio can still restart
	 * that clip.
	 */
	private void stopAllAudio() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (mMediaPlayer1.isPlaying()) {
			mMediaPlayer1.stop();
		}
	}

	/**
	 * Full stop. isneedRePalay is cleared so a queued AUDIO_CHANGED message finds nothing to
	 * replay; then both players and the animation are stopped, the path is cleared and the audio
	 * mode is restored. resetAudioMode also unregisters the sensor and releases focus.
	 */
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
		resetAudioMode();
	}

	/**
	 * When the earphonemodel_tb preference is "true", playback is routed to the earpiece before a
	 * clip starts; otherwise the current routing is kept.
	 */
	private void initAudioModel() {
		if ("true".equals
				(ActivityUtil.getPreference
						(Global.getInstance().getContext(), "earphonemodel_tb", "false"))) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	/**
	 * Requests full focus on STREAM_MUSIC without a listener; abandonAudioFocus(null) releases it
	 * again.
	 */
	private void requestAudioFocus(){
		if (audioManager != null) {
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		}
	}
	private void abandonAudioFocus(){
		if (audioManager != null) {
			audioManager.abandonAudioFocus(null);
		}
	}

    /**
     * Shared by all constructors. It builds three image-loader option sets, round heads, plain
     * images and share previews, each with its own placeholder, then derives the sizes and creates
     * the popup. It also replaces the static persondetail with an empty map, so building an
     * adapter drops the cached details for every instance.
     */
    private void initData(final Context context,
            final MessageChatPadFragment fragment, final String imid) {
        mFragment = fragment;
        mMineLoginName = IMUtil.getMineLoginName();
        mGroupId = imid;

        mImageLoader = ImageLoader.getInstance();
        mOptionsHead = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();
        mOptionsImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_default)
                .showImageOnFail(R.drawable.mobark_img_default)
                .showImageOnLoading(R.drawable.mobark_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        mOptionsShareImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_info_share_imgdefault)
                .showImageOnFail(R.drawable.mobark_info_share_imgdefault)
                .showImageOnLoading(R.drawable.mobark_info_share_imgdefault)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        DisplayMetrics mDisplayMetrics = context.getResources()
                .getDisplayMetrics();
        // Previews take three fifths of the screen width, halved on devices that isPhoneHD
        // reports: a 1080-pixel screen gives 648, or 324.
        mImageWidth = mDisplayMetrics.widthPixels * 3 / 5;
        if (ActivityUtil.isPhoneHD(Global.getInstance().getContext())) {
            mImageWidth = mImageWidth / 2;
        }


        // Voice bubbles range from a sixth to half of the screen width, 180 to 540 pixels on a
        // 1080-pixel screen.
        mAudioMaxWidth = getScreenWidthSzie(context) / 2;
        mAudioMinWidth = getScreenWidthSzie(context) / 6;
        mMediaPlayer = new MediaPlayer();
        mAudioAnimMap = new HashMap<String, AnimationDrawable>();
        mEmojiTextMap = new HashMap<String, SpannableString>();

        // 提供最新的个人信息数据
        persondetail = new HashMap<String, EnterDetailInfo>();

        // The popup is 140 by 41 dp, converted to pixels for this display.
        mChatPopup = new ChatPopup(context, ViewUtil.dip2px(context, 140f),
                ViewUtil.dip2px(context, 41f));
        mClipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * Position 0 maps to the last element of mData: with 5 messages, position 0 is index 4 and
     * position 4 is index 0.
     */
    @Override
    public long getItemId(int position) {
        // 倒序显示,把p转成数组索引
        return mData.size() - 1 - position;
    }

    /**
     * Returns null when the computed index is negative, that is for a position past the end of the
     * list.
     */
    @Override
    public YuntxBaseMsg getItem(int position) {
        int i = mData.size() - 1 - position;
        YuntxBaseMsg ret = null;
        if (mData != null && i >= 0) {
            // 倒序显示,把p转成数组索引
            ret = mData.get(i);
        }
        return ret;
    }

    /*** msgID 进行定位 */
    @Override
    public int getPositionByMessageId(String msgID) {
        // Scans mData from index 0 and converts the first match into a row position, so index 1 of
        // 5 gives 3. Returns -1 when no message carries msgID.
        int i = 0;
        int len = mData.size();
        for (i = 0; i < len; i++) {
            YuntxBaseMsg msg = mData.get(i);
            String messageId = msg.getMessageid();
            if (messageId != null && messageId.equals(msgID)) {
                // 倒序显示,把p转成数组索引
                return mData.size() - 1 - i;
            }

        }
        return -1;
    }

    /**
     * Binds one row in two steps: first the bind method for its row kind, then the parts every row
     * shares. The kind is recomputed from holder.getPosition(), so the holder must already be
     * positioned on item.
     */
    @Override
    public void convert(ViewHolder holder, final YuntxBaseMsg item) {
        int type = getItemViewType(holder.getPosition());
        switch (type) {
            // 左侧消息Item就是发向我们的消息，也就是其他人--或者我自己电脑的
            case TYPE_AUDIO_LEFT:// 接收到语音消息
                bindAudioLeft(holder, item);
                break;
            // 右侧消息Item就是我们发出的消息
            case TYPE_AUDIO_RIGHT:// 发送语音消息
                bindAudioRight(holder, item);
                break;
            case TYPE_FILE_LEFT:// 接收到文件消息
                bindFileLeft(holder, item);
                break;
            case TYPE_FILE_RIGHT:// 发送到文件消息
                bindFileRight(holder, item);
                break;
            case TYPE_IMAGE_LEFT:// 接收到图片消息
                bindImageLeft(holder, item);
                break;
            case TYPE_IMAGE_RIGHT:// 发送到图片消息
                bindImageRight(holder, item);
                break;
            case TYPE_MAP_LEFT:// 接收到位置消息
                bindMapLeft(holder, item);
                break;
            case TYPE_MAP_RIGHT:// 发送到位置消息
                bindMapRight(holder, item);
                break;
            case TYPE_TEXT_LEFT:// 接收到文本消息
                bindTextLeft(holder, item);
                break;
            case TYPE_TEXT_RIGHT:// 发送到文本消息
                bindTextRight(holder, item);
                break;
            case TYPE_SHARE_LEFT:// 接收到分享消息
                bindShareLeft(holder, item);
                break;
            case TYPE_SHARE_RIGHT:// 发送到分享消息
                bindShareRight(holder, item);
                break;
            case TYPE_VIDEO_RIGHT:// 视频消息-右
                bindVideoRight(holder, item);
                break;
            case TYPE_VIDEO_LEFT:// 视频消息-左
                bindVideoLeft(holder, item);
                break;
            case TYPE_BIGVIDEO_LEFT:// 大视频消息-左
                bindBigVideoLeft(holder, item);
                break;
            case TYPE_BIGVIDEO_RIGHT:// 大视频消息-右
                bindBigVideoRight(holder, item);
                break;
            case TYPE_CLOUDFILE_LEFT:
                bindCloudFileLeft(holder, item);
                break;
            case TYPE_CLOUDFILE_RIGHT:
                bindCloudFileRight(holder, item);
                break;
            case TYPE_ALLSHARE_LEFT:
                bindAllShareLeft(holder, item);
                break;
            case TYPE_ALLSHARE_RIGHT:
                bindAllShareRight(holder, item);
                break;
            case TYPE_EMOJISELF_LEFT:
                bindEmojiSelfLeft(holder, item);
                break;
            case TYPE_EMOJISELF_RIGHT:
                bindEmojiSelfRight(holder, item);
                break;
            case TYPE_EMOJIFH_LEFT:
                bindEmojiFhLeft(holder, item);
                break;
            case TYPE_EMOJIFH_RIGHT:
                bindEmojiFhRight(holder, item);
                break;
            // Voice-call and video-call records share one binder per side;
            // bindVoiceAndVideoCallText tells them apart by body type.
            case TYPE_VOICECALL_LEFT:
            case TYPE_VIDEOCALL_LEFT:
                bindVoiceAndVideoTextLeft(holder, item);
                break;
            case TYPE_VOICECALL_RIGHT:
            case TYPE_VIDEOCALL_RIGHT:
                bindVoiceAndVideoTextRight(holder, item);
                break;
            case TYPE_UNKNOW_LEFT:
                bindUnKnowLeft(holder, item);
                break;
            case TYPE_UNKNOW_RIGHT:
                bindUnKnowRight(holder, item);
                break;
            case TYPE_REPLY_LEFT:
                bindReplyLeft(holder, item);
                break;
            case TYPE_REPLY_RIGHT:
                bindReplyRight(holder, item);
                break;
            // Kinds 12, 13 and 34 need no bind method; they are drawn by the tip handling below.
            default:
                break;
        }

        TextView tvTime = (TextView) holder.getView(R.id.tv_message_time);
        TextView tvTip = (TextView) holder.getView(R.id.tv_message_tip);
        // 时间--前后相差不到1分钟的消息不显示时间

        int position = holder.getPosition();
        long timestamp = item.getTimestamp();
        long curMessageTime = timestamp;

        // A time label appears only when this message is at least a minute after the row above.
        // Row 0 compares against a time exactly 60,000 ms earlier, so its label is shown.
        // Otherwise the row above is mData[size - position], the index getItem uses for position -
        // 1: a gap of 30 s hides the label, 90 s shows it.
        long lastMessageTime = 0;
        if (position == 0) {
            lastMessageTime = item.getTimestamp() - 1 * 60 * 1000;
        } else {
            lastMessageTime = mData.get(mData.size() - position)
                    .getTimestamp();
        }

        if (curMessageTime - lastMessageTime < 1 * 60 * 1000) {
            tvTime.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(YuntxImUtil
                    .changeTimeLongToString(curMessageTime))) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(DateUtil.generateTimeDescriptionforimchat(
                        DateUtil.parseDate(YuntxImUtil
                                .changeTimeLongToString(curMessageTime))));
            }
        }
        // 人员状态修改,消息提示
        if (type == 12) {
            // Tip rows of kind 12 show the message text in tvTip, whoever sent it; null text shows
            // as empty.
            if (item.getFrom().equals(mMineLoginName)) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(item.getText() == null ? "" : item.getText());
            } else {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(item.getText() == null ? "" : item.getText());
            }
        } else if (type == 34) {
            // The revoke row (34) joins two strings for its tip and links the edit text to
            // mActivity.revokeMessageEdit for this message.
            tvTip.setText(Utils.getString(R.string.im_message_revise_you) + Utils
                    .getString(R.string.im_message_revise_message));
            TextView tvEdit = (TextView) holder.getView(R.id.tv_message_edit);
            tvEdit = (TextView) holder.getView(R.id.tv_message_edit);
            tvEdit.setText(Utils.getString(R.string.im_message_revise_edit));
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.revokeMessageEdit(item);
                }
            });
        } else if (type == 13) {
            // Rows of kind 13 show their text as a plain tip.
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(item.getText() == null ? "" : item.getText());
        } else {
            // All other rows hide the tip and show a head, and the name and selection box where
            // they apply.
            tvTip.setVisibility(View.GONE);
            // 头像
            TextView tvHead = (TextView) holder.getView(R.id.tv_message_head);
            ImageView ivHead = (ImageView) holder.getView(R.id.iv_message_head);
            // 名字
            final TextView tvName = (TextView) holder
                    .getView(R.id.tv_message_name);
            // The lookups below run only when the sender is missing from persondetail or is cached
            // with the not-found marker in mPhoto.
            if (!persondetail.containsKey(item.getFrom())) {
                if (GlobalConfig.mdatatypeisonline) {
                    // 在线查询人员信息，结果返回后刷新列表
                    ArrayList<EnterDetailInfo> dlist = ContactFrameworkManager
                            .getContactInstance()
                            .getMembersByIMAccounts_OnLinetype(
                                    item.getFrom(),
                                    Global.getInstance().getPersonInfo()
                                            .getAccount()
                                            + "@"
                                            + Global.getInstance().getSettinfo()
                                                    .getEcid(), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                case Constants.ONLINE_IMMEMBER_OK:
                                                    ArrayList<EnterDetailInfo> infos = (ArrayList<EnterDetailInfo>) msg.obj;
                                                    if (infos != null && infos.size() > 0) {
                                                        persondetail.put(infos.get(0).im_account, infos.get(0));
                                                        ChatMsgViewAdapter.this.notifyDataSetChanged();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                    // A result returned at once is cached straight away; the Handler above handles
                    // a reply that arrives later and redraws the list.
                    if (dlist != null && dlist.size() > 0) {
                        persondetail.put(item.getFrom(), dlist.get(0));
                    }
                } else {
                    // Offline, a missing contact is still cached under the not-found marker, so
                    // the local lookup is not repeated on every bind.
                    String account = item.getFrom();
                    EnterDetailInfo personDetailInfo = null;
                    personDetailInfo = ContactFrameworkManager
                            .getContactInstance()
                            .getMemberByIMAccountUNControl(account);
                    if (personDetailInfo == null) {
                        personDetailInfo = new EnterDetailInfo();
                        personDetailInfo.mPhoto = "无此人";// 标记为查无此人
                    }
                    persondetail.put(item.getFrom(), personDetailInfo);
                }

            } else {
                // A not-found entry starts the online query on each bind until a real entry
                // replaces it; this branch does not check GlobalConfig.mdatatypeisonline.
                if ("无此人".equals(persondetail.get(item.getFrom()).mPhoto)) {
                    // 在线查询人员信息，结果返回后刷新列表
                    ArrayList<EnterDetailInfo> dlist = ContactFrameworkManager
                            .getContactInstance()
                            .getMembersByIMAccounts_OnLinetype(
                                    item.getFrom(),
                                    Global.getInstance().getPersonInfo()
                                            .getAccount()
                                            + "@"
                                            + Global.getInstance().getSettinfo()
                                                    .getEcid(), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                case Constants.ONLINE_IMMEMBER_OK:
                                                    ArrayList<EnterDetailInfo> infos = (ArrayList<EnterDetailInfo>) msg.obj;
                                                    if (infos != null && infos.size() > 0) {
                                                        persondetail.put(infos.get(0).im_account, infos.get(0));
                                                        ChatMsgViewAdapter.this.notifyDataSetChanged();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                    if (dlist != null && dlist.size() > 0) {
                        persondetail.put(item.getFrom(), dlist.get(0));
                    }
                }
            }
            EnterDetailInfo personDetailInfo = persondetail.get(item.getFrom());
            // 增加容错返回机制，查询人员信息失败时提供默认可用数据
            if (personDetailInfo == null) {
                personDetailInfo = new EnterDetailInfo();
                personDetailInfo.im_account = item.getFrom();
                personDetailInfo.mPhoto = "无此人";// 标记为查无此人
                persondetail.put(item.getFrom(), personDetailInfo);
            }
            // Messages the user sent to self that did not come from terminal type 2 show the
            // computer icon; getItemViewType places the same messages on the left. This branch
            // sets only a long-click listener.
            if (item.getFrom().equals(mMineLoginName)
                    && item.getFrom().equals(item.getTo())
                    && item.getTerminaltype() != 2) {
                ivHead.setVisibility(View.VISIBLE);
                tvHead.setVisibility(View.INVISIBLE);
                ivHead.setBackgroundResource(R.drawable.mobark_icon_computer);
                ivHead.setOnLongClickListener(new OnHeadLongClickListener(
                        mContext, item, holder));
            } else if (TextUtils.isEmpty(personDetailInfo.mPhoto)) {
                // 没有头像地址,需要显示首字
                tvHead.setVisibility(View.VISIBLE);
                ivHead.setVisibility(View.INVISIBLE);
                IMUtil.setIconText(tvHead, personDetailInfo);
                tvHead.setOnClickListener(
                        new OnHeadClickListener(mContext, item, holder));
                tvHead.setOnLongClickListener(new OnHeadLongClickListener(
                        mContext, item, holder));

            } else {
                if ("无此人".equals(personDetailInfo.mPhoto)) {
                    // 查无此人，显示默认头像
                    ivHead.setVisibility(View.VISIBLE);
                    tvHead.setVisibility(View.INVISIBLE);
                    ivHead.setBackgroundResource(R.drawable.mobark_icon_default);
                    ivHead.setOnClickListener(
                            new OnHeadClickListener(mContext, item, holder));
                    ivHead.setOnLongClickListener(new OnHeadLongClickListener(
                            mContext, item, holder));
                } else {
                    // Initials show first, and the image loader's completion callback swaps in the
                    // photo. If loading never completes, the initials stay.
                    tvHead.setVisibility(View.VISIBLE);
                    ivHead.setVisibility(View.INVISIBLE);
                    IMUtil.setIconText(tvHead, personDetailInfo);
                    // 头像加载完成后再替换首字显示
                    final TextView fTvHead = tvHead;
                    final ImageView fIvHead = ivHead;
                    mImageLoader.displayImage(personDetailInfo.mPhoto, fIvHead, mOptionsHead, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String url, View v, Bitmap loadingbmp) {
                            fIvHead.setVisibility(View.VISIBLE);
                            fTvHead.setVisibility(View.INVISIBLE);
                        }
                    });
                    // 头像点击监听
                    ivHead.setOnClickListener(
                            new OnHeadClickListener(mContext, item, holder));
                    ivHead.setOnLongClickListener(new OnHeadLongClickListener(
                            mContext, item, holder));
                }
            }

            // Names appear only on other people's messages, and only when mGroupId is non-empty.
            if (item.getFrom().equals(mMineLoginName)
                    || mGroupId == null || mGroupId.length() <= 0) {
                // 如果是我们发出去的消息，不显示名字，只对最左侧消息进行名字显示设置
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(personDetailInfo.mName);
            }
            // In multi-select mode the box's checked state comes from mMoreChoseMap, which is
            // keyed by message id.
            final CheckBox moreChose = (CheckBox) holder.getView(R.id.more_check);
            if(mActivity.isMoreChose) { // 设置是否显示多选
                moreChose.setVisibility(View.VISIBLE);
                if(mMoreChoseMap.containsKey(item.getMessageid())) {
                    moreChose.setChecked(true);
                } else {
                    moreChose.setChecked(false);
                }
            } else {
                moreChose.setVisibility(View.GONE);
            }
            // 设置是否选中
            moreChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the box's new checked state, updates the map to match, and
                    // then lets the activity refresh its action button.
                    if(moreChose.isChecked()){
                        mMoreChoseMap.put(item.getMessageid(), item);
                    } else {
                        if(mMoreChoseMap.containsKey(item.getMessageid())) {
                            mMoreChoseMap.remove(item.getMessageid());
                        }
                    }
                    setChoseDoButton();
                }
            });
        }

        // Highlights the row whose message id equals IMUtil.checkMessage. The try block keeps a
        // failing cast or colour lookup from breaking the bind.
        try {
            RelativeLayout parentView = (RelativeLayout) holder
                    .getView(R.id.parent_view);
            if (parentView != null) {
                if (IMUtil.checkMessage
                        .equals(item.getMessageid())) {
                    parentView.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.msg_clickcolor));
                } else {
                    parentView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 消息条目的布局类型总数
    @Override
    public int getViewTypeCount() {
        // Must stay above the largest row kind, 34, because Android requires getItemViewType to
        // return a value from 0 to count - 1.
        return 35;
    }

    @Override
    public int getItemLayoutIdByItemViewType(int type) {
        // Several kinds share a layout: both tip kinds use the header layout, call and unknown
        // kinds use the text layouts, and both emoji pairs use the emojiself layouts. An unknown
        // kind gives 0.
        int itemLayoutId = 0;
        switch (type) {
            case TYPE_AUDIO_LEFT:// 接收到语音消息
                itemLayoutId = R.layout.mobark_phone_item_message_audio_left;
                break;
            case TYPE_AUDIO_RIGHT:// 发送语音消息
                itemLayoutId = R.layout.mobark_phone_item_message_audio_right;
                break;
            case TYPE_FILE_LEFT:// 接收到文件消息
                itemLayoutId = R.layout.mobark_phone_item_message_file_left;
                break;
            case TYPE_FILE_RIGHT:// 发送到文件消息
                itemLayoutId = R.layout.mobark_phone_item_message_file_right;
                break;
            case TYPE_IMAGE_LEFT:// 接收到图片消息
                itemLayoutId = R.layout.mobark_phone_item_message_image_left;
                break;
            case TYPE_IMAGE_RIGHT:// 发送到图片消息
                itemLayoutId = R.layout.mobark_phone_item_message_image_right;
                break;
            case TYPE_MAP_LEFT:// 接收到位置消息
                itemLayoutId = R.layout.mobark_phone_item_message_map_left;
                break;
            case TYPE_MAP_RIGHT:// 发送到位置消息
                itemLayoutId = R.layout.mobark_phone_item_message_map_right;
                break;
            case TYPE_TEXT_LEFT:// 接收到文本消息
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case TYPE_TEXT_RIGHT:// 发送到文本消息
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case TYPE_SHARE_LEFT:// 接收到分享消息
                itemLayoutId = R.layout.mobark_phone_item_message_share_left;
                break;
            case TYPE_SHARE_RIGHT:// 发送到分享消息
                itemLayoutId = R.layout.mobark_phone_item_message_share_right;
                break;
            case TYPE_GROUP:// 提示信息
                itemLayoutId = R.layout.mobark_phone_item_message_header;
                break;
            case TYPE_FILEDOWN_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_header;
                break;
            case TYPE_VIDEO_LEFT:// 视频消息-左
                itemLayoutId = R.layout.mobark_phone_item_message_video_left;
                break;
            case TYPE_VIDEO_RIGHT:// 视频消息-右
                itemLayoutId = R.layout.mobark_phone_item_message_video_right;
                break;
            case TYPE_BIGVIDEO_LEFT:// 大视频消息-左
                itemLayoutId = R.layout.mobark_phone_item_message_bigvideo_left;
                break;
            case TYPE_BIGVIDEO_RIGHT:// 大视频消息-右
                itemLayoutId = R.layout.mobark_phone_item_message_bigvideo_right;
                break;
            case TYPE_CLOUDFILE_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_cloudfile_left;
                break;
            case TYPE_CLOUDFILE_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_cloudfile_right;
                break;
            case TYPE_ALLSHARE_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_allshare_left;
                break;
            case TYPE_ALLSHARE_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_allshare_right;
                break;
            case TYPE_EMOJISELF_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_left;
                break;
            case TYPE_EMOJISELF_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_right;
                break;
            case TYPE_EMOJIFH_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_left;
                break;
            case TYPE_EMOJIFH_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_emojiself_right;
                break;
            case TYPE_VOICECALL_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case TYPE_VOICECALL_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case TYPE_VIDEOCALL_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case TYPE_VIDEOCALL_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case TYPE_UNKNOW_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_text_left;
                break;
            case TYPE_UNKNOW_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_text_right;
                break;
            case TYPE_REPLY_LEFT:
                itemLayoutId = R.layout.mobark_phone_item_message_replytext_left;
                break;
            case TYPE_REPLY_RIGHT:
                itemLayoutId = R.layout.mobark_phone_item_message_replytext_right;
                break;
            case TYPE_REVOKE_SELF:
                itemLayoutId = R.layout.mobark_phone_item_message_revoke;
                break;
            default:
                break;
        }
        return itemLayoutId;
    }

	/**
	 * Calls the no-argument isNotSupportClick, so in multi-select mode a tap on the fail icon does
	 * nothing instead of toggling the selection.
	 */
	private class OnResendClickListener implements View.OnClickListener{
		private YuntxBaseMsg mItem;
		public OnResendClickListener(YuntxBaseMsg item){
			mItem = item;
		}
		@Override
		public void onClick(View v) {
			if (!isNotSupportClick()) {
				resendMessage(mItem);
			}
		}
		
	}

    //分享消息整体点击事件
    private class OnAllShareClickListener implements View.OnClickListener {
        private YuntxBaseMsg mItem;
        ViewHolder mHolder;

        public OnAllShareClickListener(YuntxBaseMsg item, ViewHolder holder) {
            mItem = item;
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // Passes the raw userdata JSON to FhimMessageToOut.onClickAllShare.
            if (!isNotSupportClick(mHolder, mItem)) {
                FhimMessageToOut.onClickAllShare(mContext, mItem.getUserdata());
            }
        }
    }

	/**
	 * Decides side and kind for a position. A message goes right only when the logged-in user sent
	 * it and it either came from terminal type 2 or went to someone else; all others go left,
	 * including own messages to self from other terminals. Each call also rewrites the static
	 * lastNoticetime and isLastOtherNotice from mData[0].
	 */
	@Override
	public int getItemViewType(int position) {
		if (mData != null && mData.size() > 0) {
			lastNoticetime = mData.get(0).getTimestamp();
		}
		if (!mData.get(0).getFrom()
				.equals(IMUtil.getMineLoginName())) {
			isLastOtherNotice = true;
		} else {
			isLastOtherNotice = false;
		}
		int itemType;
		// 如果消息发送人是自己， 并且终端类型为2 或者 是自己发给自己的消息则 显示在右侧，否则在左侧
		YuntxBaseMsg item = mData.get(mData.size() -1- position);
		if (item.getFrom().equals(mMineLoginName)
				&& (item.getTerminaltype() == 2 || (item.getFrom().equals(
						mMineLoginName) && !item.getFrom().equals(item.getTo())))) {
			// Right-side body types: 1 text (location 7, file share 11, else 9), 2 image, 3 file,
			// 4 voice, 10 tip, 13 video, 15 big video, 16 cloud file, 17 app share, 21 and 22
			// emoji, 23 and 24 calls, 25 reply, 26 revoke.
			switch (item.getMessagebodytype()) {
			case 1:
				if (item.getText() != null
						&& YuntxImUtil.isLocationText(item.getText())
						|| YuntxImUtil.isLocationMessage(item.getUserdata())) {
					itemType = 7;
				}else{
					if(IMUtil.isFileShare(item.getText())){
						itemType = 11;
					}else{
						itemType = 9;
					}
				}
				break;
			case 2:
				itemType = 5;
				break;
			case 3:
				itemType = 3;
				break;

			case 4:
				itemType = 1;
				break;
			case 10:
				itemType = 12;
				break;
			case 15:
				itemType = 17;
				break;
			case 13:
				itemType = 15;
				break;
			case 16:
				itemType = 19;
				break;
			case 17:
				itemType = 21;
				break;
			case 21:
				itemType = 23;
				break;
			case 22:
				itemType = 25;
				break;
			case 23:
				itemType = 27;
				break;
			case 24:
				itemType = 27;
				break;
			case 25:
				itemType = 33;
				break;
			case 26:
				itemType = 34;
				break;
			// An unknown body type becomes the unknown row, and its text is overwritten with the
			// unsupported-type string that bindUnKnowRight then shows.
			default:
				itemType = 31;
				item.setText(Utils.getString(R.string.im_chatmessage_nothastype));
				break;
			}
		} else {
			// The left side mirrors the right with two differences: text carrying file-download
			// userdata becomes kind 13, and body type 26 has no left row, so it falls to the
			// unknown kind.
			switch (item.getMessagebodytype()) {
			case 1:
				// On this side the location test matches a fixed text prefix instead of calling
				// isLocationText.
				if (item.getText()
						.contains(
								"我在这里，点击查看：http://api.map.baidu.com/geocoder?")
						|| YuntxImUtil.isLocationMessage(item
								.getUserdata())) {
					itemType = 6;
				}else{
					if(IMUtil.isFileShare(item.getText())){
						itemType = 10;
					}else{
						if (YuntxImUtil.isFileDownloadData(item.getUserdata())){
							itemType = 13;
						}else{
							itemType = 8;
						}
					}
				}
				
				break;
			case 2:
				itemType = 4;
				break;
			case 3:
				itemType = 2;
				break;

			case 4:
				itemType = 0;
				break;
			case 10:
				itemType = 12;
				break;
			case 13:
				itemType = 14;
				break;
			case 15:
				itemType = 16;
				break;
			case 16:
				itemType = 18;
				break;
			case 17:
				itemType = 20;
				break;
			case 21:
				itemType = 22;
				break;
			case 22:
				itemType = 24;
				break;
			case 23:
				itemType = 26;
				break;
			case 24:
				itemType = 26;
				break;
			case 25:
				itemType = 32;
				break;
			default:
				itemType = 30;
				item.setText(Utils.getString(R.string.im_chatmessage_nothastype));
				break;
			}
		}
		return itemType;
	}

	/**
	 * Sizes the bubble from the duration, shows the unread dot for unplayed clips that are longer
	 * than zero seconds, and wires up playback and the long-press menu.
	 */
	private void bindAudioLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llAudio = (LinearLayout) holder.getView(R.id.ll_message_audio);
		TextView tvDuration = (TextView) holder.getView(R.id.tv_message_duration);
		ImageView ivUnread = (ImageView) holder.getView(R.id.iv_message_unread);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		if(llAudio != null){
			// The existing layout params are reused so the other attributes from the layout file
			// are kept; only the width changes.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llAudio.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = getAudioBlockSize(item.getDuration(), mContext);
			}else{
				layoutParams = new LinearLayout.LayoutParams(getAudioBlockSize(item.getDuration(), mContext),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			llAudio.setLayoutParams(layoutParams);
		}
		tvDuration.setText(item.getDuration());
		if (item.getIsplay() == 1) {
			ivUnread.setVisibility(View.GONE);
		} else {
			// A clip whose duration is "0\"" has nothing to play, so it gets no unread dot.
			if("0\"".equals(item.getDuration())){
				ivUnread.setVisibility(View.GONE);
			}else{
				ivUnread.setVisibility(View.VISIBLE);
			}
		}
		
		handleAudioPlay(holder, item, false);
		llAudio.setOnLongClickListener(new OnAudioLeftLongClickListener(item, holder));
		if(item.getMessagestate() == -1){
			ivFail.setVisibility(View.VISIBLE);
		}else{
			ivFail.setVisibility(View.GONE);
		}
	}

	 /**
	  * Like bindAudioLeft but for sent clips. A spinner shows while the state is 1, the fail icon
	  * at -1 is wired to resend, and read marks appear only when mGroupId is empty.
	  */
	 private void bindAudioRight(ViewHolder holder,YuntxBaseMsg item){
		RelativeLayout llAudio = (RelativeLayout) holder.getView(R.id.ll_message_audio);
		TextView tvDuration = (TextView) holder.getView(R.id.tv_message_duration);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if(llAudio != null){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llAudio.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = getAudioBlockSize(item.getDuration(), mContext);
			}else{
				layoutParams = new LinearLayout.LayoutParams(getAudioBlockSize(item.getDuration(), mContext),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			llAudio.setLayoutParams(layoutParams);
		}
		tvDuration.setText(item.getDuration());
		if (1 == item.getMessagestate()) {
			pbLoading.setVisibility(View.VISIBLE);
		} else {
			pbLoading.setVisibility(View.GONE);
		}
		
		handleAudioPlay(holder, item, true);
		llAudio.setOnLongClickListener(new OnAudioRightLongClickListener(item, holder));
		if(item.getMessagestate() == -1){
			ivFail.setVisibility(View.VISIBLE);
		}else{
			ivFail.setVisibility(View.GONE);
		}
		if(item != null && TextUtils.isEmpty(mGroupId)){
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		ivFail.setOnClickListener(new OnResendClickListener(item));
	}

	/**
	 * Shows a received file's name, type icon, size and download state. The stored status sets the
	 * text first: 1 downloading with progress and cancel, 2 downloaded, -1 failed, anything else
	 * not downloaded. An entry in FhimMessageListener.fileDownloadingMap then overrides it, where
	 * false means cancelled and true means a download is running now.
	 */
	private void bindFileLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
	   ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView iv_message_encryptfile_icon = (ImageView) holder.getView(R.id.iv_message_privatefile_icon); 
		ImageView iv_cancel = (ImageView)holder.getView(R.id.iv_cancel);
		ImageView iv_send_failed = (ImageView)holder.getView(R.id.iv_send_failed);
		setMoveMoreChoseView(rl_right_empty);
		String fileName = item.getFilename();
		String fileSize = item.getFilelength();
		if (StringUtils.areNotEmpty(fileName)) {
			if(tvFileName != null){
				tvFileName.setText(fileName);
			}
			if(ivPreview != null){
				// The icon comes from the text after the last dot, so "plan.final.pdf" gives
				// "pdf"; a name without a dot is passed whole.
				ivPreview.setImageResource(FileHelper.getImageBySuffix(fileName
						.substring(fileName.lastIndexOf(".") + 1,
								fileName.length())));
			}
		} else {
			if(tvFileName != null){
				tvFileName.setText("");
			}
		}
		if(iv_message_encryptfile_icon != null){
			if(item.getIsencrypt() == 1){
				//加密文件
				iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
			}else{
				//非加密文件
				iv_message_encryptfile_icon.setVisibility(View.GONE);
			}
		}

		// The length is stored as text; an empty or unparsable value shows "0B".
		if (StringUtils.areNotEmpty(fileSize)) {
			try {
				tvFileSize.setText(FileHelper.FormetFileSize(Long
						.parseLong(fileSize)));
			} catch (NumberFormatException e) {
				tvFileSize.setText("0B");
			}
		} else {
			tvFileSize.setText("0B");
		}

		// Both buttons are reset first, because a recycled holder may still show them from another
		// message.
		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		if (item.getMediadownloadstatus() == 1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (item.getMediadownloadstatus() == 2) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filehasdowned));
			pbLoading.setVisibility(View.GONE);
		} else if (item.getMediadownloadstatus() == -1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filedownloadfail));
			pbLoading.setVisibility(View.GONE);
			iv_send_failed.setVisibility(View.GONE);
		}else if (item.getMediadownloadstatus() == -2) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		} else {
			// 文件未下载
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		}
		// The message id must be numeric here, because it is parsed to long to form the map key.
		if(FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(item.getMessageid()))){
			if(!FhimMessageListener.fileDownloadingMap.get(Long.parseLong(item.getMessageid()))){
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
			}else{
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		// Cancel marks the download stopped in the map before asking FhimUtils to cancel, so a
		// rebind already shows the stopped state. The stored message is then updated with result
		// code 5010.
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), false);
				FhimUtils.cancelDownloadDocument(item.getMessageid());
				MessageManger.getInstance().updateMsgAftersendResult_File(item, YuntxImUtil.isGroupMessage(item.getSessionid()), 5010);
				iv_cancel.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filecancel));
				pbLoading.setVisibility(View.GONE);
			}
		});
		// Retry marks the download as running, restarts it and updates the row at once.
		iv_send_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), true);
				FhimUtils.downloadDoc(item);
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		});

		llFile.setOnClickListener(new OnFileLeftClickListener(item, holder));
		llFile.setOnLongClickListener(new OnFileLeftLongClickListener(item, holder));
	}

	/**
	 * Cloud-drive version of bindFileLeft: a fixed cloud icon, status 5014 shown as not
	 * downloaded, and cancel and retry going through the FhimUtils cloud-download calls. Unlike
	 * bindFileLeft, it calls every view without null checks.
	 */
	private void bindCloudFileLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
		setMoveMoreChoseView(rl_right_empty);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView iv_message_encryptfile_icon = (ImageView) holder.getView(R.id.iv_message_privatefile_icon); 
		ImageView iv_cancel = (ImageView)holder.getView(R.id.iv_cancel);
		ImageView iv_send_failed = (ImageView)holder.getView(R.id.iv_send_failed);
		String fileName = item.getFilename();
		String fileSize = item.getFilelength();
		if (StringUtils.areNotEmpty(fileName)) {
			tvFileName.setText(fileName);
			ivPreview.setImageResource(R.drawable.mobark_info_ypfile);
		} else {
			tvFileName.setText("");
		}
		if(item.getIsencrypt() == 1){
			//加密文件
			iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
		}else{
			//非加密文件
			iv_message_encryptfile_icon.setVisibility(View.GONE);
		}

		if (StringUtils.areNotEmpty(fileSize)) {
			try {
				tvFileSize.setText(FileHelper.FormetFileSize(Long
						.parseLong(fileSize)));
			} catch (NumberFormatException e) {
				tvFileSize.setText("0B");
			}
		} else {
			tvFileSize.setText("0B");
		}

		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		if (item.getMediadownloadstatus() == 1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (item.getMediadownloadstatus() == 2) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filehasdowned));
			pbLoading.setVisibility(View.GONE);
		} else if (item.getMediadownloadstatus() == -1) {
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filedownloadfail));
			pbLoading.setVisibility(View.GONE);
			iv_send_failed.setVisibility(View.GONE);
		}else if (item.getMediadownloadstatus() == 5014) {
			tvFileState.setText(R.string.im_chatmessage_filenodownload);
			pbLoading.setVisibility(View.GONE);
		} else {
			// 文件未下载
			tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		}
		if(FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(item.getMessageid()))){
			if(!FhimMessageListener.fileDownloadingMap.get(Long.parseLong(item.getMessageid()))){
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
			}else{
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), false);
				FhimUtils.stopYunpanDownload(item);
				iv_cancel.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_filenodownload));
				pbLoading.setVisibility(View.GONE);
			}
		});
		iv_send_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(Long.parseLong(item.getMessageid()), true);
				FhimUtils.downloadYunPanUrl(item);
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		});

		llFile.setOnClickListener(new OnCloudFileLeftClickListener(item, holder));
		llFile.setOnLongClickListener(new OnCloudFileLeftLongClickListener(item, holder));
	}

	/**
	 * Parses userdata shaped as appshare.param with imgUrl, title, desc, username and appname. The
	 * keys are read in that order, so when one is missing the JSONException leaves that field and
	 * every later one empty.
	 */
	private void bindAllShareLeft(ViewHolder holder,YuntxBaseMsg item){
		LinearLayout llShare = (LinearLayout) holder.getView(R.id.ll_message_allshare);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
		setMoveMoreChoseView(rl_right_empty);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvShareName = (TextView) holder.getView(R.id.tv_message_share_name);
		TextView tvShareContent = (TextView) holder.getView(R.id.tv_message_share_content);
		TextView tvShareFrom = (TextView) holder.getView(R.id.tv_message_share_from);
		TextView tvShareType = (TextView) holder.getView(R.id.tv_message_share_type);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		String imageUrl = "";
		String shareName = "";
		String shareContent = "";
		String shareUsernName = "";
		String shareAppName = "";
		try {
			if(!TextUtils.isEmpty(item.getUserdata())){
				JSONObject jsonObject = new JSONObject(item.getUserdata());
				JSONObject appShare = jsonObject.getJSONObject("appshare");
				JSONObject param = appShare.getJSONObject("param");
				imageUrl = param.getString("imgUrl");
				shareName = param.getString("title");
				shareContent = param.getString("desc");
				shareUsernName = param.getString("username");
				shareAppName = param.getString("appname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			if(imageUrl.startsWith("http")){
				mImageLoader.displayImage(imageUrl, ivPreview, mOptionsShareImage);
			}else if(imageUrl.startsWith("local")){
				ivPreview.setImageResource(Utils.getImageResource(imageUrl.contains(".")?
						imageUrl.substring(6,imageUrl.lastIndexOf(".")):imageUrl.substring(6,imageUrl.length())));
			}else  if(imageUrl.startsWith("app_local:")){
					String mamimageurl=AppUtils.getAppImageAbsolutePath(imageUrl);
					if(StringUtil.isNotEmpty(mamimageurl)){
						mamimageurl = "file://" + mamimageurl;
						mImageLoader.displayImage(mamimageurl, ivPreview, mOptionsShareImage);
					}
				}
		tvShareName.setText(shareName);
		TextPaint paint = tvShareName.getPaint();
		paint.setFakeBoldText(true);
		if(TextUtils.isEmpty(shareContent)){
			tvShareContent.setVisibility(View.GONE);
		}else{
			tvShareContent.setVisibility(View.VISIBLE);
			tvShareContent.setText(shareContent);
		}
		tvShareFrom.setText(shareUsernName);
		tvShareType.setText(shareAppName);
		if(item.getMessagestate() == -1){
			ivFail.setVisibility(View.VISIBLE);
		}else{
			ivFail.setVisibility(View.GONE);
		}
		llShare.setOnClickListener(new OnAllShareClickListener(item, holder));
		llShare.setOnLongClickListener(new OnAllShareLeftLongClickListener(item, holder));
	}

	/**
	 * Built-in emojis have no tap action; the click only passes through isNotSupportClick, which
	 * toggles the selection in multi-select mode.
	 */
	private class OnEmojiFHClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnEmojiFHClickListener(YuntxBaseMsg item, ViewHolder holder) {
			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (isNotSupportClick(mHolder, mItem)) {
				return;
			}
		}

	}

	/**
	 * The download button shows by default and hides once the local file exists and is non-empty;
	 * during a download (status 1) the round progress replaces it. bindEmojiSelfImage, called
	 * last, draws the image and may hide the button again.
	 */
	private void bindEmojiSelfLeft(final ViewHolder holder,
                                   final YuntxBaseMsg item) {

		RelativeLayout ll_message_short_view = (RelativeLayout) holder
				.getView(R.id.ll_message_emoji_view);

		final Button mobark_downEmoji = (Button) holder.getView(R.id.mobark_downEmoji);

		RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder
				.getView(R.id.mobark_short_video_progress);
		mobark_downEmoji.setVisibility(View.VISIBLE);

		if (new File(item.getLocalpath()).exists()
				&& new File(item.getLocalpath()).length() > 0) {
			mobark_downEmoji.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.GONE);
		}

		if (item.getMediadownloadstatus() == 1) {
			mobark_downEmoji.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress((int) item.getProgress());
		} else if (item.getMediadownloadstatus() == 2
				&& !new File(item.getLocalpath()).exists()

		) {
			// Status 2 without a local file: the first-frame path is built from the file name in
			// the parsed remote content, and the button hides when no first frame has been saved.
			IMCommNormalMessage msg = new IMCommNormalMessage();
			msg.content = item.getRemotepath();
			ImageContent file = ContentParser.getImage((msg));

			if (new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(),
					file.filename)).exists()) {
			} else {
				mobark_downEmoji.setVisibility(View.GONE);
			}

		}

		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// Received emojis mark failure by download status -1, not by message state.
		if (item.getMediadownloadstatus() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		
		mobark_downEmoji.setOnClickListener(new OnEmojiSelfClickListener(item,
				mobark_short_video_progress, mobark_downEmoji, holder));

		ll_message_short_view.setOnClickListener(new OnEmojiSelfClickListener(
				item, mobark_short_video_progress, mobark_downEmoji, holder));

		ll_message_short_view
				.setOnLongClickListener(new OnEmojiSelfLeftLongClickListener(
						item, holder));


		bindEmojiSelfImage(holder,item, mobark_downEmoji);
	}

	/**
	 * Built-in emoji from another sender: the fail icon follows message state -1, and a tap only
	 * serves multi-select.
	 */
	private void bindEmojiFhLeft(ViewHolder holder, YuntxBaseMsg item) {

		RelativeLayout ll_message_fhemoji_view = (RelativeLayout) holder
				.getView(R.id.ll_message_emoji_view);
		
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
			
		} else {
			ivFail.setVisibility(View.GONE);
			
		}
		
		ll_message_fhemoji_view.setOnClickListener(new OnEmojiFHClickListener(
				item, holder));

		ll_message_fhemoji_view
				.setOnLongClickListener(new OnEmojiFhLeftLongClickListener(
						item, holder));
		

		bindEmojiFhImage(holder, item);

	}

	/**
	 * Sent built-in emoji: the fail icon is wired to resend, and read marks appear only when
	 * mGroupId is empty.
	 */
	private void bindEmojiFhRight(ViewHolder holder, YuntxBaseMsg item) {

		RelativeLayout ll_message_fhemoji_view = (RelativeLayout) holder
				.getView(R.id.ll_message_emoji_view);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		ivFail.setOnClickListener(new OnResendClickListener(item));

		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (item != null) {
			if (TextUtils.isEmpty(mGroupId)) {
				setMessageRead(tvRead, item.getOtherIsRead(), item);
			}
			
		}

		ll_message_fhemoji_view.setOnClickListener(new OnEmojiFHClickListener(
				item, holder));

		ll_message_fhemoji_view
				.setOnLongClickListener(new OnEmojiFhRightLongClickListener(
						item, holder));


		bindEmojiFhImage(holder, item);
	}

	/**
	 * Sent-file row. A non-zero download status is read together with the message state: state 1
	 * is in progress, with cancel offered only on own sends; state -1 is failed, or cancelled when
	 * the status is -2, and offers retry; other states follow the status: 2 sent, -2 cancelled,
	 * anything else failed. Status 0 shows not downloaded.
	 */
	private void bindFileRight(ViewHolder holder, final YuntxBaseMsg item) {

		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		final TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		final ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);

		ImageView iv_message_encryptfile_icon = (ImageView) holder
				.getView(R.id.iv_message_privatefile_icon);
		final ImageView iv_cancel = (ImageView) holder.getView(R.id.iv_cancel);
		final ImageView iv_send_failed = (ImageView) holder.getView(R.id.iv_send_failed);

		String fileName = item.getFilename();
		String fileSize = item.getFilelength();

		if (StringUtils.areNotEmpty(fileName)) {
			tvFileName.setText(fileName);
			ivPreview.setImageResource(FileHelper.getImageBySuffix(fileName
					.substring(fileName.lastIndexOf(".") + 1, fileName.length())));
		} else {
			tvFileName.setText("");
		}

		if (item.getIsencrypt() == 1) {
			iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
		} else {
			iv_message_encryptfile_icon.setVisibility(View.GONE);
		}

		if (StringUtils.areNotEmpty(fileSize)) {
			try {
				tvFileSize.setText(FileHelper.FormetFileSize(Long
						.parseLong(fileSize)));
			} catch (NumberFormatException e) {
				tvFileSize.setText("0B");
			}
		} else {
			tvFileSize.setText("0B");
		}
		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		if (item.getMediadownloadstatus() != 0) {

			if (item.getMessagestate() == 1) {
				if (!item.getFrom().equals(IMUtil.getMineLoginName())) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileisdowning));
				} else {

					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileissending));
					iv_cancel.setVisibility(View.VISIBLE);
				}
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			} else if (item.getMessagestate() == -1) {
				if (item.getMediadownloadstatus() == -2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filecancel));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				} else {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filesendfail));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				}
			} else if (item.getMessagestate() != -1) {
				if (item.getMediadownloadstatus() == 1
						|| item.getMediadownloadstatus() == 0) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileissending));
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress((int) item.getProgress());
					iv_cancel.setVisibility(View.VISIBLE);
				} else if (item.getMediadownloadstatus() == 2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filehassend));
					pbLoading.setVisibility(View.GONE);
				} else if (item.getMediadownloadstatus() == -2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filecancel));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				} else {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filesendfail));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				}
			}
		} else {
			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_filenodownload));
			pbLoading.setVisibility(View.GONE);
		}

		// a tracked send (running or cancelled) overrides the stored state
		if (FhimMessageListener.fileSendingMap.containsKey(Long.parseLong(item
				.getMessageid()))) {
			if (!FhimMessageListener.fileSendingMap.get(Long.parseLong(item
					.getMessageid()))) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filecancel));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
				iv_send_failed.setVisibility(View.VISIBLE);
				if (item.getMediadownloadstatus() == -2) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filecancel));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				} else if (item.getMessagestate() == -1) {
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filesendfail));
					pbLoading.setVisibility(View.GONE);
					iv_send_failed.setVisibility(View.VISIBLE);
				}
			} else {
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileissending));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		// Cancel marks the send stopped and updates the row. It then stops the transfer by the
		// file id parsed from remotepath and stores the message with result code 5010.
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FhimMessageListener.fileSendingMap.put(
						Long.parseLong(item.getMessageid()), false);
				iv_cancel.setVisibility(View.GONE);
				iv_send_failed.setVisibility(View.VISIBLE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filecancel));
				pbLoading.setVisibility(View.GONE);

				IMCommNormalMessage msg = new IMCommNormalMessage();
				msg.content = item.getRemotepath();
				DocumentContent doc = ContentParser
						.getDocument(msg);
				ImCoreHelperManger.getInstance().stopSendMessage_File(doc.fileid);

				MessageManger.getInstance().updateMsgAftersendResult_File(
						item, YuntxImUtil.isGroupMessage(item
								.getSessionid()),
						5010);

			}
		});

		// Retry marks the send running, reloads the stored message by id, and passes that copy to
		// sendMessage_ResendFile.
		iv_send_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FhimMessageListener.fileSendingMap.put(
						Long.parseLong(item.getMessageid()), true);
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileissending));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
				YuntxBaseMsg baseMsg = ImMsgModify.getImMessageByMessageid(
						Global.getInstance().getContext(), YuntxImUtil
								.isGroupMessage(item.getSessionid()), item
								.getMessageid());

				ImCoreHelperManger.getInstance().sendMessage_ResendFile(item.getFrom(),
						item.getSessionid(), baseMsg);
			}
		});

		llFile.setOnClickListener(new OnFileRightClickListener(item, holder));

		llFile.setOnLongClickListener(new OnFileRightLongClickListener(item,
				holder));
	}

	/**
	 * The message state sets the first text: state 1 is in progress, -1 failed with retry, and any
	 * other state shows sent, or downloading while progress lies strictly between 0 and 100.
	 * Download status 1 or -2 then overrides that, and an entry in fileSendingMap overrides both.
	 */
	private void bindCloudFileRight(ViewHolder holder, final YuntxBaseMsg item) {

		LinearLayout llFile = (LinearLayout) holder.getView(R.id.ll_message_file);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		TextView tvFileName = (TextView) holder.getView(R.id.tv_message_file_name);
		TextView tvFileSize = (TextView) holder.getView(R.id.tv_message_file_size);
		final TextView tvFileState = (TextView) holder.getView(R.id.tv_message_file_state);
		final ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);

		ImageView iv_message_encryptfile_icon = (ImageView) holder
				.getView(R.id.iv_message_privatefile_icon);
		final ImageView iv_cancel = (ImageView) holder.getView(R.id.iv_cancel);
		final ImageView iv_send_failed = (ImageView) holder.getView(R.id.iv_send_failed);

		String fileName = item.getFilename();
		String fileSize = item.getFilelength();

		if (StringUtils.areNotEmpty(fileName)) {
			tvFileName.setText(fileName);
			ivPreview.setImageResource(R.drawable.mobark_info_ypfile);
		} else {
			tvFileName.setText("");
		}

		if (item.getIsencrypt() == 1) {
			iv_message_encryptfile_icon.setVisibility(View.VISIBLE);
		} else {
			iv_message_encryptfile_icon.setVisibility(View.GONE);
		}

		if (StringUtils.areNotEmpty(fileSize)) {
			try {
				tvFileSize.setText(FileHelper.FormetFileSize(Long
						.parseLong(fileSize)));
			} catch (NumberFormatException e) {
				tvFileSize.setText("0B");
			}
		} else {
			tvFileSize.setText("0B");
		}
		iv_cancel.setVisibility(View.GONE);
		iv_send_failed.setVisibility(View.GONE);
		if (item.getMessagestate() == 1) {

			if (!item.getFrom().equals(IMUtil.getMineLoginName())) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileisdowning));
			} else {

				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileissending));
			}
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());

		} else if (item.getMessagestate() == -1) {

			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_filesendfail));
			pbLoading.setVisibility(View.GONE);

			iv_send_failed.setVisibility(View.VISIBLE);

		} else if (item.getMessagestate() != -1) {
			if (item.getRemotepath() != null) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				// A progress of 0 or 100 hides the bar; a progress of 37 shows the downloading
				// text with the bar at 37.
				if (item.getProgress() == 0 || item.getProgress() == 100) {

					pbLoading.setVisibility(View.GONE);

				} else {

					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_fileisdowning));
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress((int) item.getProgress());
				}
			} else {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				pbLoading.setVisibility(View.GONE);
			}

		}

		if (item.getMediadownloadstatus() == 1) {
			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_fileisdowning));
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress((int) item.getProgress());
			iv_cancel.setVisibility(View.VISIBLE);
		} else if (item.getMediadownloadstatus() == -2) {
			tvFileState.setText(Utils
					.getString(R.string.im_chatmessage_filehassend));
			pbLoading.setVisibility(View.GONE);

			iv_send_failed.setVisibility(View.GONE);
		}

		if (FhimMessageListener.fileSendingMap.containsKey(Long.parseLong(item
				.getMessageid()))) {
			if (!FhimMessageListener.fileSendingMap.get(Long.parseLong(item
					.getMessageid()))) {
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				pbLoading.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);

			} else {
				iv_cancel.setVisibility(View.VISIBLE);
				iv_send_failed.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_fileisdowning));
				pbLoading.setVisibility(View.VISIBLE);
				pbLoading.setProgress((int) item.getProgress());
			}
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FhimMessageListener.fileDownloadingMap.put(
						Long.parseLong(item.getMessageid()), false);

				FhimUtils.stopYunpanDownload(item);

				iv_cancel.setVisibility(View.GONE);
				tvFileState.setText(Utils
						.getString(R.string.im_chatmessage_filehassend));
				pbLoading.setVisibility(View.GONE);
			}
		});

		// Retry resends a message whose send failed (state -1); for any other state it restarts
		// the cloud download.
		iv_send_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getMessagestate() == -1) {
					resendMessage(item);
				} else {
					FhimMessageListener.fileDownloadingMap.put(
							Long.parseLong(item.getMessageid()), true);
					FhimUtils.downloadYunPanUrl(item);
					iv_cancel.setVisibility(View.VISIBLE);
					iv_send_failed.setVisibility(View.GONE);
					tvFileState.setText(Utils
							.getString(R.string.im_chatmessage_filehassend));
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress((int) item.getProgress());
				}

			}
		});

		llFile.setOnClickListener(new OnCloudFileRightClickListener(item,
				holder));

		llFile.setOnLongClickListener(new OnCloudFileRightLongClickListener(
				item, holder));
	}

    /**
     * Uses the same parsing and preview rules as bindAllShareLeft, adds read marks when mGroupId
     * is empty, and wires the fail icon to resend.
     */
    private void bindAllShareRight(final ViewHolder holder, YuntxBaseMsg item) {
        LinearLayout llShare = holder.getView(R.id.ll_message_allshare);
        ImageView ivPreview = holder.getView(R.id.iv_message_preview);
        TextView tvShareName = holder.getView(R.id.tv_message_share_name);
        TextView tvShareContent = holder.getView(R.id.tv_message_share_content);
        TextView tvShareFrom = holder.getView(R.id.tv_message_share_from);
        TextView tvShareType = holder.getView(R.id.tv_message_share_type);
        TextView tvRead = holder.getView(R.id.tv_message_read);
        ImageView ivFail = holder.getView(R.id.iv_message_fail);

        String imageUrl = "";
        String shareName = "";
        String shareContent = "";
        String shareUsernName = "";
        String shareAppName = "";
        try {

            if (!TextUtils.isEmpty(item.getUserdata())) {
                JSONObject jsonObject = new JSONObject(item.getUserdata());
                JSONObject appShare = jsonObject.getJSONObject("appshare");
                JSONObject param = appShare.getJSONObject("param");
                imageUrl = param.getString("imgUrl");
                shareName = param.getString("title");
                shareContent = param.getString("desc");
                shareUsernName = param.getString("username");
                shareAppName = param.getString("appname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (imageUrl.startsWith("http")) {

            mImageLoader.displayImage(imageUrl, ivPreview, mOptionsShareImage);

        } else if (imageUrl.startsWith("local")) {
            ivPreview.setImageResource(Utils.getImageResource(
                    imageUrl.contains(".") ? imageUrl.substring(6, imageUrl.lastIndexOf(".")) : imageUrl.substring(6, imageUrl.length())));

        } else if (imageUrl.startsWith("app_local:")) {
            String mamimageurl = AppUtils.getAppImageAbsolutePath(imageUrl);
            if (StringUtil.isNotEmpty(mamimageurl)) {
                mamimageurl = "file://" + mamimageurl;
                mImageLoader.displayImage(mamimageurl, ivPreview, mOptionsShareImage);

            }
        }

        tvShareName.setText(shareName);
        TextPaint paint = tvShareName.getPaint();
        paint.setFakeBoldText(true);
        if (TextUtils.isEmpty(shareContent)) {
            tvShareContent.setVisibility(View.GONE);
        } else {
            tvShareContent.setVisibility(View.VISIBLE);
            tvShareContent.setText(shareContent);
        }
        tvShareFrom.setText(shareUsernName);
        tvShareType.setText(shareAppName);


        if (item.getMessagestate() == -1) {
            ivFail.setVisibility(View.VISIBLE);
        } else {
            ivFail.setVisibility(View.GONE);
        }
        if(item != null && TextUtils.isEmpty(mGroupId)){
            setMessageRead(tvRead, item.getOtherIsRead(),item);
        }



        llShare.setOnClickListener(new OnAllShareClickListener(item, holder));
        llShare.setOnLongClickListener(new OnAllShareRightLongClickListener(item, holder));
        ivFail.setOnClickListener(new OnResendClickListener(item));
    }

    /**
     * Starts with the progress ring shown and the play button hidden. Only when a thumbnail path
     * is set does it decode the thumbnail, attach the play and long-press listeners, and show the
     * play button for states 0 and 2. When not failed, the fail icon is INVISIBLE rather than
     * GONE, so it keeps its space.
     */
    private void bindVideoRight(ViewHolder holder, YuntxBaseMsg item) {
        LinearLayout ll_message_content = (LinearLayout) holder.getView(R.id.ll_message_content);
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
        ImageView video_img = (ImageView) holder.getView(R.id.video_img);
        Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        RelativeLayout mobark_video_play_lay = (RelativeLayout) holder.getView(R.id.mobark_video_play_lay);
        VideoView mobark_video_view = (VideoView) holder.getView(R.id.mobark_video_view);
        ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
        TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);


        mobark_short_video_progress.setVisibility(View.VISIBLE);
        mobark_playVideo.setVisibility(View.GONE);

        String shortViewPath = item.getLocalpath();


        String thumbnailPath = item.getThumbnaillocalpath();


        if (!TextUtils.isEmpty(thumbnailPath)) {
            String path = thumbnailPath;

            // decodeFile returns null for a missing or unreadable file; the previous image then
            // stays.
            Bitmap bmpout= BitmapFactory.decodeFile(path);
            if(bmpout!=null){
                video_img.setImageBitmap(bmpout);
            }

            mobark_playVideo.setOnClickListener(new OnVideoRightClickListener(video_img, item, mobark_short_video_progress, mobark_playVideo, ll_message_short_view, mobark_video_play_lay, mobark_video_view, shortViewPath, holder));
            ll_message_short_view.setOnLongClickListener(new OnVideoRightLongClickListener(ll_message_content, item, holder));

            if (item.getMessagestate() == 0 || item.getMessagestate() == 2) {
                mobark_short_video_progress.setVisibility(View.GONE);
                mobark_video_play_lay.setVisibility(View.GONE);
                mobark_playVideo.setVisibility(View.VISIBLE);
                mobark_short_video_progress.setVisibility(View.GONE);
                ll_message_short_view.setVisibility(View.VISIBLE);
            }

            if(item != null && TextUtils.isEmpty(mGroupId)){
                setMessageRead(tvRead, item.getOtherIsRead(),item);
            }


            if (item.getMessagestate() == -1) {
                ivFail.setVisibility(View.VISIBLE);
            } else {
                ivFail.setVisibility(View.INVISIBLE);
            }

        }


        ivFail.setOnClickListener(new OnResendClickListener(item));
    }

    /**
     * The play button shows by default. State 0 keeps it, and status 1 replaces it with the
     * progress ring. bindVideoImage sizes the preview and fills in size and duration.
     */
    private void bindBigVideoRight(ViewHolder holder, YuntxBaseMsg item) {
        LinearLayout ll_message_content = (LinearLayout) holder.getView(R.id.ll_message_content);
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
        Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);


        mobark_short_video_progress.setVisibility(View.VISIBLE);
        mobark_playVideo.setVisibility(View.VISIBLE);

        mobark_playVideo.setOnClickListener(new OnBigVideoClickListener(item, mobark_short_video_progress, mobark_playVideo, holder));
        ll_message_short_view.setOnLongClickListener(new OnVideoRightLongClickListener(ll_message_content, item, holder));


        if (item.getMessagestate() == 0) {
            mobark_short_video_progress.setVisibility(View.GONE);
            ll_message_short_view.setVisibility(View.VISIBLE);
            mobark_playVideo.setVisibility(View.VISIBLE);
        }
        if (item.getMediadownloadstatus() == 1) {
            mobark_playVideo.setVisibility(View.GONE);
            mobark_short_video_progress.setVisibility(View.VISIBLE);
            mobark_short_video_progress.setProgress((int) item.getProgress());
        }
        if(item != null && TextUtils.isEmpty(mGroupId)){
            setMessageRead(tvRead, item.getOtherIsRead(),item);
        }


        ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);

        if (item.getMessagestate() == -1) {
            ivFail.setVisibility(View.VISIBLE);
        } else {
            ivFail.setVisibility(View.GONE);
        }

        bindVideoImage(holder, item);
        ivFail.setOnClickListener(new OnResendClickListener(item));
    }

    /**
     * Sent custom emoji: the ring and the button show first, and the checks below hide them
     * according to state, download status and the files on disk.
     */
    private void bindEmojiSelfRight(ViewHolder holder, YuntxBaseMsg item) {
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_emoji_view);
        Button mobark_downEmoji = (Button) holder.getView(R.id.mobark_downEmoji);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);


        mobark_short_video_progress.setVisibility(View.VISIBLE);
        mobark_downEmoji.setVisibility(View.VISIBLE);

        mobark_downEmoji.setOnClickListener(new OnEmojiSelfClickListener(item, mobark_short_video_progress, mobark_downEmoji, holder));
        ll_message_short_view.setOnClickListener(new OnEmojiSelfClickListener(item, mobark_short_video_progress, mobark_downEmoji, holder));
        ll_message_short_view.setOnLongClickListener(new OnEmojiSelfRightLongClickListener(item, holder));


        // In the settled states 0 and 2 the ring hides, and the button also hides when a non-empty
        // local file exists.
        if (item.getMessagestate() == 0 || item.getMessagestate() == 2) {
            if (new File(item.getLocalpath()).exists() && (new File(item.getLocalpath()).length() > 0)) {
                mobark_downEmoji.setVisibility(View.GONE);
                mobark_short_video_progress.setVisibility(View.GONE);
            }

            mobark_short_video_progress.setVisibility(View.GONE);
            ll_message_short_view.setVisibility(View.VISIBLE);
            if (!new File(item.getLocalpath()).exists()) {
                IMCommNormalMessage msg = new IMCommNormalMessage();
                msg.content = item.getRemotepath();
                ImageContent file = ContentParser.getImage(msg);
                // no local file and no saved first frame either: hide the download button
                if (!new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename)).exists()) {
                    mobark_downEmoji.setVisibility(View.GONE);
                }
            }

        }

        if (item.getMediadownloadstatus() == 1) {
            mobark_downEmoji.setVisibility(View.GONE);
            mobark_short_video_progress.setVisibility(View.VISIBLE);
            mobark_short_video_progress.setProgress((int) item.getProgress());
        }

        if(item != null && TextUtils.isEmpty(mGroupId)){
            setMessageRead(tvRead, item.getOtherIsRead(),item);
        }


        ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);

        if (item.getMessagestate() == -1) {
            ivFail.setVisibility(View.VISIBLE);
        } else {
            ivFail.setVisibility(View.GONE);
        }
        ivFail.setOnClickListener(new OnResendClickListener(item));
        bindEmojiSelfImage(holder, item, mobark_downEmoji);
    }

    /**
     * Fits the thumbnail into an mImageWidth square and keeps its aspect ratio: with mImageWidth
     * 648, a 320x240 thumbnail becomes 648x486 and a 240x320 one 486x648. The info strip
     * ll_fileandtimesize takes the same size. Without a bitmap it gets 250x200 pixels, and the
     * image falls back to the failed or loading picture.
     */
    @SuppressLint("NewApi")
    private void bindVideoImage(ViewHolder holder, YuntxBaseMsg item) {
        int width = 250;
        int height = 200;
        ImageView video_img = (ImageView) holder.getView(R.id.video_img);
        video_img.setVisibility(View.VISIBLE);
        String thumbnailPath = item.getThumbnaillocalpath();
        Bitmap bitmap = null;

        if (new File(thumbnailPath).exists()) {
            bitmap = BitmapFactory.decodeFile(thumbnailPath);
        }

        if (bitmap != null) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
                param.width = mImageWidth;
                param.height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
                width = mImageWidth;
                height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
                video_img.setLayoutParams(param);
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
                param.height = mImageWidth;
                param.width = mImageWidth * bitmap.getWidth() / bitmap.getHeight();
                height = mImageWidth;
                width = mImageWidth * bitmap.getWidth() / bitmap.getHeight();
                video_img.setLayoutParams(param);
            }

            if (bitmap != null) {
                video_img.setImageBitmap(bitmap);
            }

        } else {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
            param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            video_img.setLayoutParams(param);

            if (item.getMediadownloadstatus() == -1) {
                video_img.setImageResource(R.drawable.mobark_info_picturefailed);
            } else {
                video_img.setImageResource(R.drawable.mobark_info_pictureloading);
            }
        }
        LinearLayout ll_fileandtimesize = (LinearLayout) holder.getView(R.id.ll_fileandtimesize);
        RelativeLayout.LayoutParams paramll = (RelativeLayout.LayoutParams) ll_fileandtimesize.getLayoutParams();
        paramll.width = width;
        paramll.height = height;
        ll_fileandtimesize.setLayoutParams(paramll);

        TextView fileSize = (TextView) holder.getView(R.id.tv_video_filesize);
        TextView TimeLength = (TextView) holder.getView(R.id.tv_video_time);
        // The stored file length must parse as long; the duration is passed to DateUtil.timeFormat
        // as stored.
        fileSize.setText(FileHelper.FormetVideoFileSize(Long.parseLong(item.getFilelength())));
        TimeLength.setText(DateUtil.timeFormat(item.getDuration()));
        if (!TextUtils.isEmpty(thumbnailPath)) {
        }


    }

    /**
     * Clears the image and background first, so a recycled holder does not show the previous
     * emoji. The size follows the width and height recorded in the remote content, under the same
     * rule as bindVideoImage.
     */
    @SuppressLint("NewApi")
    private void bindEmojiSelfImage(ViewHolder holder, YuntxBaseMsg item, Button mobark_downEmoji) {
        int width = 250;
        int height = 200;
        IMCommNormalMessage msg = new IMCommNormalMessage();
        msg.content = item.getRemotepath();
        ImageContent file = ContentParser.getImage(msg);
        GifImageView emoji_img = (GifImageView) holder.getView(R.id.emoji_img);
        emoji_img.setVisibility(View.VISIBLE);

        emoji_img.setImageBitmap(null);
        emoji_img.setBackground(null);
        emoji_img.setImageDrawable(null);

        if (file.width >= file.height) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emoji_img.getLayoutParams();
            param.width = mImageWidth;
            param.height = mImageWidth * file.height / file.width;

            width = mImageWidth;
            height = mImageWidth * file.height / file.width;
            emoji_img.setLayoutParams(param);
        } else if (file.width < file.height) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emoji_img.getLayoutParams();
            param.height = mImageWidth;
            param.width = mImageWidth * file.width / file.height;

            height = mImageWidth;
            width = mImageWidth * file.width / file.height;
            emoji_img.setLayoutParams(param);
        }
        // show the full emoji if downloaded, otherwise its saved first frame, otherwise a placeholder
        if (new File(item.getLocalpath()).exists() && (new File(item.getLocalpath()).length() > 0)) {
            String path = item.getLocalpath();
            Uri uri = Uri.fromFile(new File(path));
            emoji_img.setImageURI(uri);
            mobark_downEmoji.setVisibility(View.GONE);
        } else if (new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename)).exists() && (new File(IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename)).length() > 0)) {
            String path = IMUtil.getGifFirstFrameSavePath(item.getSessionid(), file.filename);
            Uri uri = Uri.fromFile(new File(path));
            emoji_img.setImageURI(uri);
        } else {
            if (item.getMediadownloadstatus() == -1) {
                emoji_img.setBackgroundResource(R.drawable.mobark_info_picturefailed);
                emoji_img.setImageResource(R.drawable.mobark_info_picturefailed);
            }

            if (item.getMediadownloadstatus() == 2) {
                emoji_img.setBackgroundResource(R.drawable.mobark_info_picturefailed);
                emoji_img.setImageResource(R.drawable.mobark_info_picturefailed);
            } else {
                emoji_img.setBackgroundResource(R.drawable.mobark_info_pictureloading);
                emoji_img.setImageResource(R.drawable.mobark_info_pictureloading);
                mobark_downEmoji.setVisibility(View.INVISIBLE);
            }
        }

        LinearLayout ll_fileandtimesize = (LinearLayout) holder.getView(R.id.ll_fileandtimesize);
        RelativeLayout.LayoutParams paramll = (RelativeLayout.LayoutParams) ll_fileandtimesize.getLayoutParams();
        paramll.width = width;
        paramll.height = height;
        ll_fileandtimesize.setLayoutParams(paramll);
        TextView fileSize = (TextView) holder.getView(R.id.tv_emoji_filesize);
        // The size label hides once the file is downloaded, and shows for undownloaded files of
        // 512,000 bytes (500 * 1024) or more.
        if (new File(item.getLocalpath()).exists() && (new File(item.getLocalpath()).length() > 0)) {
            fileSize.setVisibility(View.INVISIBLE);
            fileSize.setText(FileHelper.FormetFileSize(Long.parseLong(item.getFilelength())));
        } else if (Long.parseLong(item.getFilelength()) >= 500 * 1024) {
            fileSize.setVisibility(View.VISIBLE);
            fileSize.setText(FileHelper.FormetFileSize(Long.parseLong(item.getFilelength())));
        }
    }

    /**
     * Built-in emojis are drawn in a square half of mImageWidth, which is 324 when mImageWidth is
     * 648.
     */
    @SuppressLint("NewApi")
    private void bindEmojiFhImage(ViewHolder holder, YuntxBaseMsg item) {
        int halfWidth = mImageWidth * 1 / 2;
        int halfHeight = mImageWidth * 1 / 2;
        IMCommNormalMessage msg = new IMCommNormalMessage();
        msg.content = item.getRemotepath();
        ImageContent file = ContentParser.getImage(msg);
        GifImageView emoji_img = (GifImageView) holder.getView(R.id.emoji_img);
        emoji_img.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emoji_img.getLayoutParams();
        param.width = mImageWidth * 1 / 2;
        param.height = mImageWidth * 1 / 2;

        emoji_img.setLayoutParams(param);
        // built-in emoji drawables are named "<emojicode>android"
        int resourcesId = context.getResources().getIdentifier(file.emojicode + "android", "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        emoji_img.setImageResource(resourcesId);
    }

    /**
     * The thumbnail loads through mBitmapCache's callback, and listeners are attached only when a
     * thumbnail path exists. For a received video in state 2, the play button shows only when
     * isPlayVideo holds true for its id.
     */
    private void bindVideoLeft(ViewHolder holder, YuntxBaseMsg item) {
        RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
        ImageView video_img = (ImageView) holder.getView(R.id.video_img);
        Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
        RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder.getView(R.id.mobark_short_video_progress);
        VideoView mobark_video_view = (VideoView) holder.getView(R.id.mobark_video_view);
        RelativeLayout mobark_video_play_lay = (RelativeLayout) holder.getView(R.id.mobark_video_play_lay);

        String shortViewPath = item.getLocalpath();

        final String thumbnailPath = item.getThumbnaillocalpath();
        if (!TextUtils.isEmpty(thumbnailPath)) {

            mBitmapCache.displayBmp(video_img, thumbnailPath, new BitmapCache.ImageCallback() {

                @Override
                public void imageLoad(boolean success, ImageView imageView, Bitmap bitmap, Object... params) {
                    if (bitmap != null && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });


            mobark_playVideo.setOnClickListener(new OnVideoLeftClickListener(video_img, item, mobark_short_video_progress, mobark_playVideo, ll_message_short_view, mobark_video_play_lay, mobark_video_view, shortViewPath, holder));
            ll_message_short_view.setOnLongClickListener(new OnVideoLeftLongClickListener(item, holder));

            if (item.getMessagestate() == 2) {
                Log.e("isPlaying", "item.getMessageid()==:" + item.getMessageid() + "isPlaying===:" + String.valueOf(isPlaying.get(item.getMessageid())));
                if (isPlayVideo.containsKey(item.getMessageid())) {
                    if (isPlayVideo.get(item.getMessageid())) {
                        mobark_short_video_progress.setVisibility(View.GONE);
                        mobark_playVideo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

	/**
	 * 语音和视频消息左侧长按处理
	 *
	 */
	private class OnVoiceAndVideoLongLeftClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnVoiceAndVideoLongLeftClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}
		@Override
		public boolean onLongClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else {
				// The popup offers only delete and takes the pressed view's width; left-side
				// listeners pass true here, right-side ones false.
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(
						mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, width, true);
			}
			return true;
		}
	}

	/**
	 * 未知消息右边长按处理
	 *
	 */
	private class OnUnKnowLongRightClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnUnKnowLongRightClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(
						mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, width, false);
			}
			return true;
		}
	}

	/**
	 * 未知消息左边长按处理
	 *
	 */
	private class OnUnKnowLongLeftClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnUnKnowLongLeftClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			// 消息撤回或带删除后，不支持点击
			if (isNotSupportClick(mHolder, mItem)) {

			} else {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(
						mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, width, true);
			}
			return true;
		}
	}

	/**
	 * 位置左边单击事件处理
	 */
	private class OnMapLeftClickListener implements OnClickListener
	{
		private Context mContext;
		private double mLat;
		private double mLng;
		private String mAddress;
		ViewHolder mHolder;
		YuntxBaseMsg mItem;
		
		public OnMapLeftClickListener(Context context,double lat,double lng,String address,ViewHolder holder,YuntxBaseMsg item){
			mContext = context;
			mLat = lat;
			mLng = lng;
			mAddress	= address;
			this.mHolder = holder;
			this.mItem = item;
		}
		@Override
		public void onClick(View v) {
			if(!isNotSupportClick(mHolder, mItem))
			{
				// Opens the location detail with the coordinates and address that bindMap parsed.
				DetailActivity.actionStart(mContext,mLat,mLng,mAddress);
			}
		}
	}

	private class OnImageClickListener implements OnClickListener
	{

		private YuntxBaseMsg mItem;
		public OnImageClickListener(YuntxBaseMsg item, ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public void onClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				//普通图片类型
				{
					// A downloaded image (status 2) opens in PhotoViewActivity with the message
					// and fromWhere 3; a failed one (-1) restarts its download; other statuses do
					// nothing.
					if (mItem.getMediadownloadstatus() == 2)
					{
						Intent showImage = new Intent(context, PhotoViewActivity.class);
						showImage.putExtra("IMG_PATH", mItem.getFilename());
						showImage.putExtra("IMINFORM", mItem);
						showImage.putExtra("fromWhere", 3);
						context.startActivity(showImage);
						
					}
					else if (mItem.getMediadownloadstatus() == -1)
					{
						FhimUtils.downloadImage(mItem);
					}
				}
			}
		}

	}

	/**
	 * 左边大视频消息绑定
	 */
	private void bindBigVideoLeft(ViewHolder holder, YuntxBaseMsg item) {
		RelativeLayout ll_message_short_view = (RelativeLayout) holder.getView(R.id.ll_message_short_view);
		Button mobark_playVideo = (Button) holder.getView(R.id.mobark_playVideo);
		RoundProgressBar mobark_short_video_progress = (RoundProgressBar) holder
				.getView(R.id.mobark_short_video_progress);
		mobark_short_video_progress.setVisibility(View.VISIBLE);
		mobark_playVideo.setVisibility(View.GONE);
		mobark_playVideo.setOnClickListener(new OnBigVideoLeftClickListener(item,
				mobark_short_video_progress, mobark_playVideo, holder));
		ll_message_short_view.setOnLongClickListener(new OnBigVideoLeftLongClickListener(item, holder));
		// A received video in state 2 shows play; status 1 is checked afterwards, so an active
		// download wins and shows progress.
		if (item.getMessagestate() == 2) {
			mobark_playVideo.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setVisibility(View.GONE);
		}
		// 下载中显示进度
		if (item.getMediadownloadstatus() == 1) {
			mobark_playVideo.setVisibility(View.GONE);
			mobark_short_video_progress.setVisibility(View.VISIBLE);
			mobark_short_video_progress.setProgress((int) item.getProgress());
		}
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// Received big videos mark failure by download status -1.
		if (item.getMediadownloadstatus() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		bindVideoImage(holder, item);
	}

	/**
	 * 左边图片消息绑定
	 */
	private void bindImageLeft(ViewHolder holder, YuntxBaseMsg item) {
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_image);
		TextView tvProgress = (TextView) holder.getView(R.id.tv_message_progress);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		// While downloading, the image widens to mImageWidth and shows the float progress as text,
		// for example "42.0%"; the text hides once progress reaches 100.
		if (1 == item.getMediadownloadstatus()) {
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
			param.width = mImageWidth;
			ivImage.setLayoutParams(param);
			if (tvProgress != null) {
				tvProgress.setVisibility(View.VISIBLE);
				tvProgress.setText(item.getProgress() + "%");
				if (item.getProgress() >= 100.0F) {
					tvProgress.setVisibility(View.GONE);
				}
			}
		} else if (tvProgress != null) {
			tvProgress.setVisibility(View.GONE);
		}
		bindImage(holder, item);
		ivImage.setOnClickListener(new OnImageClickListener(item, holder));
		ivImage.setOnLongClickListener(new OnImageLeftLongClickListener(item, holder));
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
	}

	/**
	 * 右边图片消息绑定
	 */
	private void bindImageRight(ViewHolder holder, YuntxBaseMsg item) {
		LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_all_content);
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_image);
		TextView tvProgress = (TextView) holder.getView(R.id.tv_message_progress);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (tvProgress != null) {
			// Any state other than 0 shows upload progress. It hides when the send failed, when
			// progress reaches 100, or when the download status is -1.
			if (item.getMessagestate() != 0) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
				param.width = mImageWidth;
				ivImage.setLayoutParams(param);
				if (item.getMessagestate() == -1) {
					tvProgress.setVisibility(View.GONE);
				} else {
					tvProgress.setVisibility(View.VISIBLE);
				}
				tvProgress.setText(item.getProgress() + "%");
				if (item.getProgress() >= 100.0F || item.getMediadownloadstatus() == -1) {
					tvProgress.setVisibility(View.GONE);
				}
			} else {
				tvProgress.setVisibility(View.GONE);
			}
		}
		bindImage(holder, item);
		ivImage.setOnClickListener(new OnImageClickListener(item, holder));
		ivImage.setOnLongClickListener(new OnImageRightLongClickListener(linearLayout, item, holder));
		ivFail.setOnClickListener(new OnResendClickListener(item));
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
	}

	/**
	 * 按缩略图比例设置图片大小，无缩略图时显示加载中或失败图
	 */
	@SuppressLint("NewApi")
	private void bindImage(ViewHolder holder, YuntxBaseMsg item) {
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_message_image);
		if (ivImage != null) {
			ivImage.setVisibility(View.VISIBLE);
		}
		// The thumbnail is the file "small_" + filename in the chat's image directory, decoded on
		// each bind. With mImageWidth 648, a 400x300 thumbnail is shown at 648x486.
		String path = IMUtil.getImageSavePath(IMUtil.getImFileChatId(item));
		Bitmap bitmap = null;
		if (new File(path + "small_" + item.getFilename()).exists()) {
			bitmap = BitmapFactory.decodeFile(path + "small_" + item.getFilename());
		}
		if (bitmap != null) {
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
				param.width = mImageWidth;
				param.height = mImageWidth * bitmap.getHeight() / bitmap.getWidth();
				ivImage.setLayoutParams(param);
			} else if (bitmap.getWidth() < bitmap.getHeight()) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
				param.height = mImageWidth;
				param.width = mImageWidth * bitmap.getWidth() / bitmap.getHeight();
				ivImage.setLayoutParams(param);
			}
			ivImage.setImageBitmap(bitmap);
		} else {
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
			param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			ivImage.setLayoutParams(param);
			if (item.getMediadownloadstatus() == -1) {
				ivImage.setImageResource(R.drawable.mobark_info_picturefailed);
			} else {
				ivImage.setImageResource(R.drawable.mobark_info_pictureloading);
			}
		}
	}

	private void bindMapLeft(ViewHolder holder, YuntxBaseMsg item) {
		bindMap(holder, item);
	}

	/**
	 * 右边位置消息绑定
	 */
	private void bindMapRight(ViewHolder holder, YuntxBaseMsg item) {
		// The spinner shows for states 1 and 3; the fail icon shows at -1 and is wired to resend.
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (item.getMessagestate() != 1 && item.getMessagestate() != 3) {
			pbLoading.setVisibility(View.GONE);
		} else {
			pbLoading.setVisibility(View.VISIBLE);
		}
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		bindMap(holder, item);
		ivFail.setOnClickListener(new OnResendClickListener(item));
	}

	/**
	 * 位置消息绑定：解析经纬度和地址，加载静态地图
	 */
	private void bindMap(ViewHolder holder, YuntxBaseMsg item) {
		LinearLayout ll_all_content = (LinearLayout) holder.getView(R.id.ll_all_content);
		ImageView ivPreview = (ImageView) holder.getView(R.id.iv_message_preview);
		RelativeLayout rl_message_map = (RelativeLayout) holder.getView(R.id.rl_message_map);
		TextView tvAddress = (TextView) holder.getView(R.id.tv_message_address);
		RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
		setMoveMoreChoseView(rl_right_empty);
		String lat = "";
		String lng = "";
		String address = item.getText();
		// Structured userdata takes priority, with entries 0, 1 and 2 holding latitude, longitude
		// and address; the text is parsed only when that gives nothing.
		String[] latLng = YuntxImUtil.getLocationLatandlng(item.getUserdata());
		if (latLng != null && latLng.length > 0) {
			lat = latLng[0];
			lng = latLng[1];
			address = latLng[2];
		} else if (StringUtils.areNotEmpty(address)) {
			// 文本格式中解析：=纬度,经度&...(地址)
			int latStart = address.indexOf("=");
			int latEnd = address.indexOf(",");
			int lngEnd = address.indexOf("&");
			int adressStart = address.indexOf("(");
			// Text "=39.9,116.4&z(Main St)" gives lat "39.9" and lng "116.4"; the address runs
			// from after "(" up to the last character, which is dropped, giving "Main St".
			lat = address.substring(latStart + 1, latEnd);
			lng = address.substring(latEnd + 1, lngEnd);
			address = address.substring(adressStart + 1, address.length() - 1);
		}
		// The static map request puts longitude before latitude. On devices that isPhoneHD
		// reports, a wider image is requested and the frame grows by 3/2, from 324 to 486 pixels,
		// while its height stays at two thirds of mImageWidth.
		String url = "http://api.map.baidu.com/staticimage?width=375&height=250&center=" + lng + "," + lat
				+ "&zoom=17";
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl_message_map.getLayoutParams();
		param.width = mImageWidth;
		param.height = mImageWidth * 2 / 3;
		if (ActivityUtil.isPhoneHD(Global.getInstance().getContext())) {
			param.width = mImageWidth * 3 / 2;
			url = "http://api.map.baidu.com/staticimage?width=560&height=250&center=" + lng + "," + lat
					+ "&zoom=17";
		}
		rl_message_map.setLayoutParams(param);
		tvAddress.setText(address);
		mImageLoader.displayImage(url, ivPreview, mOptionsImage);
		ivPreview.setOnClickListener(new OnMapLeftClickListener(mContext, Double.valueOf(lat),
				Double.valueOf(lng), address, holder, item));
		ivPreview.setOnLongClickListener(new OnMapLeftLongClickListener(ll_all_content, item, holder));
	}

	/**
	 * Text from another sender: single and double taps go to OnTextClickListener, and a long press
	 * opens the left text menu on the text view.
	 */
	private void bindTextLeft(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		tvText.setOnLongClickListener(new OnTextLeftLongClickListener(tvText, item, holder));
	}

	/**
	 * 左边未知消息绑定
	 */
	private void bindUnKnowLeft(ViewHolder holder, YuntxBaseMsg item) {
		LinearLayout view1 = (LinearLayout) holder.getView(R.id.ll_content);
		// Only rows sent by another account adjust the side spacer for the selection mode.
		if (!item.getFrom().equals(GlobalConfig.im_account)) {
			RelativeLayout rl_right_empty = (RelativeLayout) holder.getView(R.id.rl_right_empty);
			setMoveMoreChoseView(rl_right_empty);
		}
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		tvText.setText(item.getText());
		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap only serves multi-select toggling.
				isNotSupportClick(holder, item);
			}
		});
		tvText.setOnLongClickListener(new OnUnKnowLongLeftClickListener(item, holder));
	}

	/**
	 * 右边未知消息绑定
	 */
	private void bindUnKnowRight(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		pbLoading.setVisibility(View.GONE);
		ivFail.setVisibility(View.GONE);
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		tvText.setText(item.getText());
		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNotSupportClick(holder, item);
			}
		});
		tvText.setOnLongClickListener(new OnUnKnowLongRightClickListener(item, holder));
	}

	/**
	 * 左边回复消息绑定
	 */
	private void bindReplyLeft(ViewHolder holder, YuntxBaseMsg item) {
		// The quoted part gets its content from bindReplyText and its title from userdata. Tapping
		// it runs OnReplyTextClickListener, and a long press on any part opens the text menu
		// anchored on the whole reply block.
		RelativeLayout allRelativeLayout = (RelativeLayout) holder.getView(R.id.reply_allcontent);
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		allRelativeLayout.setOnLongClickListener(new OnTextLeftLongClickListener(allRelativeLayout, item, holder));
		tvText.setOnLongClickListener(new OnTextLeftLongClickListener(allRelativeLayout, item, holder));
		bindReplyText(holder, item);
		TextView upReplyTitle = (TextView) holder.getView(R.id.tv_message_reply_title);
		TextView upReplyContent = (TextView) holder.getView(R.id.tv_message_reply_content);
		upReplyTitle.setText(YuntxImUtil.getReplyTitle(item.getUserdata()));
		upReplyContent.setOnLongClickListener(new OnTextLeftLongClickListener(allRelativeLayout, item, holder));
		upReplyContent.setOnClickListener(new OnReplyTextClickListener(item.getText(), holder, item));
	}

	/**
	 * 右边回复消息绑定
	 */
	private void bindReplyRight(ViewHolder holder, YuntxBaseMsg item) {
		RelativeLayout allRelativeLayout = (RelativeLayout) holder.getView(R.id.reply_allcontent);
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (item.getMessagestate() != 1 && item.getMessagestate() != 3) {
			pbLoading.setVisibility(View.GONE);
		} else {
			pbLoading.setVisibility(View.VISIBLE);
		}
		if (item.getMessagestate() == -1) {
			ivFail.setVisibility(View.VISIBLE);
		} else {
			ivFail.setVisibility(View.GONE);
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		allRelativeLayout.setOnLongClickListener(new OnTextRightLongClickListener(allRelativeLayout, item, holder));
		tvText.setOnLongClickListener(new OnTextRightLongClickListener(allRelativeLayout, item, holder));
		ivFail.setOnClickListener(new OnResendClickListener(item));
		bindReplyText(holder, item);
		TextView upReplyTitle = (TextView) holder.getView(R.id.tv_message_reply_title);
		TextView upReplyContent = (TextView) holder.getView(R.id.tv_message_reply_content);
		upReplyTitle.setText(YuntxImUtil.getReplyTitle(item.getUserdata()));
		upReplyContent.setOnLongClickListener(new OnTextRightLongClickListener(allRelativeLayout, item, holder));
		upReplyContent.setOnClickListener(new OnReplyTextClickListener(item.getText(), holder, item));
	}

	private void bindVoiceAndVideoTextLeft(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindVoiceAndVideoCallText(holder, item);
		tvText.setOnClickListener(new OnVoiceAndVideoTextClickListener(item, holder));
		tvText.setOnLongClickListener(new OnVoiceAndVideoLongLeftClickListener(item, holder));
	}

	private void bindVoiceAndVideoTextRight(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		bindVoiceAndVideoCallText(holder, item);
		tvText.setOnClickListener(new OnVoiceAndVideoTextClickListener(item, holder));
		tvText.setOnLongClickListener(new OnVoiceAndVideoLongRightClickListener(item, holder));
	}

	/**
	 * 右边文本消息绑定
	 */
	private void bindTextRight(ViewHolder holder, YuntxBaseMsg item) {
		TextView tvText = (TextView) holder.getView(R.id.tv_message_text);
		ProgressBar pbLoading = (ProgressBar) holder.getView(R.id.pb_message_loading);
		ImageView ivFail = (ImageView) holder.getView(R.id.iv_message_fail);
		TextView tvRead = (TextView) holder.getView(R.id.tv_message_read);
		if (pbLoading != null) {
			if (item.getMessagestate() != 1 && item.getMessagestate() != 3) {
				pbLoading.setVisibility(View.GONE);
			} else {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
		if (ivFail != null) {
			if (item.getMessagestate() == -1) {
				ivFail.setVisibility(View.VISIBLE);
			} else {
				ivFail.setVisibility(View.GONE);
			}
		}
		if (item != null && TextUtils.isEmpty(mGroupId)) {
			setMessageRead(tvRead, item.getOtherIsRead(), item);
		}
		bindText(holder, item);
		tvText.setOnClickListener(new OnTextClickListener(item.getText(), holder, item));
		tvText.setOnLongClickListener(new OnTextRightLongClickListener(tvText, item, holder));
		ivFail.setOnClickListener(new OnResendClickListener(item));
	}

  private class OnShareLeftClickListener implements View.OnClickListener {
    private Context mContext;
    private String mUrl;
    private String mFrom;
    ViewHolder mHolder;
    YuntxBaseMsg mItem;

    public OnShareLeftClickListener(Context context, String url, String from,
      ViewHolder holder, YuntxBaseMsg item) {
      mContext = context;
      mUrl = url;
      mFrom = from;
      mHolder = holder;
      mItem = item;
    }

    @Override
    public void onClick(View v) {

      if (isNotSupportClick(mHolder, mItem))
        return;

      // Opens the share detail through DocBiz with the file URL and source parsed in bindShare;
      // mFragment is null when the activity constructor was used.
      DocBiz.forwardShareDetailActivity(mContext, mFragment,
        mUrl, mFrom);
    }
  }

  /**
   * Text containing "[" goes through the emoji converter, cached per message id, except the
   * decrypt-failure text. A trailing newline is trimmed. Links are then added for web URLs and
   * phone-like digit runs, and each URLSpan is swapped for a MyURLSpan bound to mChatPopup and the
   * context.
   */
  private void bindText(ViewHolder h, YuntxBaseMsg item) {

    LinearLayout layout = (LinearLayout) h.getView(R.id.ll_content);

    if (!item.getFrom().equals(GlobalConfig.im_account)) {
      RelativeLayout rl_right_empty = (RelativeLayout) h.getView(R.id.rl_right_empty);
      setMoveMoreChoseView(rl_right_empty);
    }

    TextView tvText = (TextView) h.getView(R.id.tv_message_text);
    if (tvText != null) {
      tvText.setMovementMethod(LinkMovementMethod.getInstance());

      SpannableString spannableString;
      if (item.getText() != null && item.getText().contains("[")
          && !item.getText().equals(Utils.getString(R.string.im_encrypt_message_failed))) {
        if (mEmojiTextMap.containsKey(item.getMessageid())) {
          spannableString = mEmojiTextMap.get(item.getMessageid());
        }
        else {
          spannableString = EmojiConfigUtil.getInstance(mContext).getEmojiString(
            item.getText().endsWith("\n") ? item.getText().substring(0,
              item.getText().length() - 1) : item.getText(), 0, 22);
          mEmojiTextMap.put(item.getMessageid(), spannableString);
        }
        tvText.setText(spannableString);
      }
      else {
        tvText.setText(item.getText().endsWith("\n") ? item.getText().substring(0,
          item.getText().length() - 1) : item.getText());
      }

      // Matches 11-digit numbers, 7–8 digit numbers, a fixed list of five-digit numbers, and 3–4
      // digit area codes joined by "-" to 7–8 digits with an optional extension of 1–4 digits.
      String regex =
          "(([0-9]{11})|(([0-9]{7,8})|10086|10010|10000|95566|95533|95599|95588|([0-9]{4}|[0-9]{3})-([0-9]{7,8})|([0-9]{4}|[0-9]{3})-([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})|([0-9]{7,8})-([0-9]{4}|[0-9]{3}|[0-9]{2}|[0-9]{1})))";
      Pattern p = Pattern.compile(regex);
      Linkify.addLinks(tvText, Linkify.WEB_URLS);
      // The empty scheme keeps the matched digits themselves as the link URL.
      Linkify.addLinks(tvText, p, "");

      CharSequence text = tvText.getText();

      // The spans are copied into a new SpannableString at the same offsets, and the text is set
      // again only when at least one link was found.
      if (text instanceof Spannable) {
        int end = text.length();
        Spannable sp = (Spannable) tvText.getText();
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        spannableString = new SpannableString(text);
        for (int i = 0; i < urls.length; i++) {
          MyURLSpan myURLSpan = new MyURLSpan(urls[i].getURL(), mChatPopup, mContext);
          spannableString.setSpan(myURLSpan, sp.getSpanStart(urls[i]),
            sp.getSpanEnd(urls[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (urls.length > 0)
          tvText.setText(spannableString);
      }
    }
  }

  /**
   * Handles the quoted content with the same emoji and newline rules as bindText, but without the
   * cache or links.
   */
  private void bindReplyText(ViewHolder h, YuntxBaseMsg item) {

    TextView tvText = (TextView) h.getView(R.id.tv_message_reply_content);
    String replyCn = YuntxImUtil.getReplyContnet(item.getUserdata());

    if (replyCn != null && replyCn.contains("[")
        && !replyCn.equals(Utils.getString(R.string.im_encrypt_message_failed))) {
      EmojiConfigUtil emojiUtil = EmojiConfigUtil.getInstance(mContext);
      replyCn =
          (replyCn.endsWith("\n") ? replyCn.substring(0, replyCn.length() - 1) : replyCn);

      SpannableString spannableString = emojiUtil.getEmojiString(replyCn, 0, 22);
      tvText.setText(spannableString);
    }
    else {
      tvText.setText(replyCn.endsWith("\n") ? replyCn.substring(0, replyCn.length() - 1)
        : replyCn);
    }
  }

  private void bindVoiceAndVideoCallText(ViewHolder h, YuntxBaseMsg item) {

    LinearLayout layout = (LinearLayout) h.getView(R.id.ll_content);

    if (!item.getFrom().equals(GlobalConfig.im_account)) {
      RelativeLayout rl_right_empty = (RelativeLayout) h.getView(R.id.rl_right_empty);
      setMoveMoreChoseView(rl_right_empty);
    }

    ProgressBar pbLoading = (ProgressBar) h.getView(R.id.pb_message_loading);
    ImageView ivFail = (ImageView) h.getView(R.id.iv_message_fail);
    if (pbLoading != null) {
      pbLoading.setVisibility(View.GONE);
    }
    if (ivFail != null) {
      ivFail.setVisibility(View.GONE);
    }

    TextView tvText = (TextView) h.getView(R.id.tv_message_text);
    // Body type 23 renders as a voice-call record and any other type as a video call; the flag
    // tells the renderer whether the user placed the call.
    if (item.getMessagebodytype() == 23) {
      ImActivitUtil.showVoipVoiceMessage(mContext, tvText, item.getRemotepath(),
        item.getFrom().equals(
          IMUtil.getMineLoginName()));
    } else {
      ImActivitUtil.showVoipVideoMessage(mContext, tvText, item.getRemotepath(),
        item.getFrom().equals(
          IMUtil.getMineLoginName()));
    }
  }

  private void bindShareLeft(ViewHolder h, YuntxBaseMsg item) {
    bindShare(h, item, false);

  }

  private void bindShareRight(ViewHolder h, YuntxBaseMsg item) {
    bindShare(h, item, true);

  }

  /**
   * IMUtil.getSharedFile reads fileName, fileFrom, fileUrl and filePassword from the text. The
   * name ellipsizes in the middle so both of its ends stay visible, and a password adds a second
   * line.
   */
  private void bindShare(ViewHolder h, YuntxBaseMsg item, boolean isRight) {
    RelativeLayout rlShare = (RelativeLayout) h.getView(R.id.rl_message_share);
    TextView tvName = (TextView) h.getView(R.id.tv_message_share_name);
    TextView tvSource = (TextView) h.getView(R.id.tv_message_share_source);

    // 文件信息
    Map<String, String> fileInfo = IMUtil.getSharedFile(item.getText());
    tvName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    tvName.setText(fileInfo.get("fileName"));
    tvSource.setText(Utils.getString(R.string.im_chatmessage_sharefrom)
        + fileInfo.get("fileFrom") + Utils.getString(R.string.im_chatmessage_sshare)
        + (org.apache.commons.lang.StringUtils.isNotEmpty(fileInfo.get("filePassword")) ? "\n"
            + Utils.getString(R.string.im_chatmessage_ssharepassword)
            + fileInfo.get("filePassword") : ""));

    if (isRight) {
      TextView tvRead = (TextView) h.getView(R.id.tv_message_read);
      if (item != null && TextUtils.isEmpty(mGroupId)) {
        setMessageRead(tvRead, item.getOtherIsRead(), item);
      }

      ImageView ivFail = (ImageView) h.getView(R.id.iv_message_fail);
      if (item.getMessagestate() == -1) {// 消息发送失败
        ivFail.setVisibility(View.VISIBLE);
      }
      else {
        ivFail.setVisibility(View.GONE);
      }
    }
    // 文本内容点击
    rlShare.setOnClickListener(new OnShareLeftClickListener(mContext, fileInfo
      .get("fileUrl"), fileInfo.get("fileFrom"), h, item));
    // The same click class serves both sides; isRight changes only the long-press menu.
    rlShare.setOnLongClickListener(new OnShareLeftLongClickListener(item, h, isRight));
  }

  private void bindRevokeSelf(ViewHolder holder, YuntxBaseMsg item) {
  }

  // audioTime ends with the seconds mark, which is cut off before parsing
  public int getAudioBlockSize(String audioTime, Context mContext2) {
    // The width grows linearly in two pieces. Below 10 s each second adds (max - min) / 20; from
    // 10 s the width starts at the midpoint and each second adds (max - min) / 104. With min 180
    // and max 540: 5 s gives 270, 10 s gives 360, 30 s gives 429, and 62 s reaches 540, with
    // longer clips going past it. A parsed 0 counts as 1 s, and a null duration gives min.
    int audiosize;

    if (audioTime != null) {
      int iduration =
          Utils.parseToInt(audioTime.substring(0, audioTime.length() - 1), 0);
      if (iduration == 0) {
        iduration = 1;
      }
      if (iduration < 10) {
        audiosize =
            (mAudioMaxWidth - mAudioMinWidth) * iduration / 20
                + mAudioMinWidth;
      } else {
        audiosize =
            (iduration - 10 + 52) * (mAudioMaxWidth - mAudioMinWidth)
                / 104
                + mAudioMinWidth;
      }

    }
    else {
      audiosize = mAudioMinWidth;
    }
    return audiosize;
  }

  /**
   * Binds playback for one voice row. On rebind, if this row's clip is the one playing, the
   * animation moves from the old holder to this one and reViewHolder follows it, so the animation
   * stays on the row that now shows the clip.
   */
  private void handleAudioPlay(final ViewHolder holder,
    final YuntxBaseMsg notice, final boolean isMine) {
    ViewGroup llAudio;
    if (isMine) {
      llAudio = (RelativeLayout) holder.getView(R.id.ll_message_audio);
    }
    else {
      llAudio = (LinearLayout) holder.getView(R.id.ll_message_audio);
    }

    final ImageView ivUnread =
        (ImageView) holder.getView(R.id.iv_message_unread);
    final View vPlay = holder.getView(R.id.v_message_play);

    if ("".equals(mPlayingPath)) {
      stopVoicePlayAnim(mPlayingPath);
    }

    if (!"".equals(mPlayingPath) && reViewHolder != null && notice != null
        && mPlayingPath.equals(notice.getLocalpath())) {
      stopVoicePlayAnim(mPlayingPath);
      reViewHolder = holder;
      vPlay.setBackgroundResource(isMine ? R.anim.mobark_tt_voice_play_mine : R.anim.mobark_tt_voice_play_other);
      AnimationDrawable animationDrawable =
          (AnimationDrawable) vPlay.getBackground();
      mAudioAnimMap.put(mPlayingPath, animationDrawable);
      animationDrawable.start();
    }

    // A tap on the clip that is playing stops it; a tap on another clip stops the current one and
    // starts the new one on mMediaPlayer. Focus and earpiece routing are set before anything
    // plays.
    llAudio.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {

        if (isNotSupportClick(holder, notice))
          return;
    	  requestAudioFocus();
    	  initAudioModel();
        reViewHolder = holder;
        isme = isMine;
        
        // A received clip in a one-to-one session sends a read receipt on each tap.
        if (!isMine && !YuntxImUtil.isGroupMessage(notice.getSessionid())) {
          FhimUtils.sendOtherMessagereadNow("" + notice.getSessionid(),
            "" + notice.getMessageid(), 0);
        }

        stopVoicePlayAnim(mPlayingPath);
        // On first play the clip is marked played both in the store and on the message object,
        // which hides the unread dot without a rebind.
        if (notice.getIsplay() == 0) {
          YuntxMsgManger.getInstance(mContext).updateMsgAudioIsPaly(
            notice.getMessageid(), 1, 0, null);
          ivUnread.setVisibility(android.view.View.GONE);
          notice.setIsplay(1);
        }
        final String pathextra = notice.getLocalpath();
        File file = new File(pathextra);
        if (!file.exists())
          return;

        try {
          final String path = pathextra;
          // resetAudioMode unregisters the sensor here; registerSensor below registers it again
          // when a new clip starts.
          if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            resetAudioMode();
            if (path.equals(mPlayingPath)) {
              mPlayingPath = "";
              return;
            }
          }

          if (mMediaPlayer1.isPlaying()) {
            mMediaPlayer1.stop();
            resetAudioMode();
            if (path.equals(mPlayingPath)) {
              mPlayingPath = "";
              return;
            }
          }
          // A "0\"" clip or a missing file ends with no clip playing.
          if (notice.getDuration().equals("0\"")) {
        	  mPlayingPath = "";
          }
          else if (!new File(pathextra).exists()) {
        	  mPlayingPath = "";
          }
          else {
        	  registerSensor();
            vPlay.setBackgroundResource(isMine ? R.anim.mobark_tt_voice_play_mine : R.anim.mobark_tt_voice_play_other);
            final AnimationDrawable animationDrawable = (AnimationDrawable) vPlay.getBackground();
            mAudioAnimMap.put(path, animationDrawable);
            // mPlayingPath is set before playback starts, so a rebind or sensor change in between
            // already sees this clip as playing.
            mPlayingPath = path;
            animationDrawable.start();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

              @Override
              public void onCompletion(MediaPlayer arg0) {
                mPlayingPath = "";
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
                stopVoicePlayAnim(path);
                mAudioAnimMap.remove(path);
                resetAudioMode();
              }
            });
          }

        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Stops the animation stored for the path, shows its first frame and removes it from the map; an
   * empty or unknown path is ignored.
   */
  public void stopVoicePlayAnim(String path) {
    if (!TextUtils.isEmpty(path) && mAudioAnimMap.containsKey(path)) {
      AnimationDrawable anim = mAudioAnimMap.get(path);
      if (anim != null) {
        anim.stop();
        anim.selectDrawable(0);
        mAudioAnimMap.remove(path);
      }
    }
  }

  /**
   * messageread 0 hides the mark, 1 shows unread in the accent colour, and 2 shows read in gray;
   * other values leave the view unchanged. Messages the user sent to self get no mark.
   */
  public void setMessageRead(TextView mtvread, int messageread,
    YuntxBaseMsg notice) {

    if (mtvread != null) {
      // 发给自己的消息不显示已读未读
      if (notice != null && notice.getFrom().equals(notice.getTo())
          && notice.getFrom().equals(IMUtil.getMineLoginName())) {
        mtvread.setVisibility(View.GONE);
      }
      else {
        if (messageread == 0) {
          mtvread.setVisibility(View.GONE);
        }
        else if (messageread == 2) {
          mtvread.setVisibility(View.VISIBLE);
          mtvread.setText(R.string.im_message_read);
          mtvread.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        else if (messageread == 1) {
          mtvread.setVisibility(View.VISIBLE);
          mtvread.setText(R.string.im_message_unread);
          mtvread
              .setTextColor(mContext.getResources().getColor(
                R.color.m_changestyle_font_color));
        }
      }
    }
  }

  /**
   * Searches mData from the end and updates only the first match; null data or an empty id does
   * nothing. The row is not redrawn here.
   */
  @Override
  public void setMdataProgress(String msg_id, float fileSize) {
    if (mData == null || !StringUtil.isNotEmpty(msg_id)) {
      return;
    }
    for (int i = mData.size() - 1; i >= 0; i--) {
      if (msg_id.equals(mData.get(i).getMessageid())) {
        mData.get(i).setProgress(fileSize);
        return;
      }
    }
  }

  /**
   * Tells single from double taps with a 350 ms window. The first tap starts a timer thread; a
   * second tap inside the window opens the enlarged text, and the timer then finds waitDouble
   * reset and does nothing. Without a second tap, the timer posts to handler, which jumps to the
   * quoted message.
   */
  private class OnReplyTextClickListener implements View.OnClickListener {

    private final static int DOUBLE_CLICK_TIME = 350;
    private String strContent = "";

    public OnReplyTextClickListener(String str, ViewHolder h,
      YuntxBaseMsg item) {
      strContent = str;
      mHolder = h;
      mItem = item;
    }

    private boolean waitDouble = true;

    ViewHolder mHolder;
    YuntxBaseMsg mItem;

    /**
     * The Handler is created with the listener during binding, so gotoReplyMessage runs on that
     * thread and not on the timer thread.
     */
    private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
        mActivity.gotoReplyMessage(mItem);
      }
    };

    @Override
    public void onClick(View v) {

      if (isNotSupportClick(mHolder, mItem))
        return;

      if (waitDouble) {
        waitDouble = false;
        new Thread() {
          @Override
          public void run() {
            try {
              sleep(DOUBLE_CLICK_TIME);
            }
            catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (!waitDouble) {
              waitDouble = true;
              Message ms = handler.obtainMessage();
              ms.obj = v;
              handler.sendMessage(ms);
            }
          }
        }.start();
      }
      else {
        waitDouble = true;
        IMEnlargeActivity.actionStart(context, strContent);
        // 双击事件
      }
    }

  }

  /**
   * Non-text messages are refused with a toast while YuntxConstant.isnetbroken is set. Otherwise a
   * "resend_imnotice_action" broadcast carries the message id and text.
   */
  public void resendMessage(YuntxBaseMsg baseMsg) {
    if (baseMsg.getMessagebodytype() != 1 && YuntxConstant.isnetbroken) {
      Toast.makeText(mContext, mActivity.getApplicationContext().getString(R.string.im_isnetbroken), Toast.LENGTH_LONG).show();
    }
    else {
      Intent intent = new Intent();
      intent.setAction("resend_imnotice_action");
      intent.putExtra("msgid", baseMsg.getMessageid());
      intent.putExtra("msgcontent", baseMsg.getText());
      mContext.sendBroadcast(intent);
    }
  }

  /**
   * GONE drops the spacer's room in multi-select mode; INVISIBLE keeps its room otherwise.
   */
  private void setMoveMoreChoseView(RelativeLayout view){
	  if(view != null){
		  if(mActivity.isMoreChose){
			  view.setVisibility(View.GONE);
		  }else{
			  view.setVisibility(View.INVISIBLE);
		  }
	  }
  }

  /**
   * In multi-select mode a tap toggles this message's selection, keeping the checkbox and
   * mMoreChoseMap in step, refreshes the action button, and returns true so the caller skips its
   * usual action. Outside that mode it changes nothing and returns false.
   */
  private boolean isNotSupportClick(ViewHolder h, YuntxBaseMsg item) {

    boolean tag = false;

    if (mActivity.isMoreChose) {
      tag = true;
      CheckBox cb = (CheckBox) h.getView(R.id.more_check);
      if (mActivity.isMoreChose) {
        cb.setVisibility(View.VISIBLE);

        if (mMoreChoseMap.containsKey(item.getMessageid())) {
          cb.setChecked(false);
          mMoreChoseMap.remove(item.getMessageid());
        }
        else {
          cb.setChecked(true);
          mMoreChoseMap.put(item.getMessageid(), item);
        }
        setChoseDoButton();
      }
    }

    return tag;
  }

  /**
   * Reports the mode only and changes no selection.
   */
  private boolean isNotSupportClick() {

    boolean tag = false;

    if (mActivity.isMoreChose) {
      tag = true;
    } 

    return tag;
  }

  /**
   * Lets the activity update its action button after the selection changed.
   */
  private void setChoseDoButton(){
	  if(mMoreChoseMap != null){
		  mActivity.setChoseDoButton();
	  }
  }

  /**
   * Uses the same 350 ms single/double tap scheme as OnReplyTextClickListener: a single tap asks
   * the activity for the call choice, and a double tap does nothing.
   */
  private class OnVoiceAndVideoTextClickListener implements View.OnClickListener {
   private YuntxBaseMsg item = null;
   private boolean waitDouble = true;
   private final static int DOUBLE_CLICK_TIME = 350;
   
   public OnVoiceAndVideoTextClickListener(YuntxBaseMsg item, ViewHolder holder)
   {
       this.item = item;
       mHolder = holder;
   }
   
   ViewHolder mHolder;

   private Handler handler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
     	mActivity.showVoiceCallChose();
     } 
};


public void onClick(View v) {

 if (isNotSupportClick(mHolder, item))
   return;

 if (waitDouble) {
   waitDouble = false;
   new Thread() {
     public void run() {
       try {
         sleep(DOUBLE_CLICK_TIME);
       }
       catch (InterruptedException e) {
         e.printStackTrace();
       }
       if (!waitDouble) {
         waitDouble = true;
         Message ms = handler.obtainMessage();
         ms.obj = v;
         handler.sendMessage(ms); // 单击
       }
     }
   }.start();
 }
 else {
   waitDouble = true;
   // 双击事件
 }
}
  };

	/**
	 * Serves both sides; the fourth argument to showAsDropUp is the inverse of isRight.
	 */
	private class OnShareLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		boolean mIsRight;
		
		public OnShareLeftLongClickListener(YuntxBaseMsg item, ViewHolder holder, boolean isRight) {
			mItem = item;
			mHolder = holder;
			mIsRight = isRight;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();

				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if ("1".equals(mItem.getText())){
					mChatPopup.showAsDropUp(v, mWidth, false,
							!mIsRight,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}else{
					mChatPopup.showAsDropUp(v, mWidth, false,
							!mIsRight,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				
			}
			return true;
		}
	}

	/**
	 * Failed messages (-1) get a different flag set from sent ones.
	 */
	private class OnAllShareLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAllShareLeftLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {

				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				if (mItem.getMessagestate() != -1) {
					mChatPopup
							.showFileAsDropUpPicReply(v, mWidth, true, false,
									true, false,false, true);
				} else {
					mChatPopup
							.showFileAsDropUpPicReply(v, mWidth, false, false,
									true, false,false, false);
				}

			}

			return true;
		}
	}

	private class OnVoiceAndVideoLongRightClickListener implements
			View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnVoiceAndVideoLongRightClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				mChatPopup.showOnlyDelete(v, mWidth, false);

			}

			return true;
		}
	}

	private class OnAllShareRightLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAllShareRightLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = v.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Sent shares pass the revoke check from IMUtil.isShowRevokeView; failed ones flip
				// the first two flags.
				if (mItem.getMessagestate() != -1) {
					mChatPopup.showFileAsDropUpPicReply(v, mWidth, true, false,
							false,
							IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),false, true);
				} else {
					mChatPopup.showFileAsDropUpPicReply(v, mWidth, false,
							true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem), false, false);
				}
			}
			return true;
		}
	}

	private class OnTextLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		private View mView;

		public OnTextLeftLongClickListener(View view, YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;
			mView = view;
		}

		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				// Width and anchor come from mView, the whole bubble or reply block, not from the
				// child that was pressed.
				int mWidth = mView.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// 如果是解密失败可以看到，问题数据点击删除功能
				if (mItem.getDecryptErr() == 1) {
					mChatPopup.showOnlyDeleteDecodeMore(mView, mWidth, true);
				} else {
					mChatPopup
							.showAsDropUp(mView, mWidth, false, true, false, mItem.getMessagebodytype() == 1);
				}

			}
			return true;
		}
	}

	private class OnTextRightLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		private View mView;

		public OnTextRightLongClickListener(View view, YuntxBaseMsg item,
				ViewHolder holder) {
			mItem = item;
			mHolder = holder;

			mView = view;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onLongClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				int mWidth = mView.getWidth();
				mChatPopup
						.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// A decrypt error limits the menu to delete; otherwise failed sends flip the first
				// flag, and the last flag is true only for text bodies (type 1).
				if (mItem.getDecryptErr() == 1) {
					mChatPopup.showOnlyDeleteDecodeMore(v, mWidth, false);
				} else {
					if (mItem.getMessagestate() == -1) {
						mChatPopup.showAsDropUp(mView, mWidth, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),
								 mItem.getMessagebodytype() == 1);
					} else {
						mChatPopup.showAsDropUp(mView, mWidth, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),
								 mItem.getMessagebodytype() == 1);
					}
				}
			}

			return true;
		}
	}

	private class OnTextClickListener implements View.OnClickListener {

		private static final int DOUBLE_CLICK_TIME = 350;

		private String strContent = "";
		private boolean waitDouble = true;
		/**
		 * Single taps reach this empty handler, so only a double tap has any effect.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		};

		ViewHolder mHolder;
		YuntxBaseMsg mItem;

		public OnTextClickListener(String textContent, ViewHolder holder,
				YuntxBaseMsg item) {
			strContent = textContent;
			mHolder = holder;
			mItem = item;
		}

		@Override
		public void onClick(final View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				if (waitDouble) {// 第一次单击不会执行onclick()
					waitDouble = false;
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(DOUBLE_CLICK_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!waitDouble) {// 大于350ms，则判定为单击
								waitDouble = true;
								Message msg = handler.obtainMessage();
								msg.obj = v;
								handler.sendMessage(msg);
							}
						}
					}.start();
				} else {
					waitDouble = true;
					IMEnlargeActivity.actionStart(context, strContent);
				}
			}

		}

	}

	/**
	 * With the file present, the emoji opens in PhotoViewActivity for result code 26 with
	 * fromWhere 4. Without it, a download starts and the ring replaces the button; during a
	 * download (status 1) the tap only brings back the ring.
	 */
	private class OnEmojiSelfClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private Button mdownEmoji;
		ViewHolder mHolder;

		public OnEmojiSelfClickListener(YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_downEmoji,
				ViewHolder holder) {
			mItem = item;
			mroundProgressBar = roundProgressBar;
			mdownEmoji = mobark_downEmoji;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (!isNotSupportClick(mHolder, mItem)) {
				String filePath = mItem.getLocalpath();
				if (mItem.getMediadownloadstatus() == 2) {
					File file = new File(filePath);
					if (file.exists()) {
						Intent intent = new Intent(context,
								PhotoViewActivity.class);
						intent.putExtra("IMINFORM", mItem);
						intent.putExtra("fromWhere", 4);
						mActivity.startActivityForResult(intent,
								26);
					} else {
						FhimUtils.downloadImage(mItem);
						mdownEmoji.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					}
				} else if (mItem.getMediadownloadstatus() == 1) {
					mdownEmoji.setVisibility(View.GONE);
					mroundProgressBar.setVisibility(View.VISIBLE);
				} else {
					File file = new File(filePath);
					if (file.exists()) {
						Intent intent = new Intent(context,
								PhotoViewActivity.class);
						intent.putExtra("IMINFORM", mItem);
						intent.putExtra("fromWhere", 4);
						mActivity.startActivityForResult(intent,
								26);
					} else {
						FhimUtils.downloadImage(mItem);
						mdownEmoji.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Runs the popup entry at the given position: 0 copy text, 1 resend, 2 delete broadcast, 3
	 * forward, 4 save to or open cloud documents, 5 revoke, 6 voice to text, 7 enter multi-select,
	 * 8 add as own emoji, 9 re-decode broadcast, 10 copy the file out, 11 reply broadcast, 12
	 * collect, 13 navigateToBigBang with the text. The popup is dismissed afterwards.
	 */
	private class CommonOnItemOnClickListener implements ChatPopup.OnItemOnClickListener {

		private YuntxBaseMsg mItem;
		private Context mContext;
		private ViewHolder mHolder;

		public CommonOnItemOnClickListener(Context context, YuntxBaseMsg item,
				ViewHolder holder) {
			mContext = context;
			mItem = item;
			mHolder = holder;
		}

		@SuppressLint("NewApi")
		@Override
		public void onItemClick(int position) {
			if (position == 0) {
				mClipboardManager.setText(mItem.getText());
				// A toast duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext,
						Utils.getString(R.string.im_chatmessage_hascopy), 0)
						.show();
			} else if (position == 1) {
				resendMessage(mItem);
			} else if (position == 2) {
				Intent intent = new Intent();
				intent.setAction("delete_imnotice_action");
				intent.putExtra("msgid", mItem.getMessageid());
				mContext.sendBroadcast(intent);

			} else if (position == 3) {
				// context must be an Activity here, because the forward screen is started for
				// result code 19.
				Intent intent = new Intent(context,
						StartGroupChatActivity.class);
				intent.putExtra("type", "forward_to_im");
				intent.putExtra("forward_data_type", "forward_data_im_message");
				intent.putExtra("forward_data", mItem);
				((Activity) context).startActivityForResult(intent,
						19);
			} else if (position == 4) {
				int type = mItem.getMessagebodytype();
				if (type == 13) {
					mItem.getLocalpath();
				} else if (type == 3) {
					mItem.getLocalpath();
				} else if (type == 2) {
					mItem.getLocalpath();
				} else if (type == 15) {
					mItem.getLocalpath();
				}

				// Not yet saved (0): files (type 3) and cloud files (16) go to the cloud; once
				// saved, the personal document list opens instead.
				if (mItem.getIsSaveCloud() == 0) {
					if (type == 3) {
						FhimUtils.imFileDocExists(mItem);
					} else if (type == 16) {
						FhimUtils.cloudFileSaveToCloud(mItem);
					}
				} else {
					Intent intent = new Intent(context,
							EnterpriseDocActivity.class);
					intent.putExtra("type", DocumentList.FILE_TYPE.PERSON.getValue());
					intent.putExtra("appid", "im");
					context.startActivity(intent);
				}
			}
			else if(position == 5){
				
				ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(mItem.getSessionid(),mItem.getMessageid(),mItem.getPrivatemsg());
			}
			else if(position == 6){
				// An empty thumbnaillocalpath means there is no stored result, so the clip is
				// converted first; otherwise that path is passed on as the result.
				if (TextUtils.isEmpty(mItem.getThumbnaillocalpath())) {
					// The file name is spliced into a command line split on spaces, so only a bare
					// name without directory part or whitespace is accepted; any other name just
					// closes the popup.
					if (!isPlainFileName(mItem.getFilename())) {
						mChatPopup.dismiss();
						return;
					}
					// For "a.amr" the input is the session's audio directory plus "a.amr", and the
					// output is the same path with ".wav", at 16000 Hz, 12.2k and one channel. The
					// conversion runs off the UI thread, and the result screen opens only when it
					// returns 0.
					String txt = "ffmpeg -i " + IMUtil.getAudioSavePath(mItem.getSessionid()) + mItem.getFilename() + " -ar 16000 -ab 12.2k -ac 1 " + (IMUtil.getAudioSavePath(mItem.getSessionid()) + mItem.getFilename()).replace(".amr", ".wav");
					final String cmd = txt;
					new Thread() {
						@Override
						public void run() {
							super.run();
							int result = FFMpegAgent.executeCommandLine(cmd);

							if (result == 0) {
								Intent intent = new Intent(mActivity, ImTransVoiceToTextActivity.class);
								intent.putExtra("msgId", mItem.getMessageid());
								intent.putExtra("mItem", mItem);
								intent.putExtra("voiceName", IMUtil.getAudioSavePath(mItem.getSessionid()) + mItem.getFilename());
								mActivity.startActivity(intent);
							}
						}
					}.start();
				} else {
					Intent intent = new Intent(mActivity, ImTransVoiceToTextActivity.class);
					intent.putExtra("result", mItem.getThumbnaillocalpath());
					mActivity.startActivity(intent);
				}
				
			}
			else if(position == 7){
				
				mActivity.showMoreView();
				// After the switch to multi-select, isNotSupportClick selects this message.
				isNotSupportClick(mHolder, mItem);
			}
			else if(position == 8){
				mActivity.addSelfEmoji(mItem.getLocalpath());
			}
			else if(position == 9){
				Intent intent = new Intent();
				intent.setAction("redecode_msg_action");
				intent.putExtra("msgid", mItem.getMessageid());
				mContext.sendBroadcast(intent);
			}
			else if(position == 10){
				File file = new File(mItem.getLocalpath());
				if(!file.exists()){
					Toast.makeText(
							mContext,
							mActivity.getApplicationContext().getString(
									R.string.notice_attach_file_notexist),
							Toast.LENGTH_LONG).show();
					
				}else{
					FhimMessageToOut.fileCopyTo(mActivity, mItem.getLocalpath());
				}
				
			}else if(position == 11){
				Intent intent = new Intent();
				intent.setAction("reply_msg_action");
				intent.putExtra("msgid", mItem.getMessageid());
				mContext.sendBroadcast(intent);
			}else if(position == 12){
				
				FhimMessageToOut.messageCollect(mActivity,
						mItem);
			}else if(position == 13){
				
				Navigator.navigateToBigBang(mContext, mItem.getText());
			}
			mChatPopup.dismiss();
		}

		/**
		 * A name equal to its own File.getName() has no directory part. "voice.amr" passes;
		 * "../voice.amr", "a b.amr" and an empty name fail.
		 */
		private boolean isPlainFileName(String name) {
			if (TextUtils.isEmpty(name) || !name.equals(new File(name).getName())) {
				return false;
			}
			for (int i = 0; i < name.length(); i++) {
				if (Character.isWhitespace(name.charAt(i))) {
					return false;
				}
			}
			return true;
		}
	}

	private class OnImageRightLongClickListener implements OnLongClickListener
	{

		private View mView;
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		
		public OnImageRightLongClickListener(View view,YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;
			this.mView = view;
		}
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = mView.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Anchored on the whole content block mView; failed sends swap the first two
				// flags.
				if(mItem.getMessagestate() == -1)
				{
					mChatPopup.showFileAsDropUpPic(mView,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				else
				{
					mChatPopup.showFileAsDropUpPic(mView,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
			}
			return true;
		}

	}

	private class OnImageLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnImageLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Received images always get the third flag set; only the first flag depends on
				// whether the state is -1.
				if(mItem.getMessagestate() == -1)
				{
					mChatPopup.showFileAsDropUpPic(v,view_width,false, false, true,false);
				}
				else
				{
					mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,false);
				}
			}
			return true;
		}

	}

	private class OnCloudFileRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnCloudFileRightLongClickListener(YuntxBaseMsg item, ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				if(!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(mItem.getMessageid())) || !FhimMessageListener.fileDownloadingMap.get(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth()*2/3;
					
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					// No menu appears while a download for this message is running, and the width
					// passed is two thirds of the view. States 0 or 2, -1 and 1 each get their own
					// menu; other states show none.
					if(mItem.getMessagestate() == 0 || mItem.getMessagestate() == 2)
					{						
						mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,true);						
					}
					else if(mItem.getMessagestate() == -1)
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,false, true, true,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,true);						
					}
					else if(mItem.getMessagestate() == 1)
					{
						mChatPopup.showAsDropUpPicOnlyDelYunTrans(v,view_width,true,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsSaveCloud()==1?true:false,true,mItem.getIsencrypt()==1?true:false);						
					}
				}
			}
			return true;
		}

	}

	private class OnFileRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		
		public OnFileRightLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				// No menu while the message has any entry in fileSendingMap, running or cancelled.
				if(!FhimMessageListener.fileSendingMap.containsKey(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth();
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					// Failed sends get delete and more only; otherwise the download status picks
					// the menu, and statuses other than 2, -1, 0 and 1 show none.
					if(mItem.getMessagestate() == -1)
					{
						mChatPopup.showOnlyDeleteAndMore(v,view_width,false);
					}
					else
					{
						if(mItem.getMediadownloadstatus()==2)
						{
							mChatPopup.showFileAsDropUpPic(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,mItem.getIsencrypt()==1?true:false);
						}
						else if(mItem.getMediadownloadstatus()==-1)
						{
							mChatPopup.showFileAsDropUpPic(v,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,true);
						}
						else if(mItem.getMediadownloadstatus() == 0 || mItem.getMediadownloadstatus() == 1)
						{
							mChatPopup.showAsDropUpPicOnlyDelYunTrans(v,view_width,false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),mItem.getIsSaveCloud()==1?true:false,true,mItem.getIsencrypt()==1?true:false);
						}
					}
				}
			}
			return true;
		}

	}

	private class OnCloudFileLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnCloudFileLeftLongClickListener(YuntxBaseMsg item, ViewHolder holder) {
			

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				if(!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(mItem.getMessageid())) || !FhimMessageListener.fileDownloadingMap.get(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth();
					
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					// No menu while a download is running; a downloaded cloud file (status 2) sets
					// the first flag, and any other status clears it.
					if(mItem.getMediadownloadstatus() == 2)
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,false,mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,false);
					}
					else
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,false, false, true,false,mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,false);
					}
				}
			}
			return true;
		}

	}

	private class OnFileLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnFileLeftLongClickListener(YuntxBaseMsg item, ViewHolder holder) {
			

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				if(!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(mItem.getMessageid())) || !FhimMessageListener.fileDownloadingMap.get(Long.parseLong(mItem.getMessageid())))
				{
					int view_width = v.getWidth();
					
					mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
					// No menu while a download is running; downloaded files get the full file
					// menu, and others the delete menu with the cloud and encryption flags.
					if(mItem.getMediadownloadstatus() == 2)
					{
						mChatPopup.showFileAsDropUpPic(v,view_width,true, false, true,false,mItem.getIsencrypt()==1?true:false,mItem.getIsSaveCloud()==1?true:false,mItem.getIsencrypt()==1?true:false);
					}
					else
					{
						mChatPopup.showAsDropUpPicOnlyDelYunTrans(v,view_width,true,false,mItem.getIsSaveCloud()==1?true:false,mItem.getIsencrypt()==1?true:false,mItem.getIsencrypt()==1?true:false);
					}
				}
			}
			return true;
		}

	}

	private class OnEmojiFhRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiFhRightLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Any state other than 0 or 2 gets the failed-style flags.
				if(mItem.getMessagestate() != 0 && mItem.getMessagestate() != 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),false);
				}
				else
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem),false);
				}
			}
			return true;
		}

	}

	private class OnEmojiFhLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiFhLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth()*3/3;
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Received built-in emojis in state 2 get the full menu; other states get delete
				// only.
				if(mItem.getMessagestate() == 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, true,false,false);
			
				}
				else
				{
					mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false,false);
					
				}
			}
			return true;
		}

	}

	private class OnEmojiSelfRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiSelfRightLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Any state other than 0 or 2 gets the failed-style flags; settled states get the
				// same menu whether or not the file is on disk.
				if(mItem.getMessagestate() != 0 && mItem.getMessagestate() != 2)
				{
					mChatPopup.showVideoAsDropUpEmoji(v,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				else
				{
					File file = new File(mItem.getLocalpath());
					if(file.exists()){
						mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
					}else
					{
						mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
						
					}
				}
			}
			return true;
		}

	}

	private class OnEmojiSelfLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnEmojiSelfLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth()*3/3;
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Downloaded emojis, or any emoji whose file exists, get the full menu; otherwise
				// only delete is offered.
				if(mItem.getMediadownloadstatus() == 2)
				{
					mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, true,false);
				}
				else
				{
					File file = new File(mItem.getLocalpath());
					if(file.exists()){
						mChatPopup.showVideoAsDropUpEmoji(v,view_width,true, false, true,false);
					}else
					{
						mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false,false);
						
					}
				}
			}
			return true;
		}

	}

	private class OnVideoRightLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		private View mView;
		ViewHolder mHolder;

		public OnVideoRightLongClickListener(View view,YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;
			this.mView = view;

		}
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// State 0 allows revoke through isShowRevokeView, state 1 gets all flags false,
				// and every other state gets the failed-style flags.
				if (mItem.getMessagestate() == 0) 
				{
					mChatPopup.showVideoAsDropUpPic(mView,view_width,true, false, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
				else if(mItem.getMessagestate() == 1)
				{
					mChatPopup.showVideoAsDropUpPic(mView,view_width,false, false, false,false);
				}
				else
				{
					mChatPopup.showVideoAsDropUpPic(mView,view_width,false, true, false,IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
			}
			return true;
		}

	}

	private class OnBigVideoLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnBigVideoLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth()*2/3;
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// The width is two thirds of the view; downloaded videos get the full menu, others
				// delete only.
				if(mItem.getMediadownloadstatus() == 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, true,false);
					
				}
				else
				{
					mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false);
				}
			}
			return true;
		}

	}

	private class OnVideoLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		public OnVideoLeftLongClickListener(YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;

		}
		ViewHolder mHolder;
		
		@Override
		public boolean onLongClick(View v){
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Downloaded videos (status 2) get the full menu; others get delete only.
				if(mItem.getMediadownloadstatus() == 2)
				{
					mChatPopup.showVideoAsDropUpPic(v,view_width,true, false, true,false);
					
				}
				else
				{
					mChatPopup.showAsDropUpPicOnlyDelete(v,view_width,true,false);
				}
			}
			return true;
		}

	}

	private class OnMapLeftLongClickListener implements OnLongClickListener
	{

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;
		private View mView;
		
		public OnMapLeftLongClickListener(View view,YuntxBaseMsg item,ViewHolder holder) {

			super();
			this.mItem = item;
			this.mHolder = holder;
			this.mView = view;
		}
		
		@Override
		public boolean onLongClick(View v) 
		{
			if(!isNotSupportClick(mHolder, mItem))
			{
				int view_width = mView.getWidth();
				
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Serves both sides; the flags depend on the state (-1, 0 or other) and on whether
				// the user sent the message.
				if(mItem.getMessagestate() == -1)
				{
					if(mItem.getFrom().equals(IMUtil.getMineLoginName()))
					{
						mChatPopup.showAsDropUpPic(mView,view_width,true, false, false);
					}
					else
					{
						mChatPopup.showAsDropUpPic(mView,view_width,true, true, false);
					}
				}
				else if(mItem.getMessagestate() == 0)
				{
					if(mItem.getFrom().equals(IMUtil.getMineLoginName()))
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, false, true);
					}
					else
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, true, false);
					}
				}
				else
				{
					if(mItem.getFrom().equals(IMUtil.getMineLoginName()))
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, false, false);
					}
					else
					{
						mChatPopup.showAsDropUpPic(mView,view_width,false, true, false);
					}
				}
			}
			return true;
		}
	}

	private class OnHeadClickListener implements View.OnClickListener {

		private Context mContext;
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnHeadClickListener(Context context, YuntxBaseMsg item, ViewHolder holder) {

			mContext = context;
			mItem = item;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			// Offline, details come straight from the local store, and an entry without mID is
			// passed as null. Online, the cached persondetail entry is required, so no entry means
			// no action; its id, account and photo travel as separate extras, with the whole
			// record only when mID is set. fromchat is 1 when groupId is empty and 2 otherwise.
			if (!isNotSupportClick(mHolder, mItem)) {

				EnterDetailInfo personDetailInfo = null;
				personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(
						mItem.getFrom());
				if (!GlobalConfig.mdatatypeisonline) {

					if (personDetailInfo != null && StringUtils.isEmpty(personDetailInfo.mID)) {
						personDetailInfo = null;
					}
					Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", personDetailInfo);

					if (TextUtils.isEmpty(groupId)) {
						bundle.putInt("fromchat", 1);
					} else {
						bundle.putInt("fromchat", 2);
					}

					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					EnterDetailInfo entity = null;
					if (persondetail != null) {

						if (!mItem.getFrom().equalsIgnoreCase(
								GlobalConfig.im_account)) {
							entity = persondetail.get(mItem.getFrom());
						}
					}

					personDetailInfo = persondetail.get(mItem.getFrom());
					if (personDetailInfo == null) {
						return;
					}
					Intent intent = new Intent(context.getApplicationContext(), PersonalInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("personDetailInfo", StringUtils.isEmpty(personDetailInfo.mID) ? null : personDetailInfo);
					bundle.putSerializable("memberId", personDetailInfo.mID);
					bundle.putSerializable("im_account", personDetailInfo.im_account);
					bundle.putSerializable("photoUrl", personDetailInfo.mPhoto);

					if (TextUtils.isEmpty(groupId)) {
						bundle.putInt("fromchat", 1);
					} else {
						bundle.putInt("fromchat", 2);
					}
					// context must be an Activity, because the result comes back with
					// IM_PHOTO_CHANGE.
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, IM_PHOTO_CHANGE);

				}
			}
		}
	}

	private class OnHeadLongClickListener implements View.OnLongClickListener {

		private Context mContext;
		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnHeadLongClickListener(Context context, YuntxBaseMsg item,
				ViewHolder holder) {

			mContext = context;
			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {

			// In a group chat (mGroupId not empty), a long press on someone else's head passes
			// their account and name to setEditViewat; the user's own head and uncached senders do
			// nothing.
			if (!isNotSupportClick(mHolder, mItem)) {
				if (mGroupId != null && mGroupId.length() > 0
						&& mActivity != null) {

					if (persondetail.get(mItem.getFrom()) != null) {

						if (!mItem.getFrom().equals(
								IMUtil.getMineLoginName())) {
							String im_account = mItem.getFrom();
							mActivity.setEditViewat(
									persondetail.get(im_account).im_account,
									persondetail.get(im_account).mName);
						}
					}
				}
			}
			return true;
		}
	}

	private class OnAudioLeftLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAudioLeftLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {

			mItem = item;
			mHolder = holder;

		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));
				// Received clips in state 0 or 2 get one flag set and all other states another.
				if (mItem.getMessagestate() == 0 || mItem.getMessagestate() == 2) {

					mChatPopup.showVioceAsDropUpPic(v, width, false, true, false);
				} else {
					mChatPopup.showVioceAsDropUpPic(v, width, true, true, false);
				}
			}
			return true;
		}
	}

	private class OnAudioRightLongClickListener implements View.OnLongClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnAudioRightLongClickListener(YuntxBaseMsg item,
				ViewHolder holder) {

			mItem = item;
			mHolder = holder;
		}

		@Override
		public boolean onLongClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				int width = v.getWidth();
				mChatPopup.setItemOnClickListener(new CommonOnItemOnClickListener(mContext, mItem, mHolder));

				// Failed sends set the first flag; revoke is offered as isShowRevokeView decides.
				if (mItem.getMessagestate() == -1) {

					mChatPopup.showVioceAsDropUpPic(v, width, true, false, IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				} else {

					mChatPopup.showVioceAsDropUpPic(v, width, false, false, IMUtil.isShowRevokeView(mItem.getMessagestate(), mItem));
				}
			}
			return true;
		}
	}

	private class OnVideoLeftClickListener implements View.OnClickListener {

		private ImageView m_video_img;
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private RelativeLayout mll_message_short_view;
		private RelativeLayout m_video_play_lay;
		private VideoView mvideo_view;
		private String mshortViewPath;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnVideoLeftClickListener(ImageView video_img, YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo,
				RelativeLayout ll_message_short_view,
				RelativeLayout mobark_video_play_lay,
				VideoView mobark_video_view,
				String shortViewPath, ViewHolder holder) {

			this.mItem = item;
			this.m_video_img = video_img;
			this.mroundProgressBar = roundProgressBar;
			this.mll_message_short_view = ll_message_short_view;
			this.m_video_play_lay = mobark_video_play_lay;
			this.mvideo_view = mobark_video_view;
			this.mshortViewPath = shortViewPath;
			this.mplayVideo = mobark_playVideo;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				// A downloaded video (status 2) plays in VideoPreviewActivity if the file is still
				// on disk. Otherwise, and for any other status, the ring replaces the play button
				// and the download restarts.
				if (mItem.getMediadownloadstatus() == 2) {
					// 点击视频小图标
					MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
					mediaItem.thumbnailPath = YuntxImUtil.getThumbnailPath(
							mItem.getSessionid(), mItem.getFilename());
					mediaItem.mediaPath = mshortViewPath;
					if (new File(mshortViewPath).exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								(Activity) mContext, mediaItem);
					} else {
						mroundProgressBar.setVisibility(View.VISIBLE);
						mplayVideo.setVisibility(View.GONE);
						ImCoreHelperManger.getInstance().downloadDocument(mItem);
					}
				} else {
					mroundProgressBar.setVisibility(View.VISIBLE);
					mplayVideo.setVisibility(View.GONE);
					ImCoreHelperManger.getInstance().downloadDocument(mItem);
				}
			}

		}
	}

	private class OnVideoRightClickListener implements View.OnClickListener {

		private ImageView m_video_img;
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private RelativeLayout mll_message_short_view;
		private RelativeLayout m_video_play_lay;
		private VideoView mvideo_view;
		private String mshortViewPath;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnVideoRightClickListener(ImageView video_img, YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo,
				RelativeLayout ll_message_short_view,
				RelativeLayout mobark_video_play_lay,
				VideoView mobark_video_view,
				String shortViewPath, ViewHolder holder) {

			this.mItem = item;
			this.m_video_img = video_img;
			this.mroundProgressBar = roundProgressBar;
			this.mll_message_short_view = ll_message_short_view;
			this.m_video_play_lay = mobark_video_play_lay;
			this.mvideo_view = mobark_video_view;
			this.mshortViewPath = shortViewPath;
			this.mplayVideo = mobark_playVideo;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				// Only the settled states 0 and 2 react; a missing local file starts a download.
				if (mItem.getMessagestate() == 0
						|| mItem.getMessagestate() == 2) {
					// 点击视频小图标
					MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
					mediaItem.thumbnailPath = YuntxImUtil.getThumbnailPath(
							mItem.getSessionid(), mItem.getFilename());
					mediaItem.mediaPath = mshortViewPath;
					if (new File(mshortViewPath).exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								(Activity) mContext, mediaItem);
					} else {
						mroundProgressBar.setVisibility(View.VISIBLE);
						mplayVideo.setVisibility(View.GONE);
						ImCoreHelperManger.getInstance().downloadDocument(mItem);
					}
				}
			}
		}
	}

	private class OnBigVideoLeftClickListener implements View.OnClickListener {

		MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnBigVideoLeftClickListener(YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo, ViewHolder holder) {

			this.mItem = item;
			this.mroundProgressBar = roundProgressBar;
			this.mplayVideo = mobark_playVideo;
			// mediaItem is filled once from the message when the row is bound.
			this.mediaItem.mediaPath = item.getLocalpath();
			this.mediaItem.thumbnailPath = item.getThumbnaillocalpath();
			this.mediaItem.duration = item.getDuration();
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				String filePath = mItem.getLocalpath();
				if (mItem.getMediadownloadstatus() == 2) {
					// 点击视频大图标
					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								mActivity, mediaItem);
					} else {
						IMUtil.videlFileDoladDialog(mContext, mItem);
					}
				} else {
					if (mItem.getMediadownloadstatus() == 1) {
						mplayVideo.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					} else {
						IMUtil.videlFileDoladDialog(mContext, mItem);
					}

				}

			}
		}
	}

	private class OnBigVideoClickListener implements View.OnClickListener {

		MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
		private YuntxBaseMsg mItem;
		private RoundProgressBar mroundProgressBar;
		private Button mplayVideo;
		ViewHolder mHolder;

		public OnBigVideoClickListener(YuntxBaseMsg item,
				RoundProgressBar roundProgressBar, Button mobark_playVideo, ViewHolder holder) {

			this.mItem = item;
			this.mroundProgressBar = roundProgressBar;
			this.mplayVideo = mobark_playVideo;
			// mediaItem starts out pointing at the media-center copy; when the local path is gone,
			// that copy is tried before the download dialog is offered.
			this.mediaItem.mediaPath = AppConstant
					.getMediaCenterRootPath(Global.getInstance().getContext())
					+ mItem.getFilename();
			this.mediaItem.thumbnailPath = item.getThumbnaillocalpath();
			this.mediaItem.duration = item.getDuration();
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {
				String filePath = mItem.getLocalpath();
				if (mItem.getMediadownloadstatus() == 2) {
					// 点击视频大图标
					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						VideoPreviewActivity.startThisForPlayVideo(
								mActivity, mediaItem);
					} else {
						File mediacenterfile = new File(
								AppConstant.getMediaCenterRootPath(Global
										.getInstance().getContext())
										+ mItem.getFilename());
						if (mediacenterfile.exists()) {
							mediaItem.mediaPath = AppConstant.getMediaCenterRootPath(Global
											.getInstance().getContext())
									+ mItem.getFilename();
							VideoPreviewActivity.startThisForPlayVideo(
									mActivity, mediaItem);
						} else {
							IMUtil.videlFileDoladDialog(mContext, mItem);
						}

					}
				} else {
					if (mItem.getMediadownloadstatus() == 1) {
						mplayVideo.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					} else {
						IMUtil.videlFileDoladDialog(mContext, mItem);
						mplayVideo.setVisibility(View.GONE);
						mroundProgressBar.setVisibility(View.VISIBLE);
					}

				}

			}
		}
	}

	private class OnFileLeftClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnFileLeftClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				String filePath = mItem.getLocalpath();
				// Taps are ignored while a download for this message is running. Downloaded files
				// open if still present, or show the dialog with the true flag; status 1 does
				// nothing, and other statuses show the download dialog.
				if (FhimMessageListener.fileDownloadingMap
						.containsKey(Long.parseLong(mItem.getMessageid()))
						&& FhimMessageListener.fileDownloadingMap.get(
								Long.parseLong(mItem.getMessageid())) == true) {
					return;
				}
				if (mItem.getMediadownloadstatus() == 2) {

					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						Utils.openFile(sendfile);
					} else {
						IMUtil.fileDoladDialog(mContext, mItem, true);
					}
				} else if (mItem.getMediadownloadstatus() != 1) {

					IMUtil.fileDoladDialog(mContext, mItem);
				}
			}
		}
	}

	private class OnCloudFileLeftClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnCloudFileLeftClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				String filePath = mItem.getLocalpath();
				if (FhimMessageListener.fileDownloadingMap
						.containsKey(Long.parseLong(mItem.getMessageid())) && FhimMessageListener.fileDownloadingMap.get(
								Long.parseLong(mItem.getMessageid())).booleanValue()) {
					return;
				}
				if (mItem.getMediadownloadstatus() == 2) {

					File sendfile = new File(filePath);
					if (sendfile.exists()) {
						Utils.openFile(sendfile);
					} else {
						FhimUtils.yunPanfileDoladDialog(mContext, mItem);
					}
				} else if (mItem.getMediadownloadstatus() != 1) {

					FhimUtils.yunPanfileDoladDialog(mContext, mItem);
				}
			}
		}
	}

	private class OnFileRightClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnFileRightClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				// Status 0 shows the download dialog. Otherwise taps are ignored for messages
				// tracked in fileSendingMap or in state -1. In state 0 with a remote path, an
				// existing downloaded file opens and a missing one shows the dialog; without a
				// remote path the local file opens; status 2 with state 2 opens the file or shows
				// the dialog.
				if (mItem.getMediadownloadstatus() == 0) {
					IMUtil.fileDoladDialog(mContext, mItem);
				} else {

					if (FhimMessageListener.fileSendingMap
							.containsKey(Long.parseLong(mItem.getMessageid())) || mItem.getMessagestate() == -1) {
						return;
					}

					if (mItem.getMessagestate() == 0) {
						if (mItem.getRemotepath() != null) {
							File sendfile = new File(mItem.getLocalpath());
							if (sendfile.exists()) {
								if (mItem.getMediadownloadstatus() == 2) {
									String filePath = mItem.getLocalpath();
									File file = new File(filePath);
									if (file.exists()) {

										Utils.openFile(file);
									}
								}
							} else {

								IMUtil.fileDoladDialog(mContext, mItem, true);
								return;
							}
						}
					}

					if (mItem.getRemotepath() == null) {
						String filePath = mItem.getLocalpath();
						File file = new File(filePath);
						if (file.exists()) {

							Utils.openFile(file);
						}
					}

					if (mItem.getMediadownloadstatus() == 2
							&& mItem.getMessagestate() == 2) {

						File sendfile = new File(mItem.getLocalpath());
						if (sendfile.exists()) {
							if (mItem.getMediadownloadstatus() == 2) {
								String filePath = mItem.getLocalpath();
								File file = new File(filePath);
								if (file.exists()) {

									Utils.openFile(file);
								}
							}
						} else {

							IMUtil.fileDoladDialog(mContext, mItem, true);
						}
						return;
					}
				}
			}
		}
	}

	private class OnCloudFileRightClickListener implements View.OnClickListener {

		private YuntxBaseMsg mItem;
		ViewHolder mHolder;

		public OnCloudFileRightClickListener(YuntxBaseMsg item, ViewHolder holder) {

			this.mItem = item;
			this.mHolder = holder;
		}

		@Override
		public void onClick(View v) {

			if (!isNotSupportClick(mHolder, mItem)) {

				// Ignored while a download is running. In state 0 with a remote path, a missing
				// local file or status -2 shows the cloud download dialog and status 2 opens the
				// file. In every other case the local file opens if present; otherwise the dialog
				// is offered when a remote path exists.
				if (FhimMessageListener.fileDownloadingMap
						.containsKey(Long.parseLong(mItem.getMessageid())) && FhimMessageListener.fileDownloadingMap.get(
								Long.parseLong(mItem.getMessageid())).booleanValue()) {
					return;
				}

				if (mItem.getMessagestate() == 0 && mItem.getRemotepath() != null) {
					if (!new File(mItem.getLocalpath()).exists()) {

						FhimUtils.yunPanfileDoladDialog(mContext, mItem);
						return;

					} else {

						if (mItem.getMediadownloadstatus() == 2) {
							String filePath = mItem.getLocalpath();
							File file = new File(filePath);
							if (file.exists()) {

								Utils.openFile(file);
							}
						} else {
							if (mItem.getMediadownloadstatus() == -2) {

								FhimUtils.yunPanfileDoladDialog(mContext, mItem);
								return;
							}
						}
					}
				} else {

					String filePath = mItem.getLocalpath();
					File file = new File(filePath);
					if (file.exists()) {

						Utils.openFile(file);
					} else {

						if (mItem.getRemotepath() != null) {

							FhimUtils.yunPanfileDoladDialog(
									mContext, mItem);
						} else {
							return;
						}
					}
				}
			}
		}
	}
}
