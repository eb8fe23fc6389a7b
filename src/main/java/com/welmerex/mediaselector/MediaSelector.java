/*
 * Collects picker options through chained setters, then show() starts WxAlbumActivity with them as
 * intent extras, passing an index into a static callback list rather than the callback itself. The
 * album side fills MediaCache.tempSelectMedia and later calls doCallBack with that index.
 * doCallBack processes the picks on a worker thread and reports on the UI thread of the last
 * activity given to create(). Calls must run create(), then the setters (setCallBack included),
 * then show(), because create() empties the shared selection and show() does nothing without a
 * callback.
 */
package com.welmerex.mediaselector;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.mediaselector.ui.WxAlbumActivity;
import com.welmerex.mediaselector.util.ImageUtil;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MediaSelector {

	public final static String IMG_CALLBACK = "img_callback";
	/**
	 * Callbacks are addressed by position, so entries are only nulled after use and never removed,
	 * which keeps every issued index valid.
	 */
	private static final List<MediaSelectCallback> callbacks = new ArrayList<MediaSelectCallback>();
	/**
	 * Static and public, so setSendingString changes the label for every later selector in the
	 * process, not only this one.
	 */
	public static String mSendingString = Utils.getString(R.string.tv_photo_comment);

	private boolean mShowCamera = false;
	private int mMaxSize = 9;
	/**
	 * Stays -1 until setCallBack runs, and show() treats -1 as having no callback.
	 */
	private int mCallbackId = -1;
	private static Activity mContext;
	private boolean mShowOriginal = true;
	private boolean mAllowVideo = false;
	private boolean mAllowGIF = false;
	private SpecifyMediaType mMeidaType = SpecifyMediaType.NORMAL;
	/**照片是否需要生成超小封面*/
	private static boolean mUltraSmallFlag = false;
	/**是否支持通过下面两个参数自定义压缩尺寸*/
	private static boolean mCustomCompressFlag = false;
	private static int mCompressSize = -1;
	private static int mCompressPixel = -1;
	
	public enum SpecifyMediaType {
		NORMAL, ONLY_GIF, ONLT_VIDEO
	}
	
	private MediaSelector(Activity context) {
		mContext = context;
	}
	
	public static MediaSelector create(Activity context) {
		// Empties the shared selection before building, so only paths passed to
		// setSelectedPhotoPaths afterwards are carried in as preselected.
		MediaCache.tempSelectMedia.clear();
		return new MediaSelector(context);
	}
	/**
	 * 最大选择数目
	 * @param maxSize
	 * @return
	 */
	public MediaSelector setMaxSize (int maxSize) {
		mMaxSize = maxSize;
		return this;
	}
	
	/**
	 * 设置回调
	 * @param callBack
	 * @return
	 */
	public MediaSelector setCallBack(MediaSelectCallback callBack) {
		synchronized(MediaSelector.class) {
			callbacks.add(callBack);
			// The new callback's position becomes this selector's id; calling setCallBack twice
			// adds two entries and keeps only the second index.
			mCallbackId = callbacks.size() - 1;
		}
		return this;
	}
	
	/**
	 * 设置发送按钮文字
	 * @param sendingString
	 * @return
	 */
	public MediaSelector setSendingString(String sendingString) {
		mSendingString = sendingString;
		return this;
	}
	
	/**
	 * 显示照相机
	 * @param flag
	 * @return
	 */
	public MediaSelector showCamera(boolean flag){
		mShowCamera = flag;
		return this;
	}
	
	/**
	 * 设置已经被选择的图片
	 * @param paths
	 * @return
	 */
	public MediaSelector setSelectedPhotoPaths(List<String> paths) {
		// Writes to the shared cache rather than to this object, so it must run after create(),
		// which would wipe these entries.
		for(String path:paths) {
			MediaItem item = new MediaItem(MediaItem.TYPE.ITEM);
			item.mediaPath = path;
			item.isSelected = true;
			MediaCache.tempSelectMedia.add(item);
		}
		return this;
	}
	
	/**
	 * 显示原图按钮
	 * @param flag
	 * @return
	 */
	public MediaSelector showOriginal(boolean flag) {
		mShowOriginal = flag;
		return this;
	}
	
	/**
	 * 允许选择视频
	 * @param flag
	 * @return
	 */
	public MediaSelector allowVideo(boolean flag) {
		mAllowVideo = flag;
		return this;
	}
	
	/**
	 * 允许选择GIF图片
	 * @param flag
	 * @return
	 */
	public MediaSelector allowGIF(boolean flag) {
		mAllowGIF = flag;
		return this;
	}
	/**
	 * 指定选择媒体类型
	 * @param type
	 * @return
	 */
	public MediaSelector setSpecifyChooseMediaType(SpecifyMediaType type) {
		mMeidaType = type;
		return this;
	}
	/**
	 * 设置生成超小封面
	 * @return
	 */
	public MediaSelector generateUltraSmallThumb() {
		// Sets a static flag that only the shown setters write, and they only set it to true, so
		// it also covers selections made by later instances.
		mUltraSmallFlag = true;
		return this;
	}
	/**
	 * 开启自定义压缩尺寸和大小
	 * @return
	 */
	public MediaSelector enableCustomCompress() {
		mCustomCompressFlag = true;
		return this;
	}
	/**
	 * 设置压缩后分辨率（较高的框或较宽的边）
	 * @param sizeInPixel
	 * @return
	 */
	public MediaSelector setCompressWidthOrHeightPixel(int sizeInPixel) {
		mCompressPixel = sizeInPixel;
		return this;
	}
	/**
	 * 设置压缩后大小
	 * @param sizeInKB
	 * @return
	 */
	public MediaSelector setCompressSize(int sizeInKB) {
		mCompressSize = sizeInKB;
		return this;
	}
	
	public boolean show() {
		if(mCallbackId == -1) {
			return false;
		} else {
			final Intent intent = new Intent();
			intent.setClass(mContext, WxAlbumActivity.class);
			intent.putExtra("maxsize", mMaxSize);
			intent.putExtra("showcamera", mShowCamera);
			intent.putExtra("callbackid", mCallbackId);
			intent.putExtra("showoriginal", mShowOriginal);
			intent.putExtra("allowvideo", mAllowVideo);
			intent.putExtra("allowgif", mAllowGIF);
			intent.putExtra("mediatype", mMeidaType);
			// With the camera shown, the album is started for a result with request code 2 on the
			// calling activity; otherwise no result is expected.
			if(mShowCamera) {
				mContext.startActivityForResult(intent, 2);
			} else {
				mContext.startActivity(intent);
			}
			return true;
		}
	}
	
	public static void doCallBack(boolean isCancel, final boolean isHd, final int callbackId) {
		if(isCancel) {
			// A failure here, such as an out-of-range id or an already nulled slot, is swallowed
			// so that the cache is still cleared.
			try {
				callbacks.get(callbackId).onCancel();
				callbacks.set(callbackId, null);
			} catch(Exception e) {}
			
			MediaCache.tempSelectMedia.clear();
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
					// When the first pick is a video, only that item is delivered, with isVideo
					// true; a thumbnail "/x/a.jpg" gets its small copy at "/x/a_s.jpg", recorded
					// only if compression reports success.
					if(MediaCache.tempSelectMedia.size() > 0 && MediaCache.tempSelectMedia.get(0).type == MediaItem.TYPE.VIDEO) {
						String ultraSmallThumbPath = MediaCache.tempSelectMedia.get(0).thumbnailPath.replace(".jpg", "_s.jpg");
						if(ImageUtil.compressBitmapWithLibJpegTurbo(false, MediaCache.tempSelectMedia.get(0).thumbnailPath, ultraSmallThumbPath)) {
							MediaCache.tempSelectMedia.get(0).ultraSmallThumbPath = ultraSmallThumbPath;
						}
						items.add(MediaCache.tempSelectMedia.get(0));
						MediaCache.tempSelectMedia.clear();
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								try {
									callbacks.get(callbackId).onFinish(true, items);
									callbacks.set(callbackId, null);
								} catch(Exception e) {}
								
							}
						});
					} else {
						// onCompressStart is posted before the loop and onFinish after it, so the
						// UI thread receives them in that order.
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								try {
									callbacks.get(callbackId).onCompressStart();
								} catch(Exception e) {}
							}
						});
						for(MediaItem itemTemp : MediaCache.tempSelectMedia) {
							items.add(itemTemp);
							//非视频，生成超小封面
							if(mUltraSmallFlag) {
								String sFile = new StringBuffer().append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext()))
								.append("ultraSmall/").append(MD5Utils.GetMD5Code(itemTemp.mediaPath)).append(".jpg").toString();
								if(ImageUtil.compressBitmapWithLibJpegTurbo(true, itemTemp.mediaPath, sFile)) {
									itemTemp.ultraSmallThumbPath = sFile;
								}
							}
							// Only pictures are rewritten, and only when isHd is false; other
							// types keep the paths they came with.
							if(itemTemp.type == MediaItem.TYPE.PIC && !isHd) {
								if(mCustomCompressFlag) {
									String sFile = new StringBuffer().append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext()))
									.append("custom/").append(MD5Utils.GetMD5Code(itemTemp.mediaPath)).append(".jpg").toString();
									ImageUtil.saveBitmapToFile(ImageUtil.compressBitmap(ImageUtil.getBitmapFromFile(itemTemp.mediaPath), mCompressSize, mCompressPixel), sFile, -1);
									itemTemp.thumbnailPath = sFile;
								} else{
									//生成压缩后图片的输出路径
									String sFile = new StringBuffer().append(AppConstant.getMediaCenterPicThumbPath(Global.getInstance().getContext()))
											.append(MD5Utils.GetMD5Code(itemTemp.mediaPath)).append(".jpg").toString();
									if(ImageUtil.compressBitmapWithLibJpegTurbo(false, itemTemp.mediaPath, sFile)){
										itemTemp.thumbnailPath = sFile;
									} else {
										// If compression fails, the picture falls back to its
										// original file, so thumbnailPath is still set in this
										// branch.
										itemTemp.thumbnailPath = itemTemp.mediaPath;
									}
								}
							}
						}
						// Cleared before onFinish is posted, so the callback sees only the local
						// copy in items.
						MediaCache.tempSelectMedia.clear();
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								try {
									callbacks.get(callbackId).onFinish(false, items);
									callbacks.set(callbackId, null);
								} catch(Exception e) {}
								
							}
						});
					}
				};
			}.start();
		}
	}
	
	/**
	 * The slot is nulled after onFinish or onCancel, so each callback gets one final event.
	 */
	public interface MediaSelectCallback {
		public abstract void onFinish(boolean isVideo, List<MediaItem> items);
		public abstract void onCancel();
		public abstract void onCompressStart();
	}
}
