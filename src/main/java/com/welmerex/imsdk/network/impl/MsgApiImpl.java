/*
 * Wraps the IM server's message endpoints: sending and relaying messages, fetching offline
 * messages, marking messages read, and checking whether a document or media file exists. Every
 * request goes through IMCommService.instance.iothread_sendApiRequest, which takes the user id and
 * sec from that same service and returns an ApiResponse directly. Send and relay bodies are
 * completed only inside the message's listener, so the request is issued from onFinish. Offline
 * messages are decoded one by one and reported once all are collected. Most results are posted
 * through runOnUI, but encode failures and empty or non-200 offline fetches call the callback on
 * the current thread.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MsgApiImpl
{
	/**
	 * Posts one message to /msg/SendMsg and reports the msgid the server assigned.
	 */
	public void sendMsg(final IMCommNormalMessage msg, final IMCommCallbacks.SendMsgCallback callback)
	{
		StringBuilder reqBody = new StringBuilder(256);
		
		//前缀部分
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		// sec is serialized with gson, so it goes out in its JSON form; the other requests in this
		// class append it as is.
		reqBody.append(",sec:").append(IMCommNormalMessage.gson.toJson(IMCommService.instance.getUserSec()));//sec转换成JSON字符串后发送
		reqBody.append(',');
		// The body still lacks the message part and closing brace here, so the request can only be
		// sent once msg.toString hands the message text to onFinish.
		msg.toString(new FhImDataEncryptListener() {

			@Override
			public void onFinish(final String data) {
				reqBody.append(data);
				reqBody.append("}");
				final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/SendMsg", reqBody.toString());

		    	long resultMsgId=0;
		    	// Only a 200 result carries a msgid, so any other result reports 0; for example, a
		    	// 500 reply gives onResult(500, msg, 0).
		    	if (rsp.result==200)
		    		resultMsgId=rsp.rspJson.get("msgid").getAsLong();
		    	
		    	final long msgId=resultMsgId;
		    	Log.d("fhim", "sendDocumentToUser3");
		    	if (callback!=null) {
			    	IMCommService.instance.runOnUI(new Runnable() { public void run()
			    	{
			    		callback.onResult(rsp.result, rsp.msg, msgId);
			    	}});
		    	}
				
			}

			@Override
			public void onFailed(String err) {
				// No request is made when the message text cannot be produced; the callback gets
				// code 5015, the error text and the message's own msgid, without going through
				// runOnUI.
				IMCommService.instance.setLastReceiveMsgTimestamp();
				if (callback!=null)
					callback.onResult(5015, err, msg.msgid);
			}
    	});
	}
	
	/**
	 * Follows the same flow as sendMsg, but posts to /msg/RelayMsg and also reports the array of
	 * ids the server returns.
	 */
	public void sendMoreMsg(final IMCommNormalMessage msg, final IMCommCallbacks.SendMoreMsgCallback callback)
	{
		StringBuilder reqBody = new StringBuilder(256);
		
		//前缀部分
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(',');
		msg.toString(new FhImDataEncryptListener() {

			@Override
			public void onFinish(final String data) {
				reqBody.append(data);
				reqBody.append("}");
				final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/RelayMsg", reqBody.toString());

		    	long resultMsgId=0;
		    	if (rsp.result == 200) {
		    			    	
			    }
		    	
		    	final long msgId=resultMsgId;
		    	// msgIds is null unless the result is 200, rspJson is present and its "msgids"
		    	// entry is a JSON array, so callers must handle null even on success.
		    	final JsonElement idsElem = (rsp.result == 200 && rsp.rspJson != null) ? rsp.rspJson.get("msgids") : null;
		    	final JsonArray msgIds = (idsElem != null && idsElem.isJsonArray()) ? idsElem.getAsJsonArray() : null;
		    	if (callback!=null) {
			    	IMCommService.instance.runOnUI(new Runnable() { public void run()
			    	{
			    		callback.onResult(rsp.result, rsp.msg, msgId, msgIds);
			    	}});
		    	}
				
			}

			@Override
			public void onFailed(String err) {
				IMCommService.instance.setLastReceiveMsgTimestamp();
				if (callback!=null)
					callback.onResult(5015, err, msg.msgid, null);
			}
    	});
		
	}
	/**
	 * These counters are shared by all instances, and getOfflineMsgs resets both to 0 at the start
	 * of each call.
	 */
	public static int outNum = 0,putNum = 0;
	/**
	 * Requests offline messages for max_msgid from /msg/GetOfflineMsgs, decodes each entry into an
	 * IMCommNormalMessage and reports the whole list in one callback.
	 */
	public void getOfflineMsgs(final long max_msgid, final IMCommCallbacks.GetOfflineMsgsCallback callback)
	{
		StringBuilder reqBody = new StringBuilder(256);
		
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",max_msgid:").append(max_msgid);
		reqBody.append("}");
		ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs net start "+ System.currentTimeMillis());
		ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/GetOfflineMsgs", reqBody.toString());
		ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs net end "+ System.currentTimeMillis());

		final List<IMCommNormalMessage> msgs=new ArrayList<IMCommNormalMessage>();
		putNum = 0;
		outNum = 0;
		
		final JsonArray msgArray;
		final JsonArray readedArray;
		if (rsp.result == 200) {
			// offline_msgs 与 readed 按下标一一对应
			msgArray = rsp.rspJson.get("offline_msgs").getAsJsonArray();
			readedArray = rsp.rspJson.get("readed").getAsJsonArray();
			ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis start" +System.currentTimeMillis());
			// Decoding only runs when both arrays have the same length, because each message takes
			// its read flag from the same index in readed.
			if(msgArray.size()==readedArray.size()){
				for (int i=0;i<msgArray.size();i++)
				{
					JsonElement msg = msgArray.get(i);
					if (msg != null){
						final JsonObject msgObj = (JsonObject) msg;
						final int readed=readedArray.get(i).getAsInt();
						final IMCommNormalMessage msg1 =new IMCommNormalMessage();

						// The read flag is passed to the listener's constructor, and both
						// callbacks set readed from mTag == 1.
						msg1.fromJson(msgObj, new FhImDataEncryptListener(readed) {

							@Override
							public void onFinish(String data) {
								msg1.readed = (mTag==1);
								msgs.add(msg1);
								// The list is handed over when its size reaches the entry count;
								// with 3 offline messages, the UI callback fires once, after the
								// third decode finishes in either onFinish or onFailed.
								if (msgs.size()==msgArray.size()){
									if (callback!=null) {
										IMCommService.instance.runOnUI(new Runnable() { public void run()
										{
											callback.onResult(rsp.result, rsp.msg, msgs);
											ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis end" +System.currentTimeMillis());

										}});
									}
								}
							}

							@Override
							public void onFailed(String err) {
								//解密失败时只记录日志，消息仍加入列表
								ImLogUtil.getInstance().getLogger().d("decrypt text failed :"+err);

								// A failed decode still adds its message, so the completion count
								// can still be reached.
								msg1.readed = (mTag==1);
								msgs.add(msg1);
								if (msgs.size()==msgArray.size()){
									if (callback!=null) {
										IMCommService.instance.runOnUI(new Runnable() { public void run()
										{
											callback.onResult(rsp.result, rsp.msg, msgs);
											ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis end" +System.currentTimeMillis());

										}});
									}
								}
							}
						});
					}

				}
			}
			// An empty result skips the loop, so the callback is called here directly with an
			// empty list.
			if(msgArray.size()==0||readedArray.size()==0){
				if (callback!=null)
					callback.onResult(rsp.result, rsp.msg, msgs);
				ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs analysis end" +System.currentTimeMillis());

				
			}

	    }else{

			// A non-200 result reports an empty list with the server's code and message, also
			// without runOnUI.
			if (callback!=null)
				callback.onResult(rsp.result, rsp.msg, msgs);
			ImLogUtil.getInstance().getLogger().d("MsgapiImpl getOfflineMsgs result error" +System.currentTimeMillis());
	    }

		
	}
	
	/**
	 * Sends the given ids to /msg/SetMsgReaded and reports only the result code and message.
	 */
	public void setMsgReaded(final long[] ids, final IMCommCallbacks.SetMsgReadedCallback callback)
	{
		StringBuilder reqBody = new StringBuilder(256);
		
		//前缀部分
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",msgids:[");
		// The ids are written as a comma-separated list: {5, 9} gives "msgids:[5,9]", and an empty
		// array gives "msgids:[]".
		if (ids.length>0)
			reqBody.append(ids[0]);
		for (int i=1;i<ids.length;i++)
		{
			reqBody.append(',').append(ids[i]);
		}
		reqBody.append("]}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/SetMsgReaded", reqBody.toString());
	    	
    	if (callback!=null) {
	    	IMCommService.instance.runOnUI(new Runnable() { public void run()
	    	{
	    		callback.onResult(rsp.result, rsp.msg);
	    	}});
    	}    	
	}
	
	/**
	 * Checks a document on /doc/exists with the user, sec and file id in the query string and an
	 * empty body.
	 */
	public void docExists(final String docId, final IMCommCallbacks.DocExistsCallback callback) {
		String url = "/doc/exists";
		url += ("?user="+IMCommService.instance.getUserId()+"&sec="+IMCommService.instance.getUserSec()+"&fileid="+docId);
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(url, "");
		if (callback!=null) {
	    	IMCommService.instance.runOnUI(new Runnable() { public void run()
	    	{
	    		callback.onResult(rsp.result, rsp.msg);
	    	}});
    	}
	}
	
	
	/**
	 * Runs the same check for media on /media/exists, passes the id as the "id" parameter and
	 * reports through the same DocExistsCallback type.
	 */
	public void mediaExists(final String mediaId, final IMCommCallbacks.DocExistsCallback callback) {
		String url = "/media/exists";
		url += ("?user="+IMCommService.instance.getUserId()+"&sec="+IMCommService.instance.getUserSec()+"&id="+mediaId);
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(url, "");
		if (callback!=null) {
	    	IMCommService.instance.runOnUI(new Runnable() { public void run()
	    	{
	    		callback.onResult(rsp.result, rsp.msg);
	    	}});
    	}
	}
}
