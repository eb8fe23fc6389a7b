/*
 * Singleton front end of an instant-messaging client SDK: init builds one instance whose onCreate
 * wires a main-thread Handler, one background HandlerThread, a download thread manager and helper
 * objects for HTTP, messages, groups, status, websocket and file transfer, and release tears them
 * down. Server address and the user id and secret from login are stored here and combined into the
 * HTTP(S) API URL and the websocket URL that login and reConnect connect to. Most request methods
 * post their work to the single background thread, so those requests run one at a time in the
 * order they were posted. Call init first, then setIMServerAddress and setEventListener, then
 * login, since every instance method relies on objects created in onCreate.
 */
package com.welmerex.imsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.im.fhim.FhImloginUtil;
import com.welmerex.imsdk.network.IMCommCallbacks.AddGroupMemberCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.CreateGroupCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.DeleteGroupCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.DocExistsCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.GetGroupInfoCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.GetGroupsCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.GetOfflineMsgsCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.GetOnlineStatusCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.GroupExistsCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.InputStatusCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.RemoveGroupMemberCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.SendMoreMsgCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.SendMsgCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.SetGroupBlockStatusCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.SetGroupNameCallback;
import com.welmerex.imsdk.network.IMCommCallbacks.SetMsgReadedCallback;
import com.welmerex.imsdk.network.impl.ApiResponse;
import com.welmerex.imsdk.network.impl.DocDownloadImpl;
import com.welmerex.imsdk.network.impl.DocUploadImpl;
import com.welmerex.imsdk.network.impl.DownloadThreadMng;
import com.welmerex.imsdk.network.impl.GroupApiImpl;
import com.welmerex.imsdk.network.impl.HttpClientImpl;
import com.welmerex.imsdk.network.impl.MediaDownloadImpl;
import com.welmerex.imsdk.network.impl.MediaUploadImpl;
import com.welmerex.imsdk.network.impl.MsgApiImpl;
import com.welmerex.imsdk.network.impl.StatusApiImpl;
import com.welmerex.imsdk.network.impl.WebsocketImpl;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.SystemConfig.SysCfgItems;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Reached through the static instance field; the constructor is private, so init is the only way
 * to create one.
 */
public class IMCommService {
	private static final String TAG = "IMCommService";
    
    /**
     * The global IMCommService instance.
     */
    public static IMCommService instance;
	/**
	 * Initializes the library.
	 */
	public static boolean init(Context context) {
		// Only the first call builds the service; later calls keep the existing instance, ignore
		// the new context and still return true.
		if (instance == null) {
            instance = new IMCommService(context);
            
            // Initialize all subsystems...!
            instance.onCreate();
		}

		return true;
	}
	
	/**
	 * Cleans-up and releases the library.
	 */
	public static boolean release() {
        // Returns false when there is nothing to release; after a successful release, init can
        // build a fresh instance.
        if (instance == null) {
            return false;
        } else {
            // Subsystems are shut down before the reference is cleared.
            instance.onDestroy();
            instance = null;
            return true;
        }
	}

	/**
	 * Returns the current SDK version.
	 */
	public String getSDKVersion() {
		// A fixed string; no build value is read.
		return "1.0.0";
	}
    
    private Context mContext;
    private Handler mUIHandler;   
    /**
     * The thread behind mBackgroundHandler; onDestroy quits it.
     */
    HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private String mImServerIp;
    private int mImServerPort;
    private int mImServerSSLPort;
    private boolean mImServerUseSSL;
    /**
     * Stays 0 until login stores a real id, and it feeds the websocket URL.
     */
    private int mUserId;
    private String mUserSec;
    /**
     * Wall-clock milliseconds of the latest background send task; 0 means none since the last
     * login, reConnect or logout.
     */
    private long mLastSendMsgTimestamp;
    /**
     * Set only through setLastReceiveMsgTimestamp and reset to 0 at the same points as the send
     * timestamp.
     */
    private long mLastReceiveMsgTimestamp;
    private IMCommEventListener mListener;
    /**
     * Built lazily by getSSLTrustManager and then reused for later calls.
     */
    private TrustManager[] mSSLTrustManager;
    
    private MediaUploadImpl mUploadImpl;
    private MediaDownloadImpl mDownloadImpl;
    private DocUploadImpl mDocUploadImpl;
    private DocDownloadImpl mDocDownloadImpl;
    private DownloadThreadMng mDownloadThreadMng;
    private HttpClientImpl mHttpImpl;
    private MsgApiImpl mMsgApiImpl;
    private GroupApiImpl mGroupApiImpl;
    private StatusApiImpl mStatusApiImpl;
    private WebsocketImpl mWebsocketImpl;
    private IMCommService(Context context){
        mContext = context;
    }
    
    private void onCreate(){
        // Bound to the main Looper, so init may run on any thread (the main screen calls it from
        // its sub thread) and runOnUI still reaches the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper());

        // One shared background thread, so a slow request delays every request queued after it.
        mBackgroundThread = new HandlerThread("IMBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        
        mDownloadThreadMng = new DownloadThreadMng();
        // The manager is started here and released in onDestroy.
        mDownloadThreadMng.init();
        
        mHttpImpl = new HttpClientImpl();
        mMsgApiImpl = new MsgApiImpl();
        mGroupApiImpl = new GroupApiImpl();
        mStatusApiImpl = new StatusApiImpl();
        
        mWebsocketImpl = new WebsocketImpl();
        
        mUploadImpl = new MediaUploadImpl();
        mDownloadImpl = new MediaDownloadImpl();
        mDocUploadImpl = new DocUploadImpl();
        mDocDownloadImpl = new DocDownloadImpl();
    }
    
    private void onDestroy(){
        // Quitting the HandlerThread ends its looper without running messages still queued, so
        // requests posted but not yet started are dropped.
        mWebsocketImpl.close();
        mBackgroundThread.quit();
        mDownloadThreadMng.release();
    }
    
    public Context getContext(){
        return this.mContext;
    }
    
    public TrustManager[] getSSLTrustManager(){
        // A cached result is returned at once; if an earlier build failed the field is still null
        // and the build is tried again.
        if (this.mSSLTrustManager != null) return this.mSSLTrustManager;
        
        try {
            // Create an empty keystore
            KeyStore ks = null;
            // This keystore is loaded empty and is not passed to the factory below.
            String kst = KeyStore.getDefaultType();
            ks = KeyStore.getInstance(kst);
            // Load the keystore
            ks.load(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            this.mSSLTrustManager = tmf.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the factory could not be created or initialised.
        return this.mSSLTrustManager;
    }
    
    /**
     * The values only affect URLs built after this call; a websocket that is already open keeps
     * its address.
     */
    public void setIMServerAddress(String address, int port, int sslPort, boolean isUseSSL){
        mImServerIp = address;
        mImServerPort = port;
        mImServerSSLPort = sslPort;
        mImServerUseSSL = isUseSSL;
        // With SSL on, the shared OkHttpClient gets the default-trust managers from
        // getSSLTrustManager.
        if (isUseSSL) OkHttpClient.setTrustManager(this.getSSLTrustManager());
    }
    
    public String getIMServerApiUrl(){
        if (mImServerUseSSL){
            if (mImServerIp == null || "".equals(mImServerIp)) return "";
            
            return "https://" + mImServerIp + ":" + mImServerSSLPort;
        } else {
            if (mImServerIp == null || "".equals(mImServerIp)) return "";
            
            return "http://" + mImServerIp + ":" + mImServerPort;
        }
    }
    
    public String getIMServerWebsocketUrl(){
        if (mImServerUseSSL){
            return "wss://" + mImServerIp + ":" + mImServerSSLPort + "/websocket?user=" + mUserId + "&sec=" + mUserSec + "&dev=1";
        } else {
            return "ws://" + mImServerIp + ":" + mImServerPort + "/websocket?user=" + mUserId + "&sec=" + mUserSec + "&dev=1";
        }
    }
    
    public void setEventListener(IMCommEventListener listener){
        // The websocket object is created in onCreate, so this needs init to have run.
        mListener = listener;
        mWebsocketImpl.setListener(mListener);
    }
    
    public void login(int user_id, String user_sec){
    	// Marks the offline-message fetch as started and loads the id of the last locally stored
    	// message into FhImloginUtil's static fields, which other code can read.
    	FhImloginUtil.GETOFFMESSAGESTATE = FhImloginUtil.OFFMESSAGE_START; 
		 //获取最后一条本地消息
		FhImloginUtil.lastMsgId = SystemConfig.instance().getStrConfig(SysCfgItems.LOCMAX_MESSAGEID);
        // The credentials must be stored before the URL is built on the next lines.
        mUserId = user_id;
        mUserSec = user_sec;
        mWebsocketImpl.connectTo(getIMServerWebsocketUrl());
        
        // Both timestamps restart from 0 for the new session.
        mLastSendMsgTimestamp = 0;
        mLastReceiveMsgTimestamp = 0;
    }
    /**
     * Builds the URL from the address and credentials stored earlier, so login must have run
     * first.
     */
    public void reConnect(){
    	mWebsocketImpl.connectTo(getIMServerWebsocketUrl());
    	
    	mLastSendMsgTimestamp = 0;
    	mLastReceiveMsgTimestamp = 0;
    }
    
    public boolean isWebsocketConnected(){
    	return mWebsocketImpl.isConnected();
    }
    public boolean isWebsocketConnecting(){
    	return mWebsocketImpl.isConnecting();
    }
    
    /**
     * The shared HTTP client is released and the socket closed, but the stored user id and secret
     * are kept.
     */
    public void logout(){
        Log.d(TAG, "logout");
        OkHttpClient.release();
        mWebsocketImpl.close();
        
        mLastSendMsgTimestamp = 0;
        mLastReceiveMsgTimestamp = 0;
    }
    
    public void sendHeartbeat(){
        // Any exception from the websocket is printed and swallowed, so the caller never learns
        // that a heartbeat failed.
        try {
			mWebsocketImpl.sendHeartbeat();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public int getUserId(){
        return this.mUserId;
    }
    
    public String getUserSec(){
        return this.mUserSec;
    }
    
    public DownloadThreadMng getDownloadThreadMng(){
        return mDownloadThreadMng;
    }

    /**
     * Unlike the API requests below, the transfer methods call their helpers directly on the
     * caller's thread rather than through the background handler.
     */
    public String uploadMedia(String filepath, IMCommUploadListener listener){
        return mUploadImpl.uploadFile(filepath, listener);
    }
    public String downloadMedia(String fileId, long fileSize, String[] dirs, String filepath, IMCommDownloadListener listener){
        return mDownloadImpl.downloadFile(fileId, fileSize, dirs, filepath, listener);
    }
    
    /**
     * The message, URL, resume flag and already-present byte count go straight to the document
     * uploader.
     */
    public String uploadDocument(IMCommNormalMessage message, String filepath, String url, boolean continue_upload, long exist_file_size, IMCommUploadListener listener){
        return mDocUploadImpl.uploadFile(message, filepath, url, continue_upload, exist_file_size, listener);
    }
    /**
     * The URL given here should match the one passed to uploadDocument so the uploader can find
     * the transfer.
     */
    public void cancelDocUpload(String url){
        mDocUploadImpl.cancelUpload(url);
    }
    public String downloadDocument(long msgid, String servPath, long fileSize, int continue_download, String filepath, IMCommDownloadListener listener){
        return mDocDownloadImpl.downloadFile(msgid, servPath, fileSize, continue_download, filepath, listener);
    }
    
    /**
     * Takes the same server path that was passed to downloadDocument.
     */
    public void cancelDocDownload(String servPath){
        mDocDownloadImpl.cancelDownload(servPath);
    }
    
    public void runOnUI(Runnable run){
        // Runs on the UI (main) thread.
        mUIHandler.post(run);
    }
  //sends a web API request synchronously; call it from an IO thread
    public ApiResponse iothread_sendApiRequest(String webapi_func, String json_req){
    	return mHttpImpl.sendApiRequest(webapi_func, json_req);
    }
    
    /**
     * Posted to the background thread, so the call returns at once and the callback is handled
     * inside MsgApiImpl.
     */
    public void sendMsg(final IMCommNormalMessage msg, final SendMsgCallback callback){
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                // The timestamp is taken when the task starts running, not when sendMsg was
                // called, so tasks queued ahead of it push it later.
                mLastSendMsgTimestamp = System.currentTimeMillis();
                mMsgApiImpl.sendMsg(msg, callback);
            }});
    }
    
    /**
     * Same queueing and timestamp handling as sendMsg, but through the multi-message API.
     */
    public void sendMoreMsg(final IMCommNormalMessage msg, final SendMoreMsgCallback callback){
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mLastSendMsgTimestamp = System.currentTimeMillis();
                mMsgApiImpl.sendMoreMsg(msg, callback);
            }});
    }
    
    /**
     * Callers outside this class report incoming traffic here; the service never updates this
     * value itself.
     */
    public void setLastReceiveMsgTimestamp(){
        mLastReceiveMsgTimestamp = System.currentTimeMillis();
    }
    
    public long getLastReceiveMsgTimestamp(){
        return mLastReceiveMsgTimestamp;
    }
    
    public long getLastSendMsgTimestamp(){
        return mLastSendMsgTimestamp;
    }
    
    /**
     * The max_msgid limit is passed unchanged to MsgApiImpl on the background thread.
     */
    public void getOfflineMsgs(final long max_msgid, final GetOfflineMsgsCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() { 
                mMsgApiImpl.getOfflineMsgs(max_msgid, callback);
            }});
    }
    
    /**
     * The id array is captured by reference, so changing it before the task runs changes what is
     * sent.
     */
    public void setMsgReaded(final long[] msgids, final SetMsgReadedCallback callback){
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mMsgApiImpl.setMsgReaded(msgids, callback);
            }});
    }
    
    /**
     * Each group method below follows the same pattern: capture the arguments, post to the
     * background thread and hand them with the callback to GroupApiImpl.
     */
    public void createGroup(final boolean isDefaultName, final String name, final int[] members, final int type, final String desc, final String announce, final CreateGroupCallback callback){
		mBackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				mGroupApiImpl.createGroup(isDefaultName, name, members, type, desc, announce, callback);
			}
		});
    }

	public void deleteGroup(final long group_id,
			final DeleteGroupCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.deleteGroup(group_id, callback);
            }});
	}

	/**
	 * Both setGroupProp and setGroupOwner report through SetGroupNameCallback.
	 */
	public void setGroupProp(final long group_id, final String op_name, final String group_prop,
			final SetGroupNameCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.setGroupProp(group_id, op_name, group_prop, callback);
            }});
	}

	public void setGroupOwner(final long group_id, final String op_name, final String group_prop,
			final String new_owner,final SetGroupNameCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.setGroupOwner(group_id, op_name, group_prop, new_owner, callback);
            }});
				
	}

	public void addGroupMember(final long group_id, final int[] members,
			final AddGroupMemberCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.addGroupMember(group_id, members, callback);
            }});
	}

	public void removeGroupMember(final long group_id, final int[] members,
			final RemoveGroupMemberCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.removeGroupMember(group_id, members, callback);
            }});

	}

	
	
	public void setGroupBlockStatus(final long group_id, final int block_status,
			final SetGroupBlockStatusCallback callback) {

        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.setGroupBlockStatus(group_id, block_status, callback);
            }});

	}

	public void getGroupInfo(final long group_id,
			final GetGroupInfoCallback callback) {
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.getGroupInfo(group_id, callback);
            }});

	}

	public void groupExists(final long group_id, final GroupExistsCallback callback) {

        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.groupExists(group_id, callback);
            }});
    
	}

	public void getGroups(final GetGroupsCallback callback) {
		
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mGroupApiImpl.getGroups(callback);
            }});
    
	}

    /**
     * Status queries share the same background queue as message and group requests.
     */
    public void getOnlineStatus(final int[] users, final GetOnlineStatusCallback callback){
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mStatusApiImpl.getOnlineStatus(users, callback);
            }});
    }
    
    /**
     * Sends the typing state for one receiver; input_state is passed unchanged.
     */
    public void sendInputStatus(final int receiver, final boolean input_state, final InputStatusCallback callback){
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mStatusApiImpl.sendInputStatus(receiver, input_state, callback);
            }});
    }

    /**
     * Document and media existence checks both use DocExistsCallback but call different MsgApiImpl
     * methods.
     */
    public void docExists(final String servpath, final DocExistsCallback callback){
		mBackgroundHandler.post(new Runnable() {

			@Override
			public void run() {
				mMsgApiImpl.docExists(servpath, callback);
			}
		});
    }

    /**
     * Same pattern as docExists, routed to MsgApiImpl.mediaExists.
     */
    public void mediaExists(final String servpath, final DocExistsCallback callback){
        mBackgroundHandler.post(new Runnable(){
            @Override
            public void run() {
                mMsgApiImpl.mediaExists(servpath, callback);
            }});
    }
}
