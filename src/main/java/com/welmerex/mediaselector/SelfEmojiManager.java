/*
 * Keeps a per-account list of custom emoji, backed by a JSON config file in the emoji folder whose
 * keys are account names and whose values are arrays of path and MD5 records. One shared instance
 * loads that file off the main thread in init(). Add and delete jobs then run one at a time on a
 * private handler thread, and each one ends with writeFile() to save the whole list. Listeners are
 * answered through callBack on the UI thread of the most recently supplied activity, and add or
 * delete before a successful init reports an error at once.
 */
package com.welmerex.mediaselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mediaselector.ui.SelfEmojiActivity;
import com.welmerex.mediaselector.util.ImageUtil;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.retrofit.XWObserver;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfEmojiManager {	
	private Activity mContext;
	/**
	 * init replaces it with a fresh list on each real load; being copy-on-write, it can be
	 * iterated by getSelfEmojis callers while the handler thread changes it.
	 */
	private CopyOnWriteArrayList<MediaItem> selfEmojis;
	private final String MEDIA_PATH = "media_path";
	private final String THUMB_PATH = "thumb_path";
	private final String ULTRA_SMALL_THUMB_PATH = "ultra_small_thumb_path";
	private final String EMOJI_MD5 = "emoji_md5";
	private boolean inited = false;
	private String selfEmojiFolder;
	private String selfEmojiConfig;
	/**
	 * A single looper thread, so add and delete jobs run in posting order and never overlap.
	 */
	private HandlerThread mThread;
	private Handler mHandler;
	private static SelfEmojiManager mInstance = null;
	public static final int ALREADY_HAVE = 1;
	public static final int ERROR = -1;
	public static final int MAX_SIZE = 2;
	public static final int NOT_EXIT = 3;
	/**
	 * The account last loaded, and the key that writeFile stores under; together with inited it
	 * lets init skip rereading for the same account.
	 */
	private static String accoutInited = "";
	public interface SelfEmojiListener {
		/**
		 * 初始化完成，添加完成，删除完成
		 * @param mediaItems
		 */
		void onFinish(ArrayList<MediaItem> mediaItems);
		/**
		 * 错误码：
		 * -1，错误
		 * 1，重复添加
		 * 2，自定义表情数量超过最大值
		 * 3，自定义表情不存在
		 */
		void onError(int errorCode, String errorInfo);
	}
	/**
	 * Each call swaps in the caller's activity, which is then used for UI posting, resources and
	 * file reads; the folder path stays as computed from the first activity.
	 */
	public static SelfEmojiManager getSelfEmojiManager(Activity context) {
		if(mInstance == null) {
			synchronized(SelfEmojiManager.class) {
				if(mInstance == null) {
					mInstance = new SelfEmojiManager(context);
				}
			}
		}
		mInstance.mContext = context;
		return mInstance;
	} 
	private SelfEmojiManager(Activity context) {
		selfEmojiFolder = AppConstant.getMediaCenterSelfEmogjiPath(context);
		selfEmojiConfig = selfEmojiFolder + "Config.wx";
		mThread = new HandlerThread("SelfEmojiThread");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}
	public void init(final SelfEmojiListener listener) {
		Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
			File configFile = new File(selfEmojiConfig);
			// The loaded list is reused only when all three conditions hold; a different account,
			// a missing file or no earlier successful load forces a reload.
			if(configFile.exists() && inited && Global.getInstance().getPersonInfo().getAccount().equals(accoutInited)) {
				emitter.onNext(true);
				emitter.onComplete();
			} else {
				accoutInited = Global.getInstance().getPersonInfo().getAccount();
				selfEmojis = new CopyOnWriteArrayList<>();
				if(configFile.exists()) {
					try {
						JSONObject emojis = new JSONObject(FileUtil.readFile(selfEmojiConfig, mContext));
						JSONArray array = null;
						try {
							array = emojis.getJSONArray(accoutInited);
							JSONArray arrayNew = new JSONArray();
							boolean hasError = false;
							for(int i = 0; i < array.length(); i ++) {
								boolean itemHasError = false;
								JSONObject object = array.getJSONObject(i);
								MediaItem item = new MediaItem(MediaItem.TYPE.EMOJI);
								item.mediaPath = object.getString(MEDIA_PATH);
								item.thumbnailPath = object.getString(THUMB_PATH);
								item.ultraSmallThumbPath = object.getString(ULTRA_SMALL_THUMB_PATH);
								item.md5 = object.getString(EMOJI_MD5);
								// Entries are compared by MD5 with those already kept, so stored
								// md5s A, B, A become A, B, and the pruned array is written back.
								for(MediaItem mediaItem:selfEmojis) {
									if(mediaItem.md5.equals(item.md5)) {
										itemHasError = true;
									}
								}
								if(!itemHasError) {
									arrayNew.put(object);
									selfEmojis.add(item);
								}
								hasError = (hasError || itemHasError);
							}
							if(hasError) {
								emojis.put(accoutInited, arrayNew);
								FileUtil.writeFile(selfEmojiConfig, emojis.toString());
							}
						} catch(JSONException e) {
							if(emojis.has(accoutInited)) throw e;
							array = new JSONArray();
							emojis.put(accoutInited, array);
							FileUtil.writeFile(selfEmojiConfig, emojis.toString());
						}
						emitter.onNext(true);
						emitter.onComplete();
						inited = true;
					} catch(Exception e) {
						emitter.onNext(false);
						emitter.onComplete();
					}
				} else {
					FileUtil.createFile(selfEmojiConfig);
					try {
						JSONObject emojis = new JSONObject();
						JSONArray array = new JSONArray();
						emojis.put(accoutInited, array);
						FileUtil.writeFile(selfEmojiConfig, emojis.toString());
						emitter.onNext(true);
						emitter.onComplete();
						inited = true;
					} catch(Exception e) {
						emitter.onNext(false);
						emitter.onComplete();
					}
				}
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new XWObserver<Boolean>() {

			@Override
			public void onNext(Boolean aBoolean) {
				super.onNext(aBoolean);
				// On success onFinish gets a copy of the list; on failure onError gets code -1
				// with no message.
				callBack(aBoolean, -1, null, listener);
			}

		});
		
	}
	/**
	 * Using one file as the original and as both thumbnails makes the branches below build the
	 * thumbnails from it instead of copying them.
	 */
	public void addSelfEmoji(String path, SelfEmojiListener listener) {
		addSelfEmoji(path, path, path, listener);
	}
	public void addSelfEmoji(String orignalPath, String smallThumbPath, String ultraSmallThumbPath, SelfEmojiListener listener) {
		if(!inited) {
			callBack(false, -1, "not init", listener);
		} else {
			// Checked on the calling thread before posting: the source must exist and be
			// non-empty, and the list must hold fewer than 100 entries.
			if (StringUtil.isEmpty(orignalPath)
					|| !new File(orignalPath).exists()
					|| new File(orignalPath).length() <= 0) {
				callBack(false, NOT_EXIT, "not exit", listener);
			} else {
				if (selfEmojis.size() >=100) {
					callBack(false, MAX_SIZE, mContext.getString(R.string.emoji_max_size), listener);
				} else {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								String md5 = FileUtils.getBigFileMD5(orignalPath);
								for(MediaItem item:selfEmojis) {
									if(item.md5.equals(md5)) {
										callBack(false, ALREADY_HAVE, mContext.getString(R.string.emoji_exit_tip), listener);
										return;
									}
								}
								// Stored files are named by MD5: for md5 "abc" and source "x.png",
								// the files are "abc.png", "thumb_abc.jpg" and "s_thumb_abc.jpg"
								// in the emoji folder.
								String targetPath = AppConstant.getMediaCenterSelfEmogjiPath(mContext) + md5 + "." + ImageUtil.getSuffix(orignalPath);
								FileUtil.copyFile(orignalPath, targetPath);
								String thumbTargetPath = AppConstant.getMediaCenterSelfEmogjiPath(mContext) + "thumb_" + md5 + ".jpg";
								if(ImageUtil.getSuffix(orignalPath).equals("gif") && smallThumbPath.equals(orignalPath)) {
									ImageUtil.compressBitmapWithLibJpegTurbo(true, false, orignalPath, thumbTargetPath);
								}else {
									FileUtil.copyFile(smallThumbPath, thumbTargetPath);
								}
								String smallThumbFilePath = AppConstant.getMediaCenterSelfEmogjiPath(mContext) + "s_thumb_" + md5 + ".jpg";
								if(orignalPath.equals(ultraSmallThumbPath)) {
									ImageUtil.compressBitmapWithLibJpegTurbo(true, orignalPath, smallThumbFilePath);
								} else {
									File thumbSourceFile = new File(ultraSmallThumbPath);
									File thumbTargetFile = new File(smallThumbFilePath);
									// A separate ultra-small thumbnail is moved, not copied, so
									// the caller's file is gone afterwards; a failed move aborts
									// the add and reports the exception text.
									if(!thumbSourceFile.renameTo(thumbTargetFile)) {
										throw new IOException("rename failed: " + ultraSmallThumbPath);
									}
								}
								MediaItem item = new MediaItem(MediaItem.TYPE.EMOJI);
								item.mediaPath = targetPath;
								item.thumbnailPath = thumbTargetPath;
								item.ultraSmallThumbPath = smallThumbFilePath;
								item.md5 = md5;
								// The entry is listed and saved only after every file step has
								// succeeded.
								selfEmojis.add(item);
								writeFile();
								callBack(true, -1, mContext.getString(R.string.emoji_addsuc), listener);
							} catch(Exception e) {
								callBack(false, -1, e.getMessage(), listener);
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Deletes the whole emoji folder, config file included, so the next init that reloads finds no
	 * file and starts with an empty list.
	 */
	public static void clearEmoji() {
		FileUtils.deleteFolder(new File(AppConstant.getMediaCenterSelfEmogjiPath(Global.getInstance().getContext())));
	}
	public void deleteSelfEmoji(final List<MediaItem> items, final SelfEmojiListener listener) {
		if(!inited) {
			callBack(false, -1, "not init", listener);
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// Walks backwards so removing index i does not shift entries still to
						// visit: for [A, B, C] and items [B], B goes at i = 1 and A is still
						// checked at i = 0.
						for(int i = selfEmojis.size() - 1; i >= 0; i --) {
							for(MediaItem item:items) {
								// The requested items' files are deleted again on every pass; the
								// exists checks make later passes do nothing, and an empty list
								// means no pass and no deletion.
								File delUTemp = new File(item.ultraSmallThumbPath);
								if (delUTemp.exists()) {
									FileUtils.deleteFileSafely(delUTemp);
								}
								File delTemp = new File(item.thumbnailPath);
								if (delTemp.exists()) {
									FileUtils.deleteFileSafely(delTemp);
								}
								File delMedia = new File(item.mediaPath);
								if (delMedia.exists()) {
									FileUtils.deleteFileSafely(delMedia);
								}
								if(item.md5.equals(selfEmojis.get(i).md5)) {
									selfEmojis.remove(i);
									break;
								}
							}
						}
						writeFile();
						callBack(true, -1, null, listener);
					} catch(Exception e) {
						callBack(false, -1, e.getMessage(), listener);
					}
				}
			});
		}
	}
	public List<MediaItem> getSelfEmojis() {
		// This is the live list, which the handler thread changes; being copy-on-write, it can be
		// read meanwhile.
		return selfEmojis;
	}

	public void startSelfEmojiManageActivity(int requestCode) {
		Intent intent = new Intent(mContext, SelfEmojiActivity.class);
		mContext.startActivityForResult(intent, requestCode);
	}
	/**
	 * Rereads the config so arrays of other accounts are kept, and replaces only the current
	 * account's array; an unreadable file starts from an empty object, and write errors are
	 * ignored.
	 */
	private void writeFile() {
		JSONObject emojis;
		try {
			emojis = new JSONObject(FileUtil.readFile(selfEmojiConfig, mContext));
		} catch(Exception e) {
			emojis = new JSONObject();
		}
		try {
			JSONArray array = new JSONArray();
			for(MediaItem item:selfEmojis) {
				JSONObject object = new JSONObject();
				object.put(MEDIA_PATH, item.mediaPath);
				object.put(THUMB_PATH, item.thumbnailPath);
				object.put(ULTRA_SMALL_THUMB_PATH, item.ultraSmallThumbPath);
				object.put(EMOJI_MD5, item.md5);
				array.put(object);
			}
			emojis.put(accoutInited, array);
			FileUtils.writeFile(selfEmojiConfig, emojis.toString(), mContext);
		} catch(Exception e) {}
	}
	/**
	 * Does nothing when listener is null. On success the listener gets a copy of the list, taken on
	 * the UI thread.
	 */
	private void callBack(final boolean success, final int code, final String msg, final SelfEmojiListener listener) {
		if(listener != null) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(success) {
						listener.onFinish(new ArrayList<>(selfEmojis));
					} else {
						listener.onError(code, msg);
					}
				}
				
			});
		}
	}
	
}
