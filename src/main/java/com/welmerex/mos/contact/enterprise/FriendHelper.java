/*
 * Keeps a local SQLite copy of the user's friend groups, friends and pending friend requests in
 * step with a remote service, and reads that copy back for display. Each network method starts its
 * own thread and sends one request through DefaultFhClient. It then writes the result into the
 * tables friend_group, friend_friend and friend_undeal, and posts a Message to the caller's
 * Handler whose what field tells success from failure. All methods are static and share the
 * Context held in mContext, so an instance must be constructed before any of them runs. Most
 * writes run inside a transaction and end with MemberHelper.notifyObservers: code 2 after the
 * group list is replaced, code 3 after most other changes. Incremental friend sync relies on
 * getFriendMaxTimestamp, which combines the newest modifiedtime in friend_friend with the value
 * saved under the preference key friendmaxtimestamp.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.request.AccorRejectFriendtypeRequest;
import com.welmerex.mos.contact.request.AddorDelFriendtypeRequest;
import com.welmerex.mos.contact.request.ChangetypeFriendRequest;
import com.welmerex.mos.contact.request.FriendtypeHandleRequest;
import com.welmerex.mos.contact.request.GetFriendtypeRequest;
import com.welmerex.mos.contact.request.GetMyFriendRequest;
import com.welmerex.mos.contact.response.AccorRejectFriendtypeResponse;
import com.welmerex.mos.contact.response.AddorDelFriendtypeResponse;
import com.welmerex.mos.contact.response.ChangetypeFriendResponse;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetFriendtypeResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-instance state: the constructor only stores the Context that every static method
 * below reads. The network methods return at once, and the request, the table writes and the
 * Handler message all happen on the new thread.
 */
public class FriendHelper {

	public static final String tag  = "FriendHelper";


	/**
	 * Static and shared by all callers. It is null until the first constructor call, and each
	 * later construction replaces it, so every database and preference call uses the last Context
	 * passed in.
	 */
	private static Context mContext;

	
	/**
	 * Must run before any static method here, because they all pass mContext on to BasicDataBase,
	 * MemberHelper or ActivityUtil.
	 */
	public FriendHelper(Context cx){
		mContext=cx;
	}


	/**
	 * Sends a create, update or delete of one friend group, chosen by flag "1", "2" or "3", then
	 * mirrors the change in friend_group and reports back through notifyMe. On success and on
	 * failure the message carries the flag as arg1 (1, 2 or 3, or 0 for any other flag), so one
	 * handler can tell which action finished. obj holds the returned TypeInfo on success and the
	 * error text on failure.
	 */
	public static void handleFriendType(final Handler notifyMe,final String username,final TypeInfo data,final String flag){
	   	Thread thread = new Thread(){
	        public void run(){
	    		String error = null;	
	    		boolean isOK = false;
	    		// A new client per call; execute blocks this worker thread until the reply
	    		// arrives, so each thread lives for exactly one request.
	    		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null,null, "json", false);
	    		Message mes=new Message();
	    		try {
	    			FriendtypeHandleRequest request =new FriendtypeHandleRequest(data,flag);
	    			request.put("username",username);
	    			FriendtypeHandleResponse response = client.execute(request);
	    			if (response != null) {
	    				String code = response.getCode();
	    				// Set before the code check; the failure branch later replaces obj with
	    				// the error text, so only a success message keeps the TypeInfo.
	    				mes.obj=response.typeinfo;
	    				if ("1".equalsIgnoreCase(code)) {
	    					isOK = true;
	    			        ArrayList<TypeInfo> list = new ArrayList<TypeInfo>();	
	    			        if(response.typeinfo!=null&& response.typeinfo.timestamp>0){
	    			        }
	    			        // Only the server's copy of the group is written locally, wrapped in a
	    			        // one-element list because the table helpers take lists. Flag 1 uses
	    			        // replace so a new group is inserted, flag 2 updates the existing row
	    			        // by typeid, and flag 3 deletes it; any other flag changes nothing
	    			        // locally.
	    			        if("1".equals(flag)){
	    				        list.add(response.typeinfo);
	    				        updatatypeinfos(list,1);
	    				        mes.arg1=1;
	    			        }else if("2".equals(flag)){
	    				        list.add(response.typeinfo);
	    				        updatatypeinfos(list,2);	    					
	    				        mes.arg1=2;
	    			        }else if("3".equals(flag)){
	    				        list.add(response.typeinfo);
	    				        // The username is passed as the default group id, so friends in
	    				        // the deleted group move to the group whose typeid equals the
	    				        // username string; accorRejectFriend uses the same value when an
	    				        // accepted friend has no group.
	    				        deletetypeinfos(list,username);
	    				        mes.arg1=3;
	    			        }
	    				} else {
	    					error = response.getMessage();
	    					isOK = false;
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}   					
	    					// arg1 is filled on every path, including error codes, a null response
	    					// and exceptions, so the handler can still match a failure to the
	    					// action that caused it.
	    					if("1".equals(flag)){
	    						mes.arg1=1;
	    					}else if("2".equals(flag)){
	    						mes.arg1=2;
	    					}else if("3".equals(flag)){
	    						mes.arg1=3;
	    					}
	    				}
	    			} else {
	    				isOK = false;
	    				if("1".equals(flag)){
	    					mes.arg1=1;
	    				}else if("2".equals(flag)){
	    					mes.arg1=2;
	    				}else if("3".equals(flag)){
	    					mes.arg1=3;
	    				}				
	    			}
	    		} catch (Exception e) {
	    			isOK = false;
	    			error = e.getMessage();	    			
	    			if("1".equals(flag)){
	    				mes.arg1=1;
	    			}else if("2".equals(flag)){
	    				mes.arg1=2;
	    			}else if("3".equals(flag)){
	    				mes.arg1=3;
	    			}	    			
					// An ApiException's own error text replaces getMessage(); for any other
					// exception the reported text is getMessage(), which may be null.
					if(e instanceof ApiException){
						ApiException exe = (ApiException)e;
						error = exe.getErrMsg();
					}
	    		}
	    		
	    		// Without a handler the local tables are still updated; only the notification is
	    		// skipped.
	    		if(notifyMe != null){
	    			if(isOK){
	    					// The local table write has already finished when this message is
	    					// sent, and its boolean result does not change isOK.
	    					mes.what=Constants.HANDLE_FRIENDTYPE_OK;
	    					notifyMe.sendMessage(mes);				
	    			}else {
	    					mes.what=Constants.HANDLE_FRIENDTYPE_ERROR;				
	    					mes.obj=error;	    					
		    				notifyMe.sendMessage(mes);	
	    			}
	    		}
	        }
	    };
	    thread.start();
	}

	/**
	 * Fetches the full list of friend groups for username and replaces friend_group with it
	 * through savetypeinfos. The timestamp argument changes neither the request nor what is saved.
	 * On success obj is the list from the response; on failure it is the error text.
	 */
	public static void getFriendType(final Handler notifyMe,final String username,final long timestamp){
	   	Thread thread = new Thread(){
	        public void run(){
	    		String error = null;	
	    		boolean isOK = false;
	    		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null,null, "json", false);
	    		Message mes=new Message();
	    		try {
	    			GetFriendtypeRequest request =new GetFriendtypeRequest();
	    			request.put("username",username);
	    			GetFriendtypeResponse response = client.execute(request);
	    			if (response != null) {
	    				String code = response.getCode();
	    				if ("1".equalsIgnoreCase(code)) {
	    					isOK = true;
	    					mes.obj=response.typeinfo_list;	    				
	    					if(timestamp<response.timestamp){
	    					}
	    					// Runs even when the list is null or empty; savetypeinfos still clears
	    					// friend_group in that case, so an empty server answer empties the
	    					// local groups.
	    					savetypeinfos(response.typeinfo_list);
	    				} else {
	    					error = response.getMessage();
	    					isOK = false;
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}
	    				}
	    			} else {
	    				// A null response leaves error null, so the ERROR message then carries a
	    				// null obj.
	    				isOK = false;			
	    			}
	    		} catch (Exception e) {
	    			isOK = false;
	    			error = e.getMessage();	    						
					if(e instanceof ApiException){
						ApiException exe = (ApiException)e;
						error = exe.getErrMsg();
					}
	    		}
	    		
	    		if(notifyMe != null){
	    			if(isOK){
	    					mes.what=Constants.GET_FRIENDTYPE_OK;
	    					notifyMe.sendMessage(mes);				
	    			}else {
	    					mes.what=Constants.GET_FRIENDTYPE_ERROR;				
	    					mes.obj=error;
		    				notifyMe.sendMessage(mes);	
	    			}
	    		}
	        }
	    };
	    thread.start();
	}

	/**
	 * Pulls friend changes since the last sync point and applies them with updatafriendsdata. The
	 * timestamp parameter is not sent: the inner local of the same name shadows it and takes its
	 * value from getFriendMaxTimestamp. On success obj is the whole GetMyFriendResponse, so the
	 * handler sees the new, deleted and pending entries as returned.
	 */
	public static void getMyFriends(final Handler notifyMe,final String username,final String timestamp){
	   	Thread thread = new Thread(){
	        public void run(){
	    		String error = null;	
	    		boolean isOK = false;
	    		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null,null, "json", false);
	    		Message mes=new Message();
	    		try {
	    			GetMyFriendRequest request =new GetMyFriendRequest();
	    			request.put("username",username);
	    			// Example: if the newest modifiedtime in friend_friend is 1500 and the saved
	    			// preference is 2000, the request asks for changes after "2000".
	    			String timestamp = getFriendMaxTimestamp();
	    			request.put("timestamp",timestamp);
	    			GetMyFriendResponse response = client.execute(request);
	    			if (response != null) {
	    				String code = response.getCode();
	    				if ("1".equalsIgnoreCase(code)) {
	    					isOK = true;	
	    					mes.obj=response;
	    					// The login name the friend records use (account@ecid), lowercased, so
	    					// the accloginid written for every new friend is lowercase. The side
	    					// comparisons in updatafriendsdata ignore case anyway.
	    					String myname = username.toLowerCase();
	    					// The local write finishes before the message is posted, and its
	    					// boolean result does not change isOK.
	    					updatafriendsdata(response,myname);
	    				} else {
	    					error = response.getMessage();
	    					isOK = false;
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}
	    				}
	    			} else {
	    				isOK = false;			
	    			}
	    		} catch (Exception e) {
	    			isOK = false;
	    			error = e.getMessage();	    						
					if(e instanceof ApiException){
						ApiException exe = (ApiException)e;
						error = exe.getErrMsg();
					}
	    		}
	    		
	    		if(notifyMe != null){
	    			if(isOK){
	    					mes.what=Constants.GET_MYFRIEND_OK;
	    					notifyMe.sendMessage(mes);				
	    			}else {
	    					mes.what=Constants.GET_MYFRIEND_ERROR;				
	    					mes.obj=error;
		    				notifyMe.sendMessage(mes);	
	    			}
	    		}
	        }
	    };
	    thread.start();
	}
	
	

	/**
	 * Sends a friend request or a friend removal for one person; flags "0" and "2" are the cases
	 * given local follow-up, and other flags only reach the server. The request carries a
	 * FriendInfo built from the arguments. On success that same object, enriched from the reply
	 * for flag 0, is posted as obj, and for flag 2 its friend_friend row is deleted by friendid.
	 */
	public static void addorDelFriend(final Handler notifyMe,final String username,final String accloginid,
			final String friendid,final String typeid,final String flag,final String reqmsg,final String imaccount){
	   	Thread thread = new Thread(){
	        public void run(){
	    		String error = null;	
	    		boolean isOK = false;
	    		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null,null, "json", false);
	    		Message mes=new Message();
	    		try {
	    			// This object is both the request payload and the value posted to the handler,
	    			// so fields copied into it below are what the handler sees.
	    			GetMyFriendResponse.FriendInfo friendinfo= new GetMyFriendResponse.FriendInfo();
	    			friendinfo.accloginid=accloginid;
	    			friendinfo.friendid=friendid;
	    			friendinfo.typeid=typeid;
	    			friendinfo.reqmsg=reqmsg;
	    			friendinfo.reqimaccount=imaccount;
	    			AddorDelFriendtypeRequest request =new AddorDelFriendtypeRequest(friendinfo,flag);
	    			request.put("username",username);
	    			AddorDelFriendtypeResponse response = client.execute(request);
	    			if (response != null) {
	    				String code = response.getCode();
	    				if ("1".equalsIgnoreCase(code)) {
	    					isOK = true;
	    					if(response.friendinfo!=null){
	        			        // For a new request the reply fills in what the caller could not
	        			        // know: the friendid when none was given, and the other person's
	        			        // mail and mobile.
	        			        if("0".equals(flag)){
	        			        	// This typeid default is written to the response object, not
	        			        	// to friendinfo; friendinfo already holds the caller's typeid.
	        			        	if(TextUtils.isEmpty(response.friendinfo.typeid)){
	        			        		response.friendinfo.typeid=typeid;	        			        		
	        			        	}
	        			        	if(TextUtils.isEmpty(friendinfo.friendid)){
	        			        		friendinfo.friendid=response.friendinfo.friendid;	        			        		
	        			        	}
	        			        	friendinfo.reqmail=response.friendinfo.reqmail;
	        			        	friendinfo.reqmobile=response.friendinfo.reqmobile;
	        			        }
	        			        // Keeps the sync point at the last synced position, so this change
	        			        // and any earlier server changes arrive with the next incremental
	        			        // sync.
	        			        ActivityUtil.setPreference(mContext, "friendmaxtimestamp", getFriendMaxTimestamp(), false);
	    					}
	    					// Runs only after code 1; a removal the server refuses leaves the
	    					// local friend row in place.
	    					if("2".equals(flag)){
	    						List<FriendInfo> undelList=new ArrayList<FriendInfo>();
	    						undelList.add(friendinfo);
	    						deleteIMFriendInfo(undelList);
    					    }
	    					// The posted object is the locally built friendinfo, not
	    					// response.friendinfo.
	    					mes.obj=friendinfo;	
	    				} else {
	    					error = response.getMessage();
	    					isOK = false;
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}
	    					mes.obj=error;
	    				}
	    			} else {
	    				isOK = false;			
	    			}
	    		} catch (Exception e) {
	    			isOK = false;
	    			error = e.getMessage();	    						
					if(e instanceof ApiException){
						ApiException exe = (ApiException)e;
						error = exe.getErrMsg();
					}
	    		}
	    		
	    		if(notifyMe != null){
	    			if(isOK){
	    					mes.what=Constants.ADDORDEL_MYFRIEND_OK;
	    					notifyMe.sendMessage(mes);				
	    			}else {
	    					mes.what=Constants.ADDORDEL_MYFRIEND_ERROR;				
	    					mes.obj=error;
		    				notifyMe.sendMessage(mes);	
	    			}
	    		}
	        }
	    };
	    thread.start();
	}

	/**
	 * Answers a pending friend request from reqloginid: flag "1" accepts it and flag "3" rejects
	 * it, and the server's code chooses the local follow-up. Code 1 rewrites the friend_undeal row
	 * and, on accept, also adds a friend_friend row. Codes 2 and 3 drop the pending row; code 2 on
	 * an accept is still reported as success. Any other code only reports the error.
	 */
	public static void accorRejectFriend(final Handler notifyMe,final String username,
			final String reqloginid,final String friendid,final String typeid,final String reqmsg,final String flag){
	   	Thread thread = new Thread(){
	        public void run(){
	    		String error = null;	
	    		boolean isOK = false;
	    		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null,null, "json", false);
	    		Message mes=new Message();
	    		try {
	    			GetMyFriendResponse.FriendInfo friendinfo= new GetMyFriendResponse.FriendInfo();
	    			friendinfo.reqloginid=reqloginid;
	    			friendinfo.friendid=friendid;
	    			friendinfo.typeid=typeid;
	    			friendinfo.reqmsg=reqmsg;
	    			AccorRejectFriendtypeRequest request =new AccorRejectFriendtypeRequest(friendinfo,flag);
	    			request.put("username",username);
	    			AccorRejectFriendtypeResponse response = client.execute(request);
	    			if (response != null) {
	    				String code = response.getCode();
	    				if ("1".equalsIgnoreCase(code)) {
	    					isOK = true;	   
	    			     	// Scratch list handed to the table helpers, which all take lists.
	    			     	List<FriendInfo> deldata=new ArrayList<FriendInfo>();
	    					if("1".equals(flag)){
	    			     		friendinfo.isdeal="1";    		
	    			     		// A friend accepted without a chosen group goes into the group
	    			     		// whose typeid equals the username, the same default that
	    			     		// deletetypeinfos uses.
	    			     		if(TextUtils.isEmpty(friendinfo.typeid)){
	        			        		friendinfo.typeid= username;	        			        		
	        			        }
	    			     		// modifiedtime comes from the reply, so the new friend_friend row
	    			     		// counts toward getFriendMaxTimestamp's maximum.
	    			     		friendinfo.modifiedtime=response.modifiedtime;
	        			        deldata.add(friendinfo);
	         					// Marks the pending row as handled (isdeal 1) by friendid. Profile
	         					// columns that friendinfo leaves empty keep their stored values,
	         					// because updateIMUndealFriendInfo writes them only when
	         					// non-empty.
	         					updateIMUndealFriendInfo(deldata);
	         					// In online mode the friend row is built from the stored pending
	         					// request instead, so it carries the requester's name, photo and
	         					// member id, with the ids, group, time, IM account, mail and
	         					// mobile from this call copied onto it. If no pending row matches
	         					// reqloginid, friendinfo itself is used; when several match,
	         					// queryIMUndealFriendInfo returns the last.
	         					if(GlobalConfig.mdatatypeisonline){
	         						deldata.remove(friendinfo);
	         						GetMyFriendResponse.FriendInfo undealfriendinfo = queryIMUndealFriendInfo(reqloginid);
	         						if(undealfriendinfo==null){
	         							undealfriendinfo=friendinfo;
	         						}
	         						undealfriendinfo.friendid=friendinfo.friendid;
	         						undealfriendinfo.typeid=friendinfo.typeid;
	         						undealfriendinfo.modifiedtime=friendinfo.modifiedtime;	         						
	         				    	undealfriendinfo.reqimaccount=friendinfo.reqimaccount;
	         				    	undealfriendinfo.reqmail=friendinfo.reqmail;
	         				    	undealfriendinfo.reqmobile=friendinfo.reqmobile;
	         				    	deldata.add(undealfriendinfo);
	         					}
	         					// Outside online mode the list still holds friendinfo, so
	         					// friend_friend gets a row with only the ids, group and time
	         					// filled in.
	         					insertIMdealFriendInfo(deldata);    			
	    					}else if("3".equals(flag)){ 
	    			     		friendinfo.isdeal="3";   
	    			     		if(TextUtils.isEmpty(friendinfo.typeid)){
        			        		friendinfo.typeid= username;	        			        		
        			        	}
	    			     		friendinfo.modifiedtime=response.modifiedtime;	    			     		
	    			     		// Clearing reqmsg makes updateIMUndealFriendInfo skip the remark
	    			     		// column, so the stored request message survives the rejection.
	    			     		friendinfo.reqmsg=null;
	        			        deldata.add(friendinfo);
	        					updateIMUndealFriendInfo(deldata); 
	        			     } 
	    					mes.obj=friendinfo;	
	    				} else if("2".equalsIgnoreCase(code)) {  
	    					List<FriendInfo> deldata=new ArrayList<FriendInfo>();
	    					friendinfo.isdeal="1";
	    					if("1".equals(flag)){
	    						isOK = true;
	    					    friendinfo.isdeal="1";    		
		    			     	if(TextUtils.isEmpty(friendinfo.typeid)){
		        			       	friendinfo.typeid= username;	        			        		
		        			    }
	        			       	deldata.add(friendinfo);
	        			     	deleteIMUndealFriendInfo(deldata); 
	        			     	friendinfo.friendid=null;
	        			       	friendinfo.typeid=null;
	        			     	mes.obj=friendinfo;
	    					}else{		        			      
		        			    deldata.add(friendinfo);
		        			    deleteIMUndealFriendInfo(deldata); 
		        			    error = response.getMessage();
		    					isOK = false;
		    					if(error == null || error.trim().length() == 0){
		    						error = response.getMsg();
		    					}
	    					}		        			   
	    				}else if("3".equalsIgnoreCase(code)) {    	
	    					List<FriendInfo> deldata=new ArrayList<FriendInfo>();
	    					deldata.add(friendinfo);
	    					deleteIMUndealFriendInfo(deldata); 
	    					isOK = false;
	    					error = response.getMessage();
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}
	    				}else {
	    					error = response.getMessage();
	    					isOK = false;
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}
	    				}
	    			} else {
	    				isOK = false;			
	    			}
	    		} catch (Exception e) {
	    			isOK = false;
	    			error = e.getMessage();	    						
					if(e instanceof ApiException){
						ApiException exe = (ApiException)e;
						error = exe.getErrMsg();
					}
	    		}
	    		
	    		if(notifyMe != null){
	    			if(isOK){
	    					mes.what=Constants.ACCORREJECT_MYFRIEND_OK;
	    					notifyMe.sendMessage(mes);				
	    			}else {
	    					mes.what=Constants.ACCORREJECT_MYFRIEND_ERROR;				
	    					mes.obj=error;
		    				notifyMe.sendMessage(mes);	
	    			}
	    		}
	        }
	    };
	    thread.start();
	}

	/**
	 * Moves one friend from oldtypeid to typeid on the server, then updates that friend's typeid
	 * in friend_friend. On success obj is the new typeid; on failure it is the error text.
	 */
	public static void changetypeFriend(final Handler notifyMe,final String username,final String friendid,final String typeid,final String oldtypeid){
	   	Thread thread = new Thread(){
	        public void run(){
	    		String error = null;	
	    		boolean isOK = false;
	    		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null,null, "json", false);
	    		Message mes=new Message();
	    		try {
	    			ChangetypeFriendRequest request =new ChangetypeFriendRequest();
	    			request.put("username",username);
	    			request.put("friendid",friendid);
	    			request.put("typeid",typeid);
	    			request.put("oldtypeid",oldtypeid);
	    			ChangetypeFriendResponse response = client.execute(request);
	    			if (response != null) {
	    				String code = response.getCode();
	    				if ("1".equalsIgnoreCase(code)) {
	    					isOK = true;	
	    					// changetypeofFriend returns whether the database opened, not whether
	    					// a row changed, so observers are notified whenever the open succeeds.
	    					if(changetypeofFriend(friendid,typeid)){
								MemberHelper.getInstance(mContext).notifyObservers(3);
							}
	    				} else {
	    					error = response.getMessage();
	    					isOK = false;
	    					if(error == null || error.trim().length() == 0){
	    						error = response.getMsg();
	    					}
	    				}
	    			} else {
	    				isOK = false;			
	    			}
	    		} catch (Exception e) {
	    			isOK = false;
	    			error = e.getMessage();	    						
					if(e instanceof ApiException){
						ApiException exe = (ApiException)e;
						error = exe.getErrMsg();
					}
	    		}
	    		
	    		if(notifyMe != null){
	    			if(isOK){
	    					mes.what=Constants.CHANGETYPE_MYFRIEND_OK;
	    					mes.obj=typeid;
	    					notifyMe.sendMessage(mes);				
	    			}else {
	    					mes.what=Constants.CHANGETYPE_MYFRIEND_ERROR;				
	    					mes.obj=error;
		    				notifyMe.sendMessage(mes);	
	    			}
	    		}
	        }
	    };
	    thread.start();
	}

	/**
	 * 保存好友分组（先清空再写入）
	 */
	protected static boolean savetypeinfos(List<TypeInfo> allDatas){
		// Replaces all of friend_group with allDatas in one transaction: the table is emptied,
		// then each group with a non-empty typeid is written. A null or empty list still clears
		// the table and commits. Returns false when the open fails, any replace returns -1, or an
		// exception rolls the transaction back.
		boolean results = true;
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);

		/* 打开db文件 */
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		// Both friend tables are created on demand because this may be the first write to a new
		// database file. Whichever method creates a table first fixes its columns, so the copies
		// of these definitions in the other methods must stay identical.
		String createGroup = "CREATE TABLE if not exists friend_group ( typeid  TEXT PRIMARY KEY,typename  TEXT, deletable  TEXT,sequ  INTEGER )";
		mGroupDataBase.executeUpdate(createGroup);
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
									"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
									"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
	
		mGroupDataBase.mDataBase.beginTransaction();
		try { 
			// Emptying and refilling inside one transaction means a failure part way through
			// leaves the previous groups in place rather than a partial list.
			mGroupDataBase.mDataBase.delete("friend_group", null, null);
			if (allDatas != null && allDatas.size() != 0) {
				for(TypeInfo typeinfo: allDatas){
					// Entries with an empty typeid are skipped, since typeid is the primary key.
					if(!TextUtils.isEmpty(typeinfo.typeid)){
						ContentValues values = new ContentValues();
						values.put("typeid",typeinfo.typeid);
						values.put("typename",typeinfo.typename);
						values.put("deletable", typeinfo.deletable);
						values.put("sequ", typeinfo.sequ);
	
						results &= (-1 != mGroupDataBase.mDataBase.replace("friend_group", null, values));
					}
				}

				Log.d("ContactsMemberHelper.savetypeinfos(): Total typeinfos count is " + allDatas.size());
				MemberHelper memhelper=MemberHelper.getInstance(mContext);				
				// Observer code 2 is sent only when groups were written; the other writers here
				// use code 3.
				memhelper.notifyObservers(2);
			} else {
				Log.e("ContactsMemberHelper.optionTypeinfosData(): No Typeinfo is returned!");
			}
			// Reached only if nothing threw; without this call endTransaction rolls back.
			mGroupDataBase.mDataBase.setTransactionSuccessful();
			
		} catch (Exception e) {
			results = false;
			Log.e("ContactsMemberHelper.savetypeinfos(): " + e.getMessage());
		}
		finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		return results;
	}

	/**
	 * 修改好友分组
	 */
	protected static boolean updatatypeinfos(List<TypeInfo> allDatas,int type){
		// Writes each given group without touching the others. type 1 replaces the whole row and
		// type 2 updates the row with the same typeid; any other type writes nothing but still
		// commits and notifies. A null or empty list returns false without opening the database.
		boolean results = true;
		if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createGroup = "CREATE TABLE if not exists friend_group ( typeid  TEXT PRIMARY KEY,typename  TEXT, deletable  TEXT,sequ  INTEGER )";
		mGroupDataBase.executeUpdate(createGroup);
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
						"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
						"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);	
		mGroupDataBase.mDataBase.beginTransaction();
		try {     
				for(TypeInfo typeinfo: allDatas){
					if(!TextUtils.isEmpty(typeinfo.typeid)){
						ContentValues values = new ContentValues();
						values.put("typeid",typeinfo.typeid);
						values.put("typename",typeinfo.typename);
						values.put("deletable", typeinfo.deletable);
						// A sequ of -1 or lower means keep the stored order: the column is left
						// out, so an update keeps the old value, while a replace leaves it NULL.
						if(typeinfo.sequ>-1){
							values.put("sequ", typeinfo.sequ);
						}
						if(type==2){
							// update reports the number of rows changed, so a typeid with no
							// stored row changes nothing and still counts as success.
							results &= (-1!= mGroupDataBase.mDataBase.update("friend_group", values, "typeid=?",new String[]{typeinfo.typeid}));
						}else if(type==1){
							results &= (-1 != mGroupDataBase.mDataBase.replace("friend_group", null, values));
						}
					}
				}
				Log.d("ContactsMemberHelper.updatatypeinfos(): Total typeinfos count is " + allDatas.size());				
				mGroupDataBase.mDataBase.setTransactionSuccessful();
				MemberHelper memhelper=MemberHelper.getInstance(mContext);
				memhelper.notifyObservers(3);				
			
		} catch (Exception e) {
			results = false;
			Log.e("ContactsMemberHelper.updatatypeinfos(): " + e.getMessage());
		}
		finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("ContactsMemberHelper.updatatypeinfos(): No Typeinfo is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * 删除好友分组，分组内的好友移到默认分组
	 */
	public static boolean deletetypeinfos(List<TypeInfo> allDatas,String defaulttype){
		// Deletes each listed group after moving its friends to defaulttype, all in one
		// transaction, so on commit no friend still points at a removed group. Only the typeid of
		// each entry is used and null entries are skipped. A null or empty list returns false.
		boolean results = true;
		if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createGroup = "CREATE TABLE if not exists friend_group ( typeid  TEXT PRIMARY KEY,typename  TEXT, deletable  TEXT,sequ  INTEGER )";
		mGroupDataBase.executeUpdate(createGroup);
		mGroupDataBase.mDataBase.beginTransaction();
		try {
     
				if(allDatas!=null){
					for(TypeInfo typeinfo: allDatas){
						if(typeinfo!=null){
						String sql = "update friend_friend  set typeid=? where typeid=?";
						mGroupDataBase.executeUpdate(sql, new String[]{defaulttype,typeinfo.typeid});
						// Only the group delete feeds the result; the friend move's outcome is not
						// checked.
						results &= (-1 != mGroupDataBase.mDataBase.delete("friend_group", "typeid=?", new String[]{typeinfo.typeid}));
						}
					}
				Log.d("ContactsMemberHelper.deletetypeinfos(): Total typeinfo count is " + allDatas.size());
				}
				mGroupDataBase.mDataBase.setTransactionSuccessful();
				MemberHelper memhelper=MemberHelper.getInstance(mContext);
				memhelper.notifyObservers(3);
		} catch (Exception e) {
			results = false;
			Log.d("ContactsMemberHelper.deletetypeinfos(): " + e.getMessage());
		}
		finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("MemberHelper.deletetypeinfos(): No data is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * 同步好友数据：新增、删除及未处理的好友申请
	 */
	protected static boolean updatafriendsdata(GetMyFriendResponse allData,String username){
		// Applies one incremental friend sync. It saves the reply's timestamp, upserts new friends
		// and deletes removed ones. Then it rebuilds friend_undeal: rows whose friend now exists
		// become isdeal 1, requests in undeallist are rewritten as isdeal 0, and earlier pending
		// rows the reply no longer lists become isdeal 3. Runs only when at least one of the three
		// lists is non-null; all table work shares one transaction.
		boolean results = true;
		if (allData != null && (allData.new_list != null || allData.delete_list!=null||allData.undeallist!=null)) {
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createGroup = "CREATE TABLE if not exists friend_group ( typeid  TEXT PRIMARY KEY,typename  TEXT, deletable  TEXT,sequ  INTEGER )";
		mGroupDataBase.executeUpdate(createGroup);
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
				"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
				"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
		createTable = "CREATE TABLE if not exists friend_undeal(accloginid TEXT ,friendid TEXT PRIMARY KEY , reqloginid TEXT, reqmemberid TEXT,reqname TEXT,reqjianpin TEXT," +
				"reqphoto TEXT,reqimaccount TEXT,isdeal TEXT, remark TEXT,reqmail TEXT," +
				"reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
		mGroupDataBase.mDataBase.beginTransaction();
		try {     
			// The preference write is not part of the database transaction, so the new sync point
			// stays saved even if a later step throws and the table changes roll back.
			ActivityUtil.setPreference(mContext, "friendmaxtimestamp",allData.timestamp, false);
			if(allData.new_list!=null){
				for(FriendInfo friendfo: allData.new_list){
					// Entries without a friendid are skipped, since friendid is the primary key in
					// both friend tables.
					if(!TextUtils.isEmpty(friendfo.friendid)){
						ContentValues values = new ContentValues();
						values.put("typeid",friendfo.typeid);
						values.put("friendid",friendfo.friendid);
						// The req* columns always describe the other person. If username matches
						// reqloginid (case ignored), the user sent the request, so the acc* side
						// is stored. Example: username "a" with reqloginid "A" and accloginid "b"
						// stores reqloginid "b"; with reqloginid "c" it stores "c".
						values.put("reqloginid", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accloginid:friendfo.reqloginid);
						values.put("reqmemberid", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmemberid:friendfo.reqmemberid);
						values.put("reqname", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accname:friendfo.reqname);
						values.put("reqjianpin", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accjianpin:friendfo.reqjianpin);
						values.put("reqphoto", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accphoto:friendfo.reqphoto);
						values.put("reqimaccount", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accimaccount:friendfo.reqimaccount);
						values.put("reqmail", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmail:friendfo.reqmail);
						values.put("reqmobile", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmobile:friendfo.reqmobile);
						// accloginid always holds the current user here, unlike friend_undeal,
						// which keeps the reply's accloginid.
						values.put("accloginid",  username);
						values.put("modifiedtime", friendfo.modifiedtime);
						// Old row removed first; onlinestatus is not among the values, so a
						// re-synced friend starts again at the default status 1.
						mGroupDataBase.mDataBase.delete("friend_friend", "friendid=?", new String[]{friendfo.friendid});
						results &= (-1 != mGroupDataBase.mDataBase.replace("friend_friend", null, values));
						// A friend that now exists is no longer pending; when friend_undeal has no
						// row for it, the update changes nothing.
						ContentValues valuesundeal = new ContentValues();
						valuesundeal.put("isdeal","1");
						valuesundeal.put("friendid",friendfo.friendid);
						results &= (-1!= mGroupDataBase.mDataBase.update("friend_undeal", valuesundeal, "friendid=?",new String[]{friendfo.friendid}));
						Log.d("updatafriendsdata 3 = "+friendfo.reqname+"--"+results);
					}
				}
				Log.d("ContactsMemberHelper.updatafriendsdata(): Total FriendInfos add count is " + allData.new_list.size());
			}
			// A removed friend disappears from both tables, so an old request from them is not
			// shown as pending.
			if(allData.delete_list!=null){
				for(FriendInfo friendfo: allData.delete_list){
					if(!TextUtils.isEmpty(friendfo.friendid)){
						String sql = "delete from friend_friend where friendid=?";
						mGroupDataBase.executeUpdate(sql,new String[]{friendfo.friendid});
						sql = "delete from friend_undeal where friendid=?";
						Log.d("updatafriendsdata 2 = "+friendfo.reqname+"--"+mGroupDataBase.executeUpdate(sql,new String[]{friendfo.friendid}));
					}
				}
				Log.d("ContactsMemberHelper.updatafriendsdata(): Total FriendInfos delete count is " + allData.delete_list.size());
			}
			// Any pending row whose friendid already exists in friend_friend is marked handled,
			// whether or not it appeared in new_list.
			String sql = "update friend_undeal set isdeal='1'  where friendid in( select friendid from friend_friend)";
			mGroupDataBase.executeUpdate(sql);
			// Collects the ids pending before this reply; ids the reply lists again are taken out
			// below, and the rest are marked isdeal 3.
			String sqlq = " SELECT friendid FROM friend_undeal where isdeal='0' ";
			ArrayList<String[]> undealresults = mGroupDataBase.executeQuery(sqlq);
			List<String> ulist=new ArrayList<String>();
			// As in every query here, entry 0 of the result is skipped and data starts at index 1,
			// so fewer than two entries means no rows.
			if(undealresults!=null && undealresults.size() >= 2){
				int count = undealresults.size();
				for(int i = 1; i < count; i ++){
					ulist.add(undealresults.get(i)[0]);
				}
			}
			if(allData.undeallist!=null){
				for(FriendInfo friendfo: allData.undeallist){
					if(!TextUtils.isEmpty(friendfo.friendid)){
						// contains and remove compare strings with equals; remove(Object) takes
						// out only the first match.
						if(ulist!=null&&ulist.contains(friendfo.friendid)){
							ulist.remove(friendfo.friendid);
						}
						ContentValues values = new ContentValues();
						values.put("isdeal", "0");	
						values.put("friendid",friendfo.friendid);
						values.put("reqloginid", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accloginid:friendfo.reqloginid);
						values.put("reqmemberid", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmemberid:friendfo.reqmemberid);
						values.put("reqname", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accname:friendfo.reqname);
						values.put("reqjianpin", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accjianpin:friendfo.reqjianpin);
						values.put("reqphoto", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accphoto:friendfo.reqphoto);
						values.put("reqimaccount", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accimaccount:friendfo.reqimaccount);
						values.put("reqmail", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmail:friendfo.reqmail);
						values.put("reqmobile", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmobile:friendfo.reqmobile);
						// Kept as sent by the server, unlike friend_friend's accloginid.
						values.put("accloginid", friendfo.accloginid);
						values.put("reqmail", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmail:friendfo.reqmail);
						values.put("reqmobile", (username.equalsIgnoreCase(friendfo.reqloginid))?friendfo.accmobile:friendfo.reqmobile);
						values.put("remark", friendfo.reqmsg);
						// Delete then insert rewrites the row in full, so a request listed again
						// replaces older stored data and returns to isdeal 0.
						mGroupDataBase.mDataBase.delete("friend_undeal", "friendid=?", new String[]{friendfo.friendid});
						results &= (-1 != mGroupDataBase.mDataBase.insert("friend_undeal", null, values));
						Log.d("updatafriendsdata 1 = "+friendfo.reqname+"--"+results);				
					}
				}
				Log.d("ContactsMemberHelper.updatafriendsdata(): Total FriendInfos undeallist count is " + allData.undeallist.size());
			}
			// 服务器未再返回的未处理申请标记为已失效
			if(ulist!=null&&ulist.size()>0){
				// Builds one placeholder per id. Example: three ids give "?,?,?", and the ids are
				// bound in list order.
				String ins="";
				for(int i=0;i<ulist.size();i++){
					ins+="?";
					if(i<ulist.size()-1){
						ins+=",";
					}
				}
				sql = "update friend_undeal set isdeal='3'  where friendid in("+ins+" )";
				mGroupDataBase.executeUpdate(sql,ulist.toArray(new String[0]));
			}
			MemberHelper memhelper=MemberHelper.getInstance(mContext);

			// Observers are notified before the transaction is marked successful and ended.
			memhelper.notifyObservers(3);	
			
			mGroupDataBase.mDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			results = false;
			Log.e("ContactsMemberHelper.savetypeinfos(): " + e.getMessage());
		}
		finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("ContactsMemberHelper.updatafriendsdata(): No friends is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * Sets onlinestatus in friend_friend from a map of IM account to online flag. In online mode
	 * rows match on reqimaccount; otherwise each IM account is first mapped to a login name
	 * through org_member and rows match on reqloginid. A null or empty map returns false without
	 * opening the database; otherwise the result is the open result, or false after an exception.
	 * No observers are notified.
	 */
	public static boolean updataOnlineStatus(HashMap<String,Boolean> onlineStatusMap){
		boolean results = false;
		if(onlineStatusMap==null || onlineStatusMap.isEmpty()){
			return results;
		}
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);

		/* 打开db文件 */
		results = mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createGroup = "CREATE TABLE if not exists friend_group ( typeid  TEXT PRIMARY KEY,typename  TEXT, deletable  TEXT,sequ  INTEGER )";
		mGroupDataBase.executeUpdate(createGroup);
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
				"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
				"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
		createTable = "CREATE TABLE if not exists friend_undeal(accloginid TEXT ,friendid TEXT PRIMARY KEY , reqloginid TEXT, reqmemberid TEXT,reqname TEXT,reqjianpin TEXT," +
				"reqphoto TEXT,reqimaccount TEXT,isdeal TEXT, remark TEXT,reqmail TEXT," +
				"reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
		try {  
			mGroupDataBase.mDataBase.beginTransaction();
			Iterator<Map.Entry<String, Boolean>> iterator = onlineStatusMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, Boolean> entry = iterator.next();
				String imacct = entry.getKey();
				String onlinestatus ;
				Boolean isonline = entry.getValue();
				// Unboxing a null map value throws here, which rolls the whole batch back.
				if(isonline){
					// 1 sorts before 2, so the friend lists below show online friends first, and
					// the group online count counts status 1.
					onlinestatus = "1";
				}
				else{
					onlinestatus = "2";
				}
				String sql = "update friend_friend  set onlinestatus=? where reqimaccount=?";
				if(!GlobalConfig.mdatatypeisonline){
					// 离线数据时按IM账号查出登录名再更新
					String sm = " SELECT member_id,user_id,username,display_name,"
							+ "pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,"
							+ "sex,birthday,photo,description,officename,idcard,"
							+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,"
							+ "facsimiletelephonenumber,shortcode,ipphone,mail,othermail,"
							+ "qq,streetaddress,postaladdress,postalcode,manager,"
							+ "title,sequ,open_flag,phone_open,photo_open,"
							+ "active_flag, im_account,signature,employee_number,employee_type,"
							+ "create_time,modified_time,undisturb, has_privilege, contactlevel, sub_accountid "
							+ " FROM org_member WHERE im_account=?"
							+ "  ORDER BY sequ DESC, upper(pinyin) " ;
					// Only column 2, username, of the match is used. With several matches the last
					// row wins; with none, imacct stays the IM account and is then compared with
					// reqloginid.
					ArrayList<String[]> memresults = mGroupDataBase.executeQuery(sm,new String[]{imacct});
					if(memresults!=null && memresults.size() > 1){
						int count = memresults.size();
						for(int i = 1; i < count; i ++){
							imacct= memresults.get(i)[2];
						}
					}
					sql = "update friend_friend  set onlinestatus=? where reqloginid=?";
				}
				mGroupDataBase.executeUpdate(sql,new String[]{onlinestatus,imacct});
				Log.d("ContactsMemberHelper.updataOnlineStatus(): sucess "+imacct+"="+onlinestatus);
			}
			mGroupDataBase.mDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			results = false;
			Log.e("ContactsMemberHelper.updataOnlineStatus(): " + e.getMessage());
		}
		finally{
			if(mGroupDataBase.mDataBase!=null)
				mGroupDataBase.mDataBase.endTransaction();
		}
		return results;
	
	}

	/**
	 * Lists friend groups in sequ order, each with its friend count and online friend count.
	 * Returns an empty list if the database file does not exist yet, and null if the query throws.
	 */
	public static ArrayList<TypeInfo> queryIMTypeInfos(){	
		/* 构造存储用户模块配置信息的文件路径 */
		ArrayList<TypeInfo> result = new ArrayList<TypeInfo>();
		MemberHelper memhelper=MemberHelper.getInstance(mContext);

		String filePath = memhelper.getDBPath() + GlobalConfig.mDataFileName;
		File file = new File(filePath);

		if (file.exists()) {
			try {
				BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
						mContext, GlobalConfig.dbkey);
				mGroupDataBase.open(GlobalConfig.mDataFileName, true,
					MemberHelper.getInstance(mContext).getDBPath());
				// Both counts come from left joins, so a group with no friends gets no count
				// values. The online-count join is keyed on friend.typeid, so it can only fill in
				// for groups that already have a total.
				String sql = "SELECT type.typeid,type.typename,type.deletable,friend.allcount,friend2.onlinecount from"
						+ " friend_group as type left join ((select typeid,count(typeid) as allcount from friend_friend group by typeid)) as friend  "
						+ "on  type.typeid=friend.typeid"
						+ "  left join  ((select typeid,count(typeid) as onlinecount from friend_friend where  onlinestatus=1 group by typeid)) as friend2"
						+ "  on  friend.typeid=friend2.typeid" 
						+ "  ORDER BY type.sequ asc"  ;
				ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
				if(results != null && results.size() >= 2){
					int count = results.size();
		
					for(int i = 1; i < count; i ++){
						TypeInfo typeinfo = new TypeInfo();
						typeinfo.typeid = results.get(i)[0];
						typeinfo.typename= results.get(i)[1];
						typeinfo.deletable = results.get(i)[2];
						// isNumeric guards parseInt against the missing counts of such groups,
						// which then keep the TypeInfo defaults.
						if(StringUtils.isNumeric(results.get(i)[3])){
							typeinfo.allcount=Integer.parseInt(results.get(i)[3]);
						}
						if(StringUtils.isNumeric(results.get(i)[4])){
							typeinfo.onlinecount=Integer.parseInt(results.get(i)[4]);
						}
						result.add(typeinfo);
					}
				}
			} catch (Exception e) {
				Log.e("ContactsMemberHelper.queryIMTypeInfos(): " + e.getMessage());
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns the friends in one group, online before offline, then by reqjianpin. Returns null if
	 * the database file is missing; if a row fails to convert, the rows read so far are returned.
	 */
	public static ArrayList<FriendInfo> queryIMFriendInfosByFriendType(String typeid){		
		MemberHelper memhelper=MemberHelper.getInstance(mContext);
		/* 构造存储用户模块配置信息的文件路径 */
		String filePath = memhelper.getDBPath() + 
				GlobalConfig.mDataFileName;
		File file = new File(filePath);
		ArrayList<FriendInfo> result;
		if (!file.exists()) {
			result = null;
		} else {
			result = new ArrayList<FriendInfo>();
			try {
				BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
						mContext, GlobalConfig.dbkey);
				mGroupDataBase.open(GlobalConfig.mDataFileName, true,
						MemberHelper.getInstance(mContext).getDBPath());
				String sql = " SELECT friendid,reqloginid,accloginid "
						+ ",typeid,modifiedtime,reqmemberid,reqname,reqjianpin,reqphoto,reqimaccount,onlinestatus,reqmail,reqmobile "
						+ " FROM friend_friend "
						+ " where typeid=? order by onlinestatus asc,reqjianpin";
				ArrayList<String[]> results = mGroupDataBase.executeQuery(sql,new String[]{typeid});
				if(results != null && results.size() >= 2){
					int count = results.size();
					
					for(int i = 1; i < count; i ++){
						FriendInfo typeinfo = new FriendInfo();
						typeinfo.friendid = results.get(i)[0];
						typeinfo.reqloginid= results.get(i)[1];
						typeinfo.accloginid = results.get(i)[2];
						typeinfo.typeid= results.get(i)[3];
						// modifiedtime must be numeric; a NULL or text value makes parseLong
						// throw, which ends the loop through the catch.
						typeinfo.modifiedtime= Long.parseLong(results.get(i)[4]);
						
						typeinfo.reqmemberid= results.get(i)[5];
						typeinfo.reqname= results.get(i)[6];
						typeinfo.reqjianpin= results.get(i)[7];
						typeinfo.reqphoto= results.get(i)[8];
						// Relative photo paths become full URLs to a small version. Example:
						// "p/a.jpg" becomes PHOTOMOSURL + "p/a_min.jpg". When the combined string
						// has no dot, substring(0, -1) throws and is handled like a bad timestamp.
						if(!TextUtils.isEmpty(typeinfo.reqphoto)&&!typeinfo.reqphoto.startsWith("http")){
							typeinfo.reqphoto=Constants.PHOTOMOSURL+typeinfo.reqphoto ;	
							typeinfo.reqphoto=typeinfo.reqphoto.substring(0,typeinfo.reqphoto.lastIndexOf("."))
									+"_min"+typeinfo.reqphoto.substring(typeinfo.reqphoto.lastIndexOf("."));
						}						
						typeinfo.reqimaccount= results.get(i)[9];
						// Guards rows shorter than the 13 selected columns.
						if(results.get(i).length>10){
							typeinfo.isonline= "1".equals(results.get(i)[10]);
							Log.d(results.get(i)[1]+"  isonline "+typeinfo.isonline);
						}
						if(results.get(i).length>11){
							typeinfo.reqmail= results.get(i)[11];
							typeinfo.reqmobile= results.get(i)[12];
						}
						result.add(typeinfo);
					}
				}
			} catch (Exception e) {
				Log.e("ContactsMemberHelper.queryIMTypeInfos(): " + e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Same mapping as queryIMFriendInfosByFriendType, but over all groups. It does not check for
	 * the database file first, and it returns an empty list rather than null when nothing can be
	 * read.
	 */
	public static ArrayList<FriendInfo> queryIMFriendInfos(){		
		ArrayList<FriendInfo> result = new ArrayList<FriendInfo>();
		try {
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
					mContext, GlobalConfig.dbkey);
			mGroupDataBase.open(GlobalConfig.mDataFileName, true,
					MemberHelper.getInstance(mContext).getDBPath());
			String sql = " SELECT friendid,reqloginid,accloginid "
					+ ",typeid,modifiedtime,reqmemberid,reqname,reqjianpin,reqphoto,reqimaccount,onlinestatus,reqmail,reqmobile "
					+ " FROM friend_friend "
					+ "  order by onlinestatus asc,reqjianpin";
			ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
			if(results != null && results.size() >= 2){
				int count = results.size();
				
				for(int i = 1; i < count; i ++){
					FriendInfo typeinfo = new FriendInfo();
					typeinfo.friendid = results.get(i)[0];
					typeinfo.reqloginid= results.get(i)[1];
					typeinfo.accloginid = results.get(i)[2];
					typeinfo.typeid= results.get(i)[3];
					typeinfo.modifiedtime= Long.parseLong(results.get(i)[4]);
					
					typeinfo.reqmemberid= results.get(i)[5];
					typeinfo.reqname= results.get(i)[6];
					typeinfo.reqjianpin= results.get(i)[7];
					typeinfo.reqphoto= results.get(i)[8];
					if(!TextUtils.isEmpty(typeinfo.reqphoto)&&!typeinfo.reqphoto.startsWith("http")){
						typeinfo.reqphoto=Constants.PHOTOMOSURL+typeinfo.reqphoto ;	
						typeinfo.reqphoto=typeinfo.reqphoto.substring(0,typeinfo.reqphoto.lastIndexOf("."))
								+"_min"+typeinfo.reqphoto.substring(typeinfo.reqphoto.lastIndexOf("."));
					}						
					typeinfo.reqimaccount= results.get(i)[9];
					if(results.get(i).length>10){
						typeinfo.isonline= "1".equals(results.get(i)[10]);
						Log.d(results.get(i)[1]+"  isonline "+typeinfo.isonline);
					}
					if(results.get(i).length>11){
						typeinfo.reqmail= results.get(i)[11];
						typeinfo.reqmobile= results.get(i)[12];
					}					
					result.add(typeinfo);
				}
			}
		} catch (Exception e) {
			Log.e("ContactsMemberHelper.queryIMTypeInfos(): " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Sets one friend's typeid locally. The result is only the open result, so an unknown friendid
	 * updates nothing and still returns true.
	 */
	public static boolean changetypeofFriend(String friendid,String typeid){
		boolean results = true;
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
				"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
				"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
		
		String sql = "update friend_friend  set typeid = ? where friendid=?" ;
		mGroupDataBase.executeUpdate(sql,new String[]{typeid,friendid});
		return results;
	}
	
	/**
	 * Looks up a friend by reqloginid. Returns null only when the database file is missing;
	 * otherwise it returns a FriendInfo, left empty if nothing matches and filled from the last
	 * matching row if several do.
	 */
	public static FriendInfo queryIMFriendInfo(String username){
		/* 构造存储用户模块配置信息的文件路径 */
		MemberHelper memhelper=MemberHelper.getInstance(mContext);

		String filePath = memhelper.getDBPath() + GlobalConfig.mDataFileName;
		File file = new File(filePath);
		FriendInfo typeinfo;
		if (!file.exists()) {
			typeinfo = null;
		} else {
			typeinfo = new FriendInfo();
			try {
				BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
						mContext, GlobalConfig.dbkey);
				mGroupDataBase.open(GlobalConfig.mDataFileName, true,
						MemberHelper.getInstance(mContext).getDBPath());
				String sql = " SELECT friendid,reqloginid,accloginid "
						+ ",typeid,modifiedtime,reqmemberid,reqname,reqjianpin,reqphoto,reqimaccount,onlinestatus,reqmail,reqmobile "
						+ " FROM friend_friend "
						+ " where reqloginid=?";
				ArrayList<String[]> results = mGroupDataBase.executeQuery(sql,new String[]{username});
				if(results != null && results.size() >= 2){
					int count = results.size();
					
					// Each row overwrites the same object, so the last match is what is returned.
					for(int i = 1; i < count; i ++){
						typeinfo.friendid = results.get(i)[0];
						typeinfo.reqloginid= results.get(i)[1];
						typeinfo.accloginid = results.get(i)[2];
						typeinfo.typeid= results.get(i)[3];
						typeinfo.modifiedtime= Long.parseLong(results.get(i)[4]);						
						typeinfo.reqmemberid= results.get(i)[5];
						typeinfo.reqname= results.get(i)[6];
						typeinfo.reqjianpin= results.get(i)[7];
						typeinfo.reqphoto= results.get(i)[8];
						typeinfo.reqimaccount= results.get(i)[9];
						if(!TextUtils.isEmpty(typeinfo.reqphoto)&&!typeinfo.reqphoto.startsWith("http")){
							typeinfo.reqphoto=Constants.PHOTOMOSURL+typeinfo.reqphoto ;	
							typeinfo.reqphoto=typeinfo.reqphoto.substring(0,typeinfo.reqphoto.lastIndexOf("."))
									+"_min"+typeinfo.reqphoto.substring(typeinfo.reqphoto.lastIndexOf("."));
						}	
						if(results.get(i).length>10){
							typeinfo.isonline= "1".equals(results.get(i)[10]);
							Log.d(results.get(i)[1]+"  isonline "+typeinfo.isonline);
						}
						if(results.get(i).length>11){
							typeinfo.reqmail= results.get(i)[11];
							typeinfo.reqmobile= results.get(i)[12];
						}
					}
				}
			} catch (Exception e) {
				Log.e("ContactsMemberHelper.queryIMFriendInfo(): " + e.getMessage());
			}
		}
		return typeinfo;
	}

	/**
	 * 删除好友
	 */
	public static boolean deleteIMFriendInfo(List<FriendInfo> allDatas){
		// Deletes each listed friend's friend_friend row by friendid in one transaction, then
		// notifies observers with code 3. Pending requests in friend_undeal are left alone. A null
		// or empty list returns false.
		boolean results = true;
		if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
				"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
				"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
	
		mGroupDataBase.mDataBase.beginTransaction();
		try {
     
				if(allDatas!=null){
					for(FriendInfo friendfo: allDatas){
						if(friendfo!=null){
						// The outcome of executeUpdate is not folded into results, so the return
						// value reflects only the open and any exception.
						String sql = "delete from friend_friend where friendid=?";
						mGroupDataBase.executeUpdate(sql, new String[]{friendfo.friendid});
						}
					}
					Log.d("ContactsMemberHelper.deleteIMFriendInfo(): Total FriendInfo count is " + allDatas.size());
				}
				mGroupDataBase.mDataBase.setTransactionSuccessful();
				MemberHelper memhelper=MemberHelper.getInstance(mContext);
				memhelper.notifyObservers(3);
		} catch (Exception e) {
			results = false;
			Log.e("ContactsMemberHelper.deleteIMFriendInfo(): " + e.getMessage());
		}
		finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("MemberHelper.deleteIMFriendInfo(): No data is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * 删除未处理的好友申请
	 */
	public static boolean deleteIMUndealFriendInfo(List<FriendInfo> allDatas){
		// Removes the friend_undeal rows for each friendid in one transaction. Returns false for a
		// null or empty list, or when the open fails, a delete returns -1 or anything throws.
		boolean results = true;
		if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
			results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
			String createTable = "CREATE TABLE if not exists friend_undeal(accloginid TEXT ,friendid TEXT PRIMARY KEY , reqloginid TEXT, reqmemberid TEXT,reqname TEXT,reqjianpin TEXT," +
				"reqphoto TEXT,reqimaccount TEXT,isdeal TEXT, remark TEXT,reqmail TEXT," +
				"reqmobile TEXT)";
			mGroupDataBase.executeUpdate(createTable);
			mGroupDataBase.mDataBase.beginTransaction();
			try {
     
				if(allDatas!=null){
					for(FriendInfo friendfo: allDatas){
						if(friendfo!=null){
						results &= (-1 != mGroupDataBase.mDataBase.delete("friend_undeal", "friendid=?", new String[]{friendfo.friendid}));
						Log.d("deleteIMUndealFriendInfo = "+friendfo.reqname+"--"+results);
						}
					}
					Log.d("ContactsMemberHelper.deleteIMUndealFriendInfo(): Total FriendInfo count is " + allDatas.size());
					// Observers hear code 3 before the transaction commits.
					MemberHelper memhelper=MemberHelper.getInstance(mContext);
					memhelper.notifyObservers(3);
				}
				mGroupDataBase.mDataBase.setTransactionSuccessful();
			} catch (Exception e) {
				results = false;
				Log.e("ContactsMemberHelper.deleteIMUndealFriendInfo(): " + e.getMessage());
			}
			finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("MemberHelper.deleteIMUndealFriendInfo(): No data is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * 插入未处理的好友申请
	 */
	public static boolean insertIMUndealFriendInfo(List<FriendInfo> allDatas){
		// Writes each request as a full friend_undeal row with replace, so an existing row with
		// the same friendid is overwritten. Unlike the other writers, it first checks that the
		// database file exists and returns false if it does not. reqimaccount is not written.
		boolean results = true;		
		MemberHelper memhelper=MemberHelper.getInstance(mContext);
		String filePath = memhelper.getDBPath() + GlobalConfig.mDataFileName;
		File file = new File(filePath);
		if (!file.exists()){
			results=false;
		}else if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
			results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
			String createTable = "CREATE TABLE if not exists friend_undeal(accloginid TEXT ,friendid TEXT PRIMARY KEY , reqloginid TEXT, reqmemberid TEXT,reqname TEXT,reqjianpin TEXT," +
				"reqphoto TEXT,reqimaccount TEXT,isdeal TEXT, remark TEXT,reqmail TEXT," +
				"reqmobile TEXT)";
			mGroupDataBase.executeUpdate(createTable);
			mGroupDataBase.mDataBase.beginTransaction();
			try {     
				if(allDatas!=null){
					for(FriendInfo friendfo: allDatas){
						if(friendfo!=null){
						ContentValues values = new ContentValues();
						values.put("isdeal",friendfo.isdeal);
						values.put("friendid",friendfo.friendid);
						values.put("reqloginid", friendfo.reqloginid);
						values.put("reqmemberid", friendfo.reqmemberid);
						values.put("reqname", friendfo.reqname);
						values.put("reqjianpin", friendfo.reqjianpin);
						values.put("reqphoto", friendfo.reqphoto);
						values.put("accloginid", friendfo.accloginid);
						values.put("reqmail", friendfo.reqmail);
						values.put("reqmobile", friendfo.reqmobile);
						// remark is set only for a non-empty message, but replace rebuilds the
						// row, so a stored remark is lost when the new entry has none.
						if (!TextUtils.isEmpty(friendfo.reqmsg)) {
							values.put("remark", friendfo.reqmsg);
						}				
							results &= (-1 != mGroupDataBase.mDataBase.replace("friend_undeal", null, values));
							Log.d("insertIMUndealFriendInfo = "+friendfo.reqname+"--"+results);
						}
					}
					Log.d("ContactsMemberHelper.insertIMUndealFriendInfo(): Total FriendInfo count is " + allDatas.size());
					MemberHelper memhelper2=MemberHelper.getInstance(mContext);
					memhelper2.notifyObservers(3);
				}
				mGroupDataBase.mDataBase.setTransactionSuccessful();
			} catch (Exception e) {
				results = false;
				Log.e("ContactsMemberHelper.insertIMUndealFriendInfo(): " + e.getMessage());
			}
			finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("MemberHelper.insertIMUndealFriendInfo(): No data is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * 修改未处理的好友申请
	 */
	public static boolean updateIMUndealFriendInfo(List<FriendInfo> allDatas){
		// Updates existing friend_undeal rows by friendid and never creates one. isdeal, friendid,
		// reqloginid and accloginid are always written, even when null. The other profile fields
		// and remark are written only when non-empty, so a partial FriendInfo keeps the stored
		// values.
		boolean results = true;
		if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
			results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
			String createTable = "CREATE TABLE if not exists friend_undeal(accloginid TEXT ,friendid TEXT PRIMARY KEY , reqloginid TEXT, reqmemberid TEXT,reqname TEXT,reqjianpin TEXT," +
					"reqphoto TEXT,reqimaccount TEXT,isdeal TEXT, remark TEXT,reqmail TEXT," +
					"reqmobile TEXT)";
			mGroupDataBase.executeUpdate(createTable);
			mGroupDataBase.mDataBase.beginTransaction();
			try {     
				if(allDatas!=null){
					for(FriendInfo friendfo: allDatas){
						if(friendfo!=null){
						ContentValues values = new ContentValues();
						values.put("isdeal",friendfo.isdeal);
						values.put("friendid",friendfo.friendid);
						values.put("reqloginid", friendfo.reqloginid);
						if(!TextUtils.isEmpty(friendfo.reqmemberid)){
							values.put("reqmemberid", friendfo.reqmemberid);
						}
						if(!TextUtils.isEmpty(friendfo.reqname)){
							values.put("reqname", friendfo.reqname);
						}
						if(!TextUtils.isEmpty(friendfo.reqjianpin)){
							values.put("reqjianpin", friendfo.reqjianpin);
						}
						if(!TextUtils.isEmpty(friendfo.reqphoto)){
							values.put("reqphoto", friendfo.reqphoto);
						}
						values.put("accloginid", friendfo.accloginid);
						if (!TextUtils.isEmpty(friendfo.reqmsg)) {
							values.put("remark", friendfo.reqmsg);
						}
						if (!TextUtils.isEmpty(friendfo.reqmail)) {
							values.put("reqmail", friendfo.reqmail);
						}
						if (!TextUtils.isEmpty(friendfo.reqmobile)) {
							values.put("reqmobile", friendfo.reqmobile);
						}
						// update reports rows changed, so a friendid with no stored row changes
						// nothing and still counts as success.
						results &= (-1 != mGroupDataBase.mDataBase.update("friend_undeal", values, "friendid=?", new String[]{friendfo.friendid}));
						Log.d("updateIMUndealFriendInfo = "+friendfo.reqname+"--"+results);
						}
					}
					MemberHelper memhelper=MemberHelper.getInstance(mContext);
					memhelper.notifyObservers(3);
					Log.d("ContactsMemberHelper.updateIMUndealFriendInfo(): Total FriendInfo count is " + allDatas.size());
				}
				mGroupDataBase.mDataBase.setTransactionSuccessful();
			} catch (Exception e) {
				results = false;
				Log.e("ContactsMemberHelper.updateIMUndealFriendInfo(): " + e.getMessage());
			}
			finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("MemberHelper.updateIMUndealFriendInfo(): No data is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * 插入已处理的好友
	 */
	public static boolean insertIMdealFriendInfo(List<FriendInfo> allDatas){
		// Adds or overwrites friend_friend rows from FriendInfo objects, as accorRejectFriend does
		// after an accept. typeid, friendid, reqloginid, accloginid and modifiedtime are always
		// written; the rest only when non-empty. Because replace rebuilds the row, skipped columns
		// end up NULL and onlinestatus returns to its default of 1.
		boolean results = true;
		if (allDatas != null && allDatas.size() != 0) {
		/* 获取db的实例 */
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		/* 打开db文件 */
		results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,  MemberHelper.getInstance(mContext).getDBPath());
		String createTable = "CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT," +
						"reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1," +
						"reqmail TEXT,reqmobile TEXT)";
		mGroupDataBase.executeUpdate(createTable);
		mGroupDataBase.mDataBase.beginTransaction();
		try { 
			if(allDatas!=null){
					for(FriendInfo friendfo: allDatas){
						if(friendfo!=null){
						ContentValues values = new ContentValues();
						values.put("typeid",friendfo.typeid);
						values.put("friendid",friendfo.friendid);
						values.put("reqloginid", friendfo.reqloginid);
						values.put("accloginid", friendfo.accloginid);
						values.put("modifiedtime", friendfo.modifiedtime);
						if(!TextUtils.isEmpty(friendfo.reqmemberid)){
							values.put("reqmemberid", friendfo.reqmemberid);
						}
						if(!TextUtils.isEmpty(friendfo.reqname)){
							values.put("reqname", friendfo.reqname);
						}
						if(!TextUtils.isEmpty(friendfo.reqjianpin)){
							values.put("reqjianpin", friendfo.reqjianpin);
						}
						if(!TextUtils.isEmpty(friendfo.reqphoto)){
							values.put("reqphoto", friendfo.reqphoto);
						}
						if(!TextUtils.isEmpty(friendfo.reqimaccount)){
							values.put("reqimaccount", friendfo.reqimaccount);
						}
						if(!TextUtils.isEmpty(friendfo.reqmail)){
							values.put("reqmail", friendfo.reqmail);
						}
						if(!TextUtils.isEmpty(friendfo.reqmobile)){
							values.put("reqmobile", friendfo.reqmobile);
						}
						results &= (-1 != mGroupDataBase.mDataBase.replace("friend_friend", null, values));
						
						}
					}
					MemberHelper memhelper=MemberHelper.getInstance(mContext);
					memhelper.notifyObservers(3);
					Log.d("ContactsMemberHelper.insertIMdealFriendInfo(): Total FriendInfo count is " + allDatas.size());
				}
				mGroupDataBase.mDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			results = false;
			Log.e("ContactsMemberHelper.insertIMdealFriendInfo(): " + e.getMessage());
		}
		finally{
			mGroupDataBase.mDataBase.endTransaction();
		}
		}else{
			Log.e("MemberHelper.insertIMdealFriendInfo(): No data is returned!");
			results = false;
		}		
		return results;
	}

	/**
	 * Returns every friend_undeal row in table order, whatever its isdeal value, so callers must
	 * filter by isdeal themselves. Returns null if the database file is missing.
	 */
	public static ArrayList<FriendInfo> queryIMUndealFriendInfos(){		
		/* 构造存储用户模块配置信息的文件路径 */
		MemberHelper memhelper=MemberHelper.getInstance(mContext);
		String filePath = memhelper.getDBPath() + GlobalConfig.mDataFileName;
		File file = new File(filePath);
		ArrayList<FriendInfo> result;
		if (!file.exists()) {
			result = null;
		} else {
			result = new ArrayList<FriendInfo>();
			try {
				BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
						mContext, GlobalConfig.dbkey);
				mGroupDataBase.open(GlobalConfig.mDataFileName, true,
						MemberHelper.getInstance(mContext).getDBPath());
				String sql = " SELECT friendid,reqloginid,accloginid "
						+ ",isdeal,remark,reqmemberid,reqname,reqjianpin,reqphoto,reqimaccount,reqmail,reqmobile "
						+ " FROM friend_undeal ";
				ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
				if(results != null && results.size() >= 2){
					int count = results.size();
					
					for(int i = 1; i < count; i ++){
						FriendInfo typeinfo = new FriendInfo();
						typeinfo.friendid = results.get(i)[0];
						typeinfo.reqloginid= results.get(i)[1];
						typeinfo.accloginid = results.get(i)[2];
						typeinfo.isdeal= results.get(i)[3];
						typeinfo.reqmsg= results.get(i)[4];
						
						typeinfo.reqmemberid= results.get(i)[5];
						typeinfo.reqname= results.get(i)[6];
						typeinfo.reqjianpin= results.get(i)[7];
						typeinfo.reqphoto= results.get(i)[8];
						typeinfo.reqimaccount= results.get(i)[9];
						// Mail and mobile are read only when the row has all 12 selected columns.
						if(results.get(i).length>11){
							typeinfo.reqmail= results.get(i)[10];
							typeinfo.reqmobile= results.get(i)[11];
						}	
						result.add(typeinfo);
					}
				}
			} catch (Exception e) {
				Log.e("ContactsMemberHelper.queryIMUndealFriendInfos(): " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Finds the pending-request row sent by the given login name. Returns null when the file is
	 * missing or no row matches; with several matches, the last one is returned.
	 */
	public static FriendInfo queryIMUndealFriendInfo(String username){
		/* 构造存储用户模块配置信息的文件路径 */
		MemberHelper memhelper=MemberHelper.getInstance(mContext);
		String filePath = memhelper.getDBPath() + GlobalConfig.mDataFileName;
		File file = new File(filePath);
		FriendInfo typeinfo;
		if (!file.exists()) {
			typeinfo = null;
		} else {
			typeinfo = null;
			try {
				BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
						mContext, GlobalConfig.dbkey);
				mGroupDataBase.open(GlobalConfig.mDataFileName, true,
						MemberHelper.getInstance(mContext).getDBPath());
				String sql = " SELECT friendid,reqloginid,accloginid "
						+ ",isdeal,remark,reqmemberid,reqname,reqjianpin,reqphoto,reqimaccount,reqmail,reqmobile "
						+ " FROM friend_undeal "
						+ " where reqloginid=?";
				ArrayList<String[]> results = mGroupDataBase.executeQuery(sql,new String[]{username});
				if(results != null && results.size() >= 2){
					int count = results.size();
					
					// A fresh object per row, so the result stays null when the loop never runs.
					for(int i = 1; i < count; i ++){
						typeinfo = new FriendInfo();
						typeinfo.friendid = results.get(i)[0];
						typeinfo.reqloginid= results.get(i)[1];
						typeinfo.accloginid = results.get(i)[2];
						typeinfo.isdeal= results.get(i)[3];
						typeinfo.reqmsg= results.get(i)[4];						
						typeinfo.reqmemberid= results.get(i)[5];
						typeinfo.reqname= results.get(i)[6];
						typeinfo.reqjianpin= results.get(i)[7];
						typeinfo.reqphoto= results.get(i)[8];
						typeinfo.reqimaccount= results.get(i)[9];
						if(results.get(i).length>11){
							typeinfo.reqmail= results.get(i)[10];
							typeinfo.reqmobile= results.get(i)[11];
						}	
					}
				}
			} catch (Exception e) {
				Log.e("ContactsMemberHelper.queryIMUndealFriendInfo(): " + e.getMessage());
			}
		}
		return typeinfo;
	}

	/**
	 * Returns the point to resume the friend sync from, as a decimal string: the larger of the
	 * newest modifiedtime in friend_friend and the friendmaxtimestamp preference, or "0" when
	 * neither has a value.
	 */
	protected static String getFriendMaxTimestamp(){	
		String maxTimestamp = "0";

		try {
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(
				mContext, GlobalConfig.dbkey);
			mGroupDataBase.open(GlobalConfig.mDataFileName, true,
					MemberHelper.getInstance(mContext).getDBPath());

			String sql = " SELECT max(modifiedtime) as modifiedtime "
					+ " FROM friend_friend ";

			ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
			if (results != null && results.size() >= 2) {
				maxTimestamp = results.get(1)[0];
				// max() over an empty table gives no value; both an empty string and the text
				// "null" count as 0.
				if (TextUtils.isEmpty(maxTimestamp) || "null".equalsIgnoreCase(maxTimestamp)) {
					maxTimestamp = "0";
				}
			}
			String savedMaxTimestamp=ActivityUtil.getPreference(mContext, "friendmaxtimestamp","0", false);
			long savedMax=Long.parseLong(savedMaxTimestamp);
			long dbMax=Long.parseLong(maxTimestamp);
			// Example: a table maximum of 1500 and a saved 2000 give "2000"; a table maximum of
			// 3000 and a saved 2000 give "3000".
			if(savedMax>dbMax){
				maxTimestamp=savedMaxTimestamp;
			}

		} catch (Exception e) {
			Log.e("ContactsMemberHelper.getFriendMaxTimestamp(): " + e.getMessage());
		}
		// On any exception the value reached so far is returned: "0" if the query failed, or the
		// table's raw value if either parse failed.
		return maxTimestamp;
	}


}
