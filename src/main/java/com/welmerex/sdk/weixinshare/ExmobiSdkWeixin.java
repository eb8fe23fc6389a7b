/*
 * Wraps the WeChat open SDK for a host engine: it sends text, image and web-page shares, requests
 * login authorization, starts payments, and passes WeChat results back to the engine by
 * reflection. Everything is static, and the shared api handle set by init must exist before any
 * send method runs, because most of them call api.sendReq without a null check. Image and web-page
 * shares take a JSON string, read each key on its own, and resolve paths through Utils. Remote
 * images are fetched asynchronously with ImageLoader, and the request is sent from the load
 * callback, not by the calling method.
 */
package com.welmerex.sdk.weixinshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSdkWeixin 
{
	/**
	 * Thumbnails are scaled to a fixed 150 by 150 square, so any image that is not square is
	 * stretched.
	 */
	private static final int THUMB_SIZE = 150;

    public static IWXAPI api = null;
    /**
     * Each share method sets this when called, but sendText sets it only when its text is
     * non-empty.
     */
    public static int sendType = -1;//0-text, 1-Multiple image, 2-image, 3-web page
    /**
     * Replaced by init, and used by sendPayReq when no appId is passed.
     */
    public static String APPID = "YOUR_WEIXIN_APP_ID";
    public static String PARTNERID = "";
    public static int loginCode = 11011;
	static Context mContext = null;
	/**
	 * Set by getAuthCode and cleared by executeCallback when any response arrives.
	 */
	public static boolean isGetAuthCode = false;
	private String mContent = "";
	public int result = 0;
	
	/**
	 * Resets the shared static handle, so building an instance after init leaves api null until
	 * init runs again.
	 */
	public ExmobiSdkWeixin() {
		api = null;
		sendType = -1;
	}
	
	/**
	 * 初始化微信SDK，注册应用appId。
	 * @param context
	 * @param appId 微信开放平台的应用appid
	 */
    public static void init(Context context, String appId) {	
	   // Kept for the Toasts shown later, including those shown from asynchronous image-load
	   // callbacks.
	   mContext = context;
	   APPID = appId;
	   
	   api = WXAPIFactory.createWXAPI(context, APPID, false);
	   
       // 将该app注册到微信
	   registerApp();
    }
    
    /**
     * 注册应用到微信
     */
    public static void registerApp() {
    	// Does nothing before init has created the handle.
    	if (api != null) {
    		// 将该app注册到微信
    		api.registerApp(APPID);
    	}
    }
    
    /**
     * 取消注册应用到微信
     */
    public static void unRegisterApp() {
    	if (api != null) {
    		api.unregisterApp();
    	}
    }
    
	
	/**
	 * 发送文字 消息到微信
	 * @param text 想要发送的文字
	 * @param mType 1，朋友圈；0，朋友
	 */
	public static void sendText(String text, Integer mType) {
		// Null or empty text sends nothing and leaves sendType unchanged.
		if (text != null && text.length() != 0) 
		{
			sendType = 0;
			// 初始化一个 WXTextObject 对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// mType is unboxed here, so it must be non-null; 1 selects the timeline, and any other
			// value selects a single chat.
			req.scene = mType == 1 ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;

			api.sendReq(req);
		}
	}
	
	/**
	 * 发送图片消息到微信
	 * @param filePath 要分享的图片文件路径，支持本地文件
	 * @param mType 1，朋友圈；0，朋友
	 */
	public static void sendImage(String filePath, Integer mType) {
		sendType = 2;
		String mPath = filePath;
		// Only the raw path is checked, and it is not resolved through Utils.getFilePath as in the
		// JSON-based methods.
		File file = new File(mPath);
		if (!file.exists()) {
			String tip = "文件不存在";
			Toast.makeText(mContext, tip + " path = " + filePath, Toast.LENGTH_LONG).show();
		} else {
			// 初始化一个WXImageObject对象
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(filePath);
			// 用WXImageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// 设置缩略图
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			if (bmp != null) {
				// When the source is already 150 by 150, createScaledBitmap can return the same
				// object, so the source is recycled only when a distinct copy was made; otherwise
				// the thumbnail itself would be recycled before compression.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				// needRecycle is true, so bmpToByteArray recycles thumbBmp after compressing it;
				// the file extension of mPath picks PNG or JPEG.
				msg.thumbData = Utils.bmpToByteArray(thumbBmp, true, mPath);
			}
			
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = mType == 1 ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}
	}
	
	/**
	 * 发送图片消息到微信
	 * @param params JSONObject对象jsonObject键值对的字符串 ，格式要求为
	 *			<p>{
     *			<br>realImgPath:原图地址，支持本地路径、ftp/sftp/directurl/cache@ 路径、网络地址,
	 *			<br>description:描述信息
	 *			<br>thumImgPath:缩略图路径【本地路径】
	 *			<br>title:标题
	 *			<br>imageUrl:原图网络地址,
     *			<br>}</p>
     * @param mType 1，朋友圈；0，朋友
	 */
	public static void sendMultipleImage(String params , Integer mType) {
		// sendType is set even when params is empty and nothing is sent.
		sendType = 1;
		if (params != null && params.length() > 0) {
			
			JSONObject obj = null;
			String thumImgPath = "";
			String realImgPath= "";  
			String imageUrl = "";
			String title= "";  
			String description = "";
			try {
				obj = new JSONObject(params);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				return;
			}
			// getString throws when a key is missing, so each key is read in its own try: a
			// missing key leaves that field as "" and the other keys are still read.
			try {
				try {
					if (obj != null) {
						thumImgPath = obj.getString("thumImgPath");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						realImgPath = obj.getString("realImgPath");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						imageUrl = obj.getString("imageUrl");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						title = obj.getString("title");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						description = obj.getString("description");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				return;
			}

			// getFilePath returns "" when the engine lookup fails, and that empty path skips image
			// loading and falls through to a message carrying only imageUrl.
			realImgPath = Utils.getFilePath(realImgPath);
			Bitmap bitmap = null;
			if (realImgPath != null && realImgPath.length() > 0) {
				boolean isLocalFile = true; 
				if (realImgPath.startsWith("http") || realImgPath.startsWith("ftp://") || realImgPath.startsWith("sftp://") || realImgPath.startsWith("cache@") || realImgPath.startsWith("directurl:")) {
					isLocalFile = false;
				}
				if (isLocalFile) { // 本地文件
	 		   		bitmap = Utils.getBitmap(realImgPath);
				} else { // 非本地文件，异步加载后发送
					try {
						// Final copies so the anonymous listener, which runs later, can read the
						// parsed fields.
						final String finalImageUrl = imageUrl;
						final String finalTitle = title;
						final String finalDescription = description;
						final String finalThumImgPath = thumImgPath;

						// loadImage returns at once; the message is built and sent only in
						// onLoadingComplete.
						ImageLoader.getInstance().loadImage(realImgPath, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// A failed load only shows a Toast, and no request reaches WeChat.
								Toast.makeText(mContext, "加载图片失败，请检查图片路径", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// 初始化一个WXImageObject对象
								WXImageObject imgObj = null;
								if (loadedImage != null) {
									imgObj = new WXImageObject(loadedImage);
								} else {
									imgObj = new WXImageObject();
								}
								imgObj.imageUrl = finalImageUrl;
								// 用WXImageObject对象初始化一个WXMediaMessage对象
								WXMediaMessage msg = new WXMediaMessage();
								msg.mediaObject = imgObj;
								if (finalTitle != null && finalTitle.length() > 0) {
									msg.title = finalTitle;
								}
								if (finalDescription != null && finalDescription.length() > 0) {
									msg.description = finalDescription; 
								}
								
								String mThumPath = Utils.getFilePath(finalThumImgPath);
								if (mThumPath != null && mThumPath.length() > 0) {
									Bitmap bmp = BitmapFactory.decodeFile(mThumPath);
									if (bmp != null) {
										Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
										if (thumbBmp != bmp) bmp.recycle();
										msg.thumbData = Utils.bmpToByteArray(thumbBmp, true, mThumPath);
										// The isRecycled guard skips this call, because
										// bmpToByteArray has already recycled thumbBmp.
										if (thumbBmp != null && !thumbBmp.isRecycled()) {
											thumbBmp.recycle();
										}
									}
								}
								
								// 构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
								req.message = msg;
								req.scene = mType == 1 ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);
							}

							@Override
							public void onLoadingCancelled(String imageUrl, View view) {
							}
						});
					} catch (Exception e) {
						Toast.makeText(mContext, "加载图片失败，请检查图片路径", Toast.LENGTH_SHORT).show();
					}
					// Returning here stops the synchronous path below from sending a second,
					// image-less request before the load finishes.
					return;
				}
			}
			// 初始化一个WXImageObject对象
			WXImageObject imgObj = null;
			// bitmap is null when the resolved path was empty or the engine returned no bitmap. The
			// message then carries only imageUrl.
			if (bitmap != null) {
				imgObj = new WXImageObject(bitmap);
			} else {
				imgObj = new WXImageObject();
			}
			imgObj.imageUrl = imageUrl;
			// 用WXImageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			if (title != null && title.length() > 0) {
				msg.title = title;
			}
			if (description != null && description.length() > 0) {
				msg.description = description; 
			}
			
			// The thumbnail is optional and is decoded straight from the resolved path with
			// BitmapFactory, so it must be a local file.
			String mThumPath = Utils.getFilePath(thumImgPath);
			if (mThumPath != null && mThumPath.length() > 0) {
				Bitmap bmp = BitmapFactory.decodeFile(mThumPath);
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					if (thumbBmp != bmp) bmp.recycle();
					msg.thumbData = Utils.bmpToByteArray(thumbBmp, true, mThumPath);
					if (thumbBmp != null && !thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}
			}
			
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = mType == 1 ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	
	/**
	 * 发送网页（分享）消息到微信
	 * @param params JSONObject对象jsonObject键值对的字符串 ，格式要求为
	 *			<p>{
     *			<br>imgPath:缩略图地址，支持本地路径、ftp/sftp/directurl/cache@ 路径、网络地址,
	 *			<br>description:描述信息
	 *			<br>url:网页链接
	 *			<br>title:标题
     *			<br>}</p>
	 * @param mType 1，朋友圈；0，朋友
	 */
	public static void sendWebPage(String params , Integer mType) {
		// As in sendMultipleImage, sendType is set before params is validated.
		sendType = 3;
		if (params != null && params.length() > 0) {
			
			JSONObject obj = null;
			String imgPath = "";
			String title= "";  
			String description = "";
			String url = ""; 
			try {
				obj = new JSONObject(params);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				return;
			}
			try {
				// Each key is read separately so a missing key leaves "" without dropping the
				// others.
				try {
					if (obj != null) {
						imgPath = obj.getString("imgPath");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						title = obj.getString("title");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						description = obj.getString("description");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				try {
					if (obj != null) {
						url = obj.getString("url");
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				return;
			}
			
			WXWebpageObject webpage = new WXWebpageObject();
			// A missing url key leaves webpageUrl as "".
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			if (title != null && title.length() > 0) {
				msg.title = title;
			}
			if (description != null && description.length() > 0) {
				msg.description = description; 
			}
			
			// An empty resolved path skips the thumbnail, and the page is sent without one below.
			imgPath = Utils.getFilePath(imgPath);
			if (imgPath != null && imgPath.length() > 0) {
				Bitmap bitmap = null;
				boolean isLocalFile = true; 
				if (imgPath.startsWith("http") || imgPath.startsWith("ftp://") || imgPath.startsWith("sftp://") || imgPath.startsWith("cache@") || imgPath.startsWith("directurl:")) {
					isLocalFile = false;
				}
				if (isLocalFile) { // 本地文件
		 		   		bitmap = Utils.getBitmap(imgPath);
					// If the engine returns no bitmap, the page is still sent below without a
					// thumbnail.
					if (bitmap != null) {
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
						msg.setThumbImage(thumbBmp);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						if (thumbBmp != null && !thumbBmp.isRecycled()) {
							thumbBmp.recycle();
						}
					}
				} else {
					try {
						ImageLoader.getInstance().loadImage(imgPath, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Toast.makeText(mContext, "加载图片失败，请检查图片路径", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// A null loadedImage sends nothing, unlike the local path, which
								// still sends without a thumbnail.
								if (loadedImage != null) {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(loadedImage, THUMB_SIZE, THUMB_SIZE, true);
									msg.setThumbImage(thumbBmp);
									if (loadedImage != null && !loadedImage.isRecycled()) {
										loadedImage.recycle();
									}
									if (thumbBmp != null && !thumbBmp.isRecycled()) {
										thumbBmp.recycle();
									}
									// 构造一个Req
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
									req.message = msg;
									req.scene = mType == 1 ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
									api.sendReq(req);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
					} catch (Exception e) {
						Toast.makeText(mContext, "加载图片失败，请检查图片路径", Toast.LENGTH_SHORT).show();
					}
					// Sending is left to the callback, so the synchronous send below must not run.
					return;
				}
			}
			
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = mType == 1 ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}
	
	
	/**
	 * 判断是否安装了微信
	 * @return
	 */
	public static boolean isWeixinInstalled() {
		// Returns false until init has created the handle.
		boolean result = false;
		if (api != null) {
			result = api.isWXAppInstalled();
		}
		return result;
	}
	
	private static String buildTransaction(final String type) {
		// The current epoch milliseconds are appended to the type, for example "img" and 12345
		// give "img12345"; a null type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
    /**
     * 唤起微信客户端登录，获取微信授权码code。
     * @param scope 应用授权作用域
     * @param state 用于保持请求和回调的状态，授权请求后原样带回
     */
    public static void getAuthCode(String scope, String state)
    {
    	// An empty or null scope sends nothing and leaves isGetAuthCode unchanged.
    	if (scope != null && scope.length() > 0) {
    		isGetAuthCode = true;
    		SendAuth.Req req = new SendAuth.Req();
    		req.scope = scope;
    		req.state = state;
    		api.sendReq(req);
    	}
    }

    /**
     * 处理微信返回结果，将登录授权结果回调给引擎
     * @param resp
     */
	public static void executeCallback(BaseResp resp) {
		try {
			// Cleared before the type check, so any response, not only an auth one, resets the
			// flag.
			isGetAuthCode = false;
			// Only authorization responses are forwarded; other response types are ignored here.
			if(resp != null && (resp instanceof SendAuth.Resp)) {
				SendAuth.Resp rsp = (SendAuth.Resp)resp;

				JSONObject json = new JSONObject();
				json.put("errcode", rsp.errCode);
				json.put("state", rsp.state);
				json.put("code", rsp.code);

				// The engine class is looked up by name at run time, and the Class object is
				// passed as the invoke receiver, which is ignored when the target method is
				// static; any lookup or call failure is only printed.
				String str_json = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
				Class<?> reflect=null;
				try {
					reflect = Class.forName(str_json);
					Method method_login =reflect.getMethod("getAuthCodeCallBackFun", new Class<?>[]{String.class});
					method_login.setAccessible(true);
					Log.e("WXEntryActivity", "json = " + json.toString());
					// The engine receives one JSON string, for example
					// {"errcode":0,"state":"s","code":"c"}.
					method_login.invoke(reflect, new Object[]{json.toString()});
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
    
    /**
	 * 将发送消息的结果回调给引擎
	 * @param errorCode 结果码
	 * @param code 错误信息
	 */
	public static void executeOnTextCallback(Integer errorCode, String code) {
		try {
				String str_json = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
				Class<?> reflect=null;
				try {
					reflect = Class.forName(str_json);
					// The lookup needs the exact signature sendMsgResp(Integer, String); the
					// result reaches the engine only if that method exists.
					Method method_login =reflect.getMethod("sendMsgResp", new Class<?>[]{Integer.class, String.class});
					method_login.setAccessible(true);
					method_login.invoke(reflect, new Object[]{errorCode, code});
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * 判断微信客户端是否有支付接口
	 * @return 是否支持支付
	 */
	public static boolean isSupportPay()
	{
		boolean ret = false;
		if (api != null) {
			// Payment needs the installed WeChat to report an API level at least as high as the
			// SDK's pay constant, and without a handle the answer is false.
			ret = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.openapi.Build.PAY_SUPPORTED_SDK_INT;
		}
		return ret;
	}

	/**
	 * 微信支付接口
	 * @param appId 应用appid，为空时使用 APPID
	 * @param mchId 商家号，为空时使用 PARTNERID
	 * @param prepayId 微信支付订单号
	 * @param nonceStr 随机串，防重发
	 * @param stamp 时间戳，防重发
	 * @param packageValue 扩展字段
	 * @param signv 签名
	 */
	public static void sendPayReq(String appId, String mchId, String prepayId, String nonceStr, String stamp, String packageValue, String signv)
	{
		PayReq req = new PayReq();
		// A null or empty argument falls back to the shared value; for example appId "" uses APPID
		// as set by init.
		req.appId = appId == null || appId.length() <= 0 ? APPID : appId;
		req.partnerId = mchId == null || mchId.length() <= 0 ? PARTNERID : mchId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = stamp;
		req.packageValue = packageValue;
		req.sign = signv;
		// Without init, the request is built but silently dropped.
		if (api != null) {
			api.sendReq(req);
		}
	}

	/**
	 * 将支付结果回调给引擎
	 * @param errorCode 结果码
	 * @param errMsg 错误信息
	 */
	public static void payResp(int errorCode, String errMsg) {
		try {
			String str_json = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> reflect=null;
			try {
				reflect = Class.forName(str_json);
				// int errorCode is boxed to Integer, which matches the sendPayResp(Integer,
				// String) signature found by the lookup.
				Method method_login =reflect.getMethod("sendPayResp", new Class<?>[]{Integer.class, String.class});
				method_login.setAccessible(true);
				method_login.invoke(reflect, new Object[]{errorCode, errMsg});
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

}
